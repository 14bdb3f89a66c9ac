/*
 * Applies one finished download to a cache file from a foreground worker thread. It prefers the
 * live registered cache, so the in-memory map and the file stay in step. Otherwise it reads the
 * file, or starts a new map when none exists. It writes through AudioCacheSaver.write, which lets
 * only one writer run at a time across savers and updaters.
 */
package com.velnobex.songs.amardig;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records a download made for another cache file in that file. The cache
 * registered under extra.AUDIO_CACHE_FILENAME, or else the file itself (empty when missing), gets
 * extra.KEY marked cached and DOWNLOADED with the file name of extra.PATH and is saved. Answers
 * AudioCacheUpdater.broadcast.SAVED, CANCELLED or ERROR with all the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.startInForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Other actions are dropped without any broadcast.
        if (!"com.example.songs.amardig.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.example.songs.amardig.extra.KEY");
        String path = intent.getStringExtra("com.example.songs.amardig.extra.PATH");
        String result = "ERROR";
        try {
            AudioCacheMap cache = AudioCacheService.getRegisteredCache(filename);
            if (cache == null) {
                try {
                    cache = AudioCacheLoader.read(this, filename);
                } catch (FileNotFoundException e) {
                    // When there is no file yet, the first download starts a new cache of the
                    // default size.
                    cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            // Only the base name is kept, so a PATH of /x/audio_cache/3f2a.mp3 stores "3f2a.mp3";
            // the item is created here if missing. On a registered cache, setStatus also tells the
            // status listener.
            cache.setFilename(key, new File(path).getName());
            cache.setCached(key, true);
            cache.setStatus(key, CacheItem.Status.DOWNLOADED);
            // This is checked only after the item is set, so a registered cache keeps the change
            // in memory even when no write happens.
            if (cancelled) {
                result = "CANCELLED";
            } else {
                AudioCacheSaver.write(this, filename, cache);
                result = "SAVED";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        AudioCacheSaver.broadcast(this, "com.example.songs.amardig.AudioCacheUpdater.broadcast." + result, intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
