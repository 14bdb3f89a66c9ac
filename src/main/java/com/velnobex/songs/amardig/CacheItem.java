/*
 * Plain mutable record: the fields are package-private and are read and written directly by their
 * users.
 */
package com.velnobex.songs.amardig;

/**
 * One entry of an AudioCacheMap: the file an uri is downloaded to and where that download stands.
 */
final class CacheItem {
    enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    /** File name inside the cache directory; "" until one is made for the uri. */
    String filename = "";
    /** The file is downloaded, or the item is pinned. */
    boolean cached;
    /**
     * Every new item starts READY, with progress 0 and cached false.
     */
    Status status = Status.READY;
    int progress;

    /** A new item that is not cached, has no file and is READY. */
    static CacheItem empty() {
        return new CacheItem();
    }
}
