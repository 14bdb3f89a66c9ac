/*
 * Ties AudioplayerScreen to AudioplayerPlaylistManager by forwarding the four manager hooks to
 * that class's statics. Subclasses supply their resource ids and lookup helpers.
 */
package com.velnobex.songs.amardig;

import android.content.Intent;

/**
 * The screens paired with AudioplayerPlaylistManager, each with its own playlist file and id.
 */
abstract class AudioplayerPlaylistScreen extends AudioplayerScreen {

    AudioplayerPlaylistScreen(int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId,
                              int thirdLabelResId, int lastLabelResId) {
        // Every screen of this kind reads its extras under this one prefix, so the file name
        // arrives as this prefix plus "FILENAME".
        super("com.example.music.player.PlaylistManager.extra.", filesResId, titlesResId, descriptionsResId,
                trackTypesResId, thirdLabelResId, lastLabelResId);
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
}
