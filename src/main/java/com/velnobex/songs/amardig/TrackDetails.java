/*
 * Holds four text details read from a track's file; any of them may be null.
 */
package com.velnobex.songs.amardig;

/**
 * Details read from a track's file; a value the file does not hold is null.
 */
final class TrackDetails {
    String artist;
    String album;
    String genre;
    String year;
}
