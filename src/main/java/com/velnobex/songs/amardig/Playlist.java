package com.velnobex.songs.amardig;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks.
 */
final class Playlist {
    String id;
    String name;
    /** Never null. */
    List<AudioItem> tracks = new ArrayList<>();

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
