/*
 * Configures the shared AudioplayerScreen for its own playlist manager and resource arrays, with
 * genre and path labels. Playlist reads and writes go through static manager methods. The four
 * factory overrides each create a new helper bound to this activity and, where needed, to one
 * item. The helpers fill errorMessage and the six track fields, and writeInfo passes those fields
 * to the base class.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588858760_c937b54f49_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588858760_c937b54f49 extends AudioplayerScreen {
    /**
     * Set only by the lookup listener, and only for two error codes. Nothing in this class reads
     * it.
     */
    String errorMessage;
    /**
     * Rewritten in full by both the details and the no-details helper before each writeInfo.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath;
    boolean showingTrackInfo;

    public Audioplayer_1588858760_c937b54f49() {
        // The prefix string is handed to the base class unchanged.
        super("com.example.songs.amardig.PlaylistManager.extra.", R.array.audioplayer_1588858760_c937b54f49_files, R.array.audioplayer_1588858760_c937b54f49_titles,
                R.array.audioplayer_1588858760_c937b54f49_descriptions, R.array.audioplayer_1588858760_c937b54f49_track_types, R.string.label_genre, R.string.label_path);
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588858760_c937b54f49_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1588858760_c937b54f49_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        // Returns whatever the manager currently holds, so the playlist survives only as long as
        // the manager's state.
        return Audioplayer_1588858760_c937b54f49_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588858760_c937b54f49_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        // Creates a fresh listener for every call, so concurrent lookups each keep their own item.
        return new Audioplayer_1588858760_c937b54f49_LookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588858760_c937b54f49_DetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588858760_c937b54f49_NoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588858760_c937b54f49_LookupFailed(this);
    }

    void writeInfo() {
        // The arguments are in title, artist, album, genre, comment, path order.
        writeInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
    }
}
