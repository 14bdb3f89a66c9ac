package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * Audio player screen paired with Audioplayer_1588858608_a1d376ce51_PlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588858608_a1d376ce51 extends AudioplayerScreen {
    String lookupErrorMessage;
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
        return Audioplayer_1588858608_a1d376ce51_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588858608_a1d376ce51_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new Audioplayer_1588858608_a1d376ce51$16(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new Audioplayer_1588858608_a1d376ce51$17(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new Audioplayer_1588858608_a1d376ce51$18(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new Audioplayer_1588858608_a1d376ce51$19(this);
    }

    static void access$3300(Audioplayer_1588858608_a1d376ce51 screen, AudioItem item, TrackLookupResult result) {
        screen.handleLookupResult(item, result);
    }

    static void access$5300(Audioplayer_1588858608_a1d376ce51 screen) {
        screen.endLookup();
    }

    static void access$5100(Audioplayer_1588858608_a1d376ce51 screen) {
        screen.writeInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoExtra, screen.infoPath);
    }

    static void access$5500(Audioplayer_1588858608_a1d376ce51 screen) {
        screen.markSelected();
    }
}
