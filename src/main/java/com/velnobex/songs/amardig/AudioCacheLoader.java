/*
 * Rebuilds a saved audio cache on a background worker thread and publishes it. Each request reads
 * the file into a fresh map and registers that map with AudioCacheService unless the service is
 * being destroyed. A missing file is caught before the general IOException, so it gets its own
 * answer. Every request ends with one local broadcast whose action suffix gives the outcome. The
 * cancelled flag is the only state shared between the service's main thread and its worker thread.
 */
package com.velnobex.songs.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads the cache file named by extra.FILENAME (written by AudioCacheSaver) from the app's files
 * directory, registers it with AudioCacheService under that name and answers
 * AudioCacheLoader.broadcast.LOADED, or FILE_NOT_FOUND, CANCELLED or ERROR, with the request's
 * extras (MERGE_AND_DELETE among them).
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Volatile because onDestroy writes it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /** A new cache of the default capacity holding the file's items; FileNotFoundException when there is none. */
    static AudioCacheMap read(Context context, String filename) throws IOException {
        AudioCacheMap cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(filename), Charset.forName("UTF-8")));
        try {
            String line;
            // The file lists items least recently used first, and the map keeps access order, so
            // adding lines in file order rebuilds that order. Past the default capacity, the
            // oldest item is evicted and its file deleted.
            while ((line = in.readLine()) != null) {
                String[] fields = line.split("\t", 4);
                try {
                    cache.setFilename(fields[3], fields[2]);
                    cache.setCached(fields[3], Boolean.parseBoolean(fields[1]));
                    cache.setStatus(fields[3], CacheItem.Status.valueOf(fields[0]));
                } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                    throw new IOException("Bad line in " + filename + ": " + line, e);
                }
            }
        } finally {
            in.close();
        }
        return cache;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
        String result = "ERROR";
        try {
            AudioCacheMap cache = read(this, filename);
            if (cancelled) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(filename, cache);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
        }
        AudioCacheSaver.broadcast(this, "com.example.songs.amardig.AudioCacheLoader.broadcast." + result, intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
