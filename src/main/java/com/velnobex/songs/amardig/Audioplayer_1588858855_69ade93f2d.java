/*
 * Configures the shared AudioplayerScreen for its own manager and arrays. This screen uses a year
 * label in place of genre, and its playlist goes through getLastPlaylist and setLastPlaylist. Each
 * factory override builds a new helper bound to this activity. The helpers fill fetchStatusMessage
 * and the six info fields, including infoYear and infoLocation, which writeInfo forwards to the
 * base class.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588858855_69ade93f2d_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588858855_69ade93f2d extends AudioplayerScreen {
    /**
     * Written only by the lookup listener's onError, for two codes. Nothing in this class reads
     * it.
     */
    String fetchStatusMessage;
    /**
     * Rewritten by the details and no-details helpers before each writeInfo call.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation;
    boolean showingInfo;

    public Audioplayer_1588858855_69ade93f2d() {
        super("com.velnobex.songs.amardig.PlaylistManager.extra.", R.array.audioplayer_1588858855_69ade93f2d_files, R.array.audioplayer_1588858855_69ade93f2d_titles,
                R.array.audioplayer_1588858855_69ade93f2d_descriptions, R.array.audioplayer_1588858855_69ade93f2d_track_types, R.string.label_year, R.string.label_path);
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588858855_69ade93f2d_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1588858855_69ade93f2d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        // The base class's currentPlaylist is served from the manager's last playlist.
        return Audioplayer_1588858855_69ade93f2d_PlaylistManager.getLastPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        // Stores the playlist in the manager, not in this activity.
        Audioplayer_1588858855_69ade93f2d_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new Audioplayer_1588858855_69ade93f2d_LookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588858855_69ade93f2d_DetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588858855_69ade93f2d_NoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588858855_69ade93f2d_LookupFailed(this);
    }

    void writeInfo() {
        // Year takes the slot that other screens use for genre, matching the year label passed to
        // the constructor.
        writeInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation);
    }
}
