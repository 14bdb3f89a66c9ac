/*
 * A plain holder for one playlist track's strings; its fields are set directly, with no checks,
 * and read by the player screens.
 */
package com.velnobex.songs.amardig;

/**
 * One track of a playlist, built by Playlist.PlaylistExpander from the four string arrays.
 */
final class AudioItem {
    /** The track's id within its playlist. */
    String id;
    String title;
    /** A file in the app's files directory, an absolute file path or an http(s) URL. */
    String path;
    String description;
    /** The track type given by the playlist's track types array. */
    String type;
}
