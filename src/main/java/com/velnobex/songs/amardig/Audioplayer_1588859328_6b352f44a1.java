/*
 * Configures the shared AudioplayerScreen for its own manager and arrays, with year and path
 * labels. Playlist access goes through getLoadedPlaylist and setLoadedPlaylist. The four factories
 * each create a new helper bound to this activity. Those helpers write lookupError and the six
 * dialog fields, and writeInfo passes the fields to the base class.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588859328_6b352f44a1_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588859328_6b352f44a1 extends AudioplayerScreen {
    /**
     * Nothing in this class reads it.
     */
    String lookupError;
    /**
     * The fourth slot holds the year, matching the year label passed to the constructor.
     */
    String dialogTitle, dialogArtist, dialogAlbum, dialogYear, dialogComment, dialogFileName;
    boolean trackInfoReady;

    public Audioplayer_1588859328_6b352f44a1() {
        super("com.example.songs.app.PlaylistManager.extra.", R.array.audioplayer_1588859328_6b352f44a1_files, R.array.audioplayer_1588859328_6b352f44a1_titles,
                R.array.audioplayer_1588859328_6b352f44a1_descriptions, R.array.audioplayer_1588859328_6b352f44a1_track_types, R.string.label_year, R.string.label_path);
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588859328_6b352f44a1_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1588859328_6b352f44a1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        // The playlist is kept by the manager as its loaded playlist, not in this activity.
        return Audioplayer_1588859328_6b352f44a1_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588859328_6b352f44a1_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        // A fresh listener per call keeps each lookup bound to its own item.
        return new Audioplayer_1588859328_6b352f44a1_LookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588859328_6b352f44a1_DetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588859328_6b352f44a1_NoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588859328_6b352f44a1_LookupFailed(this);
    }

    void writeInfo() {
        // The order is title, artist, album, year, comment, file name.
        writeInfo(dialogTitle, dialogArtist, dialogAlbum, dialogYear, dialogComment, dialogFileName);
    }
}
