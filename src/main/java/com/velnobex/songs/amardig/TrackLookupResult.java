/*
 * An immutable pair of a track's file and its details: both are null for a remote URL, and the
 * details are null for an untagged file.
 */
package com.velnobex.songs.amardig;

import java.io.File;

/**
 * Where a track was found: its local file with the details read from it, or, for an http(s) URL,
 * no file and no details.
 */
final class TrackLookupResult {
    final File file;
    final TrackDetails details;

    TrackLookupResult(File file, TrackDetails details) {
        this.file = file;
        this.details = details;
    }
}
