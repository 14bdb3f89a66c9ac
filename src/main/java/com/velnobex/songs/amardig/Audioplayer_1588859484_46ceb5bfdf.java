/*
 * Second concrete player screen, built the same way: it passes its own resource arrays and labels
 * to the base screen, and it reads and sets the current playlist through static calls on its
 * playlist manager. It also hands out a fresh helper for each lookup. The helpers write
 * errorMessage and the track fields, call writeInfo, and set dialogReady before dialog 2 is shown.
 * Unlike Audioplayer_1588859407_62fe60cf70, the last value written is the item's id, labelled with
 * label_id, rather than its path.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588859484_46ceb5bfdf_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588859484_46ceb5bfdf extends AudioplayerScreen {
    /**
     * Written only by the lookup listener, and only for the not-found and unreadable codes.
     */
    String errorMessage;
    String trackTitle, trackArtist, trackAlbum, trackYear, trackNotes, trackId;
    boolean dialogReady;

    public Audioplayer_1588859484_46ceb5bfdf() {
        super("com.sampledev.songs.amardig.PlaylistManager.extra.", R.array.audioplayer_1588859484_46ceb5bfdf_files, R.array.audioplayer_1588859484_46ceb5bfdf_titles,
                R.array.audioplayer_1588859484_46ceb5bfdf_descriptions, R.array.audioplayer_1588859484_46ceb5bfdf_track_types, R.string.label_year, R.string.label_id);
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588859484_46ceb5bfdf_PlaylistManager.getPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1588859484_46ceb5bfdf_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist currentPlaylist() {
        return Audioplayer_1588859484_46ceb5bfdf_PlaylistManager.getCachedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588859484_46ceb5bfdf_PlaylistManager.setCachedPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new Audioplayer_1588859484_46ceb5bfdf_LookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588859484_46ceb5bfdf_DetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588859484_46ceb5bfdf_NoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588859484_46ceb5bfdf_LookupFailed(this);
    }

    /**
     * trackNotes goes fifth, and both helpers that fill these fields set it to empty.
     */
    void writeInfo() {
        writeInfo(trackTitle, trackArtist, trackAlbum, trackYear, trackNotes, trackId);
    }
}
