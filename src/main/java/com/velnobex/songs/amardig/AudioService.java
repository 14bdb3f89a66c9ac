/*
 * Holds the latest loaded playlist and the latest expanded playlist as static fields, and nothing
 * else.
 */
package com.velnobex.songs.amardig;

/**
 * Keeps the playlists the playlist managers hand over: the last one loaded and the last one
 * expanded.
 */
final class AudioService {
    /**
     * Volatile, so every thread reads the playlist set most recently.
     */
    static volatile Playlist loadedPlaylist;
    static volatile Playlist expandedPlaylist;

    private AudioService() {
    }

    static void onPlaylistLoaded(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static void onPlaylistExpanded(Playlist playlist) {
        expandedPlaylist = playlist;
    }
}
