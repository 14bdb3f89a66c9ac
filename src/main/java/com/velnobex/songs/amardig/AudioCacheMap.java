/*
 * Holds each audio uri's CacheItem with least-recently-used eviction, and deletes an evicted
 * item's file before telling the eviction listener. Setters create items on demand through item(),
 * and every setStatus is passed to the status listener. In an access-ordered map even get moves an
 * entry, so reads must hold the map's lock as well as writes.
 */
package com.velnobex.songs.amardig;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: uri to CacheItem, holding at most its capacity of items. It keeps them in
 * access order, so past the capacity the least recently used item goes, its file is deleted and
 * the eviction listener told. Files live in the app's own folder on external storage.
 * Its own methods lock the map, so a saver on another thread can read it whole under that lock.
 */
final class AudioCacheMap extends LinkedHashMap<String, CacheItem> {

    interface EvictionListener {
        void onEvicted(String uri, String path, boolean deleted);
    }

    /** Stands for "no cache"; its capacity 0 keeps it empty. */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private final int capacity;
    AudioCacheApi.StatusListener statusListener;
    EvictionListener evictionListener;

    AudioCacheMap(int capacity, EvictionListener evictionListener) {
        // The third argument turns on access order: get and put move an entry to the end, so the
        // eldest entry is always the least recently used.
        super(16, 0.75f, true);
        this.capacity = capacity;
        this.evictionListener = evictionListener;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
        // put calls this after inserting. With capacity 2, a third distinct uri makes the size 3
        // and evicts the eldest entry. For EMPTY, capacity 0 evicts the entry just added, so
        // item() returns an item the map no longer holds.
        if (size() <= capacity) {
            return false;
        }
        String path = pathOf(eldest.getValue());
        File file = new File(path);
        // True when the file is gone, whether it was deleted now or never existed.
        boolean deleted = file.delete() || !file.exists();
        if (evictionListener != null) {
            evictionListener.onEvicted(eldest.getKey(), path, deleted);
        }
        return true;
    }

    /** The item of uri, added when it is missing. */
    private CacheItem item(String uri) {
        CacheItem item = get(uri);
        if (item == null) {
            item = CacheItem.empty();
            put(uri, item);
        }
        return item;
    }

    private String pathOf(CacheItem item) {
        // An empty file name gives "" rather than the cache directory itself.
        return item.filename.length() > 0 ? new File(getDirectory(), item.filename).getAbsolutePath() : "";
    }

    @Override
    public synchronized void putAll(Map<? extends String, ? extends CacheItem> items) {
        super.putAll(items);
    }

    synchronized boolean containsItem(String uri) {
        return containsKey(uri);
    }

    synchronized boolean isCached(String uri) {
        CacheItem item = get(uri);
        return item != null && item.cached;
    }

    /** The item's file in the cache directory, "" when it has none. */
    synchronized String getPath(String uri) {
        return pathOf(getItem(uri));
    }

    synchronized String getTempPath(String uri) {
        String path = getPath(uri);
        // For example, ".../audio_cache/3f2a.mp3" gives ".../audio_cache/3f2a.mp3.tmp"; an item
        // with no path gives "".
        return path.length() > 0 ? path + ".tmp" : "";
    }

    String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.velnobex.songs.amardig/files/audio_cache").getAbsolutePath();
    }

    /** The item of uri, or CacheItem.empty() when the cache has none. */
    synchronized CacheItem getItem(String uri) {
        // Unlike the setters, this never adds a missing uri, so lookups don't grow the map.
        CacheItem item = get(uri);
        return item != null ? item : CacheItem.empty();
    }

    synchronized CacheItem.Status getStatus(String uri) {
        return getItem(uri).status;
    }

    synchronized void setStatus(String uri, CacheItem.Status status) {
        item(uri).status = status;
        if (statusListener != null) {
            statusListener.OnChange(uri, status);
        }
    }

    /**
     * A name unique to the uri (the hex MD5 of it) with the extension of its path, e.g.
     * "3f2a….mp3" for http://host/song.mp3.
     */
    String createFilename(String uri) {
        StringBuilder name = new StringBuilder();
        try {
            // MD5 yields 16 bytes, written as 32 hex digits. %02x keeps the leading zero, so byte
            // 0x0a becomes "0a".
            for (byte b : MessageDigest.getInstance("MD5").digest(uri.getBytes(Charset.forName("UTF-8")))) {
                name.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        // When no extension is found, the name is the bare hash.
        if (extension.length() > 0) {
            name.append('.').append(extension);
        }
        return name.toString();
    }

    synchronized void setFilename(String uri, String filename) {
        item(uri).filename = filename;
    }

    /** Marks the item downloaded, or pinned. */
    synchronized void setCached(String uri, boolean cached) {
        item(uri).cached = cached;
    }

    synchronized void setProgress(String uri, int percent) {
        item(uri).progress = percent;
    }

    synchronized void setProgressAndStatus(String uri, int percent, CacheItem.Status status) {
        // Both steps run under one hold of the reentrant lock, so no reader sees the new progress
        // with the old status.
        setProgress(uri, percent);
        setStatus(uri, status);
    }
}
