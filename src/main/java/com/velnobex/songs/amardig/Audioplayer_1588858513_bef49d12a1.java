/*
 * Supplies a player screen's resource arrays and labels, forwards the four manager hooks to
 * Audioplayer_1588858513_bef49d12a1_PlaylistManager's statics, and creates its own lookup helpers,
 * which fill the fields here.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588858513_bef49d12a1_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588858513_bef49d12a1 extends AudioplayerScreen {
    /**
     * Nothing in this class sets or reads this message.
     */
    String lookupErrorMessage;
    /**
     * These are the inputs to writeInfo: genre and location fill the third and last lines,
     * labelled with label_genre and label_path.
     */
    String detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsLocation;
    boolean showingTrackDetails;

    public Audioplayer_1588858513_bef49d12a1() {
        // Extras are read under this prefix, which differs from the one AudioplayerPlaylistScreen
        // passes, so the file name arrives as this prefix plus "FILENAME".
        super("com.velnobex.songs.amardig.PlaylistManager.extra.", R.array.audioplayer_1588858513_bef49d12a1_files, R.array.audioplayer_1588858513_bef49d12a1_titles,
                R.array.audioplayer_1588858513_bef49d12a1_descriptions, R.array.audioplayer_1588858513_bef49d12a1_track_types, R.string.label_genre, R.string.label_path);
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588858513_bef49d12a1_PlaylistManager.getPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1588858513_bef49d12a1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        return Audioplayer_1588858513_bef49d12a1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588858513_bef49d12a1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new Audioplayer_1588858513_bef49d12a1_LookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588858513_bef49d12a1_DetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588858513_bef49d12a1_NoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588858513_bef49d12a1_LookupFailed(this);
    }

    void writeInfo() {
        // Passes the details fields in the order in which writeInfo labels them.
        writeInfo(detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsLocation);
    }
}
