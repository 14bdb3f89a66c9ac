/*
 * Concrete player screen that supplies the base screen with its resource arrays and labels and its
 * playlist storage, and makes a fresh helper for each lookup. The lookup listener stores error
 * text in trackLookupError. The details listener or the NoDetails runnable fills the trackInfo
 * fields, calls writeInfo, sets trackInfoReady and shows dialog 2, while LookupFailed only closes
 * dialog 3 and shows a message. The current playlist is read and set through static calls on the
 * playlist manager, so this screen keeps no copy of it.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588859407_62fe60cf70_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588859407_62fe60cf70 extends AudioplayerScreen {
    String trackLookupError;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoPath;
    boolean trackInfoReady;

    public Audioplayer_1588859407_62fe60cf70() {
        super("com.velnobex.songs.amardig.PlaylistManager.extra.", R.array.audioplayer_1588859407_62fe60cf70_files, R.array.audioplayer_1588859407_62fe60cf70_titles,
                R.array.audioplayer_1588859407_62fe60cf70_descriptions, R.array.audioplayer_1588859407_62fe60cf70_track_types, R.string.label_year, R.string.label_path);
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588859407_62fe60cf70_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1588859407_62fe60cf70_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        return Audioplayer_1588859407_62fe60cf70_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588859407_62fe60cf70_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new Audioplayer_1588859407_62fe60cf70_LookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588859407_62fe60cf70_DetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588859407_62fe60cf70_NoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588859407_62fe60cf70_LookupFailed(this);
    }

    /**
     * Passes the six trackInfo fields, in this order, to the base class's writeInfo; the helpers
     * set all six before calling it.
     */
    void writeInfo() {
        writeInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoPath);
    }
}
