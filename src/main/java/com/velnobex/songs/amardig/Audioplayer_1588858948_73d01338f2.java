package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with AudioplayerPlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588858948_73d01338f2 extends AudioplayerScreen {
    String trackLookupError;
    String detailsTitle, detailsArtist, detailsAlbum, detailsYear, detailsComment, detailsPath;
    boolean detailsRequested;

    public Audioplayer_1588858948_73d01338f2() {
        super("com.example.music.player.PlaylistManager.extra.", R.array.audioplayer_1588858948_73d01338f2_files, R.array.audioplayer_1588858948_73d01338f2_titles,
                R.array.audioplayer_1588858948_73d01338f2_descriptions, R.array.audioplayer_1588858948_73d01338f2_track_types, R.string.label_year, R.string.label_path);
    }

    @Override
    String actionPrefix() {
        return AudioplayerPlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return AudioplayerPlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new TrackFetchCallback(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new ShowTrackDialogRunnable(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new TrackInfoErrorRunnable(this);
    }

    void resetDetails() {
        endLookup();
    }

    void applyDetails() {
        writeInfo(detailsTitle, detailsArtist, detailsAlbum, detailsYear, detailsComment, detailsPath);
    }

    void updateDetailsDialog() {
        markSelected();
    }

    void onTrackLookupResult(AudioItem item, TrackLookupResult result) {
        handleLookupResult(item, result);
    }
}
