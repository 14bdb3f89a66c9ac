/*
 * Configures the shared AudioplayerScreen for its own manager and arrays, with genre and
 * description labels. Playlist access goes through static manager methods. Each factory creates a
 * new helper bound to this activity. The helpers set trackInfoErrorMessage and the six track
 * fields. The last field holds the item's description, not its path, and writeInfo forwards all
 * six to the base class.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588859230_eba7e0f98c_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588859230_eba7e0f98c extends AudioplayerScreen {
    /**
     * Set only by the lookup listener for two codes, and read nowhere in this class.
     */
    String trackInfoErrorMessage;
    /**
     * trackDescription is copied from AudioItem.description by both helpers that fill these
     * fields.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
    boolean trackInfoDialogShown;

    public Audioplayer_1588859230_eba7e0f98c() {
        // The description label replaces the path label that the other screens pass.
        super("com.example.songs.amardig.PlaylistManager.extra.", R.array.audioplayer_1588859230_eba7e0f98c_files, R.array.audioplayer_1588859230_eba7e0f98c_titles,
                R.array.audioplayer_1588859230_eba7e0f98c_descriptions, R.array.audioplayer_1588859230_eba7e0f98c_track_types, R.string.label_genre, R.string.label_description);
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588859230_eba7e0f98c_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1588859230_eba7e0f98c_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        // The playlist lives in the manager and is fetched on every call.
        return Audioplayer_1588859230_eba7e0f98c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588859230_eba7e0f98c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new Audioplayer_1588859230_eba7e0f98c_LookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588859230_eba7e0f98c_DetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588859230_eba7e0f98c_NoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588859230_eba7e0f98c_LookupFailed(this);
    }

    void writeInfo() {
        // The sixth argument is the description, matching the description label given to the
        // constructor.
        writeInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription);
    }
}
