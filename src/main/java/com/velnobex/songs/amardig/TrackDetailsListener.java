/*
 * A callback that hands a track's looked-up details to whoever asked for them.
 */
package com.velnobex.songs.amardig;

/**
 * Receives the details of a looked-up track, or null when its file holds none.
 */
interface TrackDetailsListener {
    void onTrackDetails(TrackDetails details);
}
