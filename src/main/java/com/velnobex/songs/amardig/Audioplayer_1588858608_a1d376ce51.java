/*
 * Configures the shared AudioplayerScreen for one playlist manager and one set of resource arrays.
 * The constructor passes an extra-key prefix, the files, titles, descriptions and track-type
 * arrays, and labels for genre and path. Playlist access is delegated to static methods of the
 * manager. Each factory override builds a fresh helper bound to this activity. Those helpers write
 * lookupErrorMessage and the six info fields, and writeInfo hands the fields to the base class.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588858608_a1d376ce51_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588858608_a1d376ce51 extends AudioplayerScreen {
    /**
     * Written only by the lookup listener's onError, for two error codes. Nothing in this class
     * reads it.
     */
    String lookupErrorMessage;
    /**
     * Filled by the details and no-details helpers just before writeInfo is called.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoExtra, infoPath;
    boolean showingTrackInfo;

    public Audioplayer_1588858608_a1d376ce51() {
        super("com.velnobex.songs.amardig.PlaylistManager.extra.", R.array.audioplayer_1588858608_a1d376ce51_files, R.array.audioplayer_1588858608_a1d376ce51_titles,
                R.array.audioplayer_1588858608_a1d376ce51_descriptions, R.array.audioplayer_1588858608_a1d376ce51_track_types, R.string.label_genre, R.string.label_path);
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588858608_a1d376ce51_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1588858608_a1d376ce51_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        // The playlist is read from the manager class each time and is not stored in this
        // activity.
        return Audioplayer_1588858608_a1d376ce51_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588858608_a1d376ce51_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        // A new listener per call keeps each lookup tied to its own item.
        return new Audioplayer_1588858608_a1d376ce51_LookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588858608_a1d376ce51_DetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588858608_a1d376ce51_NoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588858608_a1d376ce51_LookupFailed(this);
    }

    void writeInfo() {
        // The fields are passed in title, artist, album, genre, extra, path order.
        writeInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoExtra, infoPath);
    }
}
