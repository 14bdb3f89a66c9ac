/*
 * Declares the callback through which an audio cache reports each status it sets on an item.
 */
package com.velnobex.songs.amardig;

/**
 * What an audio cache offers its components.
 */
interface AudioCacheApi {

    /**
     * Told of every status set on an item of the cache.
     */
    interface StatusListener {
        void OnChange(String uri, CacheItem.Status status);
    }
}
