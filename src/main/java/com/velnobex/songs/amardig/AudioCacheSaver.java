/*
 * Persists a registered audio cache to a private file from a foreground worker thread and reports
 * the outcome by local broadcast. Requests are queued and handled one at a time. A request names
 * its cache only by file name, so the cache must already be registered with AudioCacheService or
 * the answer is ERROR. The loader and the updater reuse the static helpers here.
 */
package com.velnobex.songs.amardig;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Writes the cache registered under extra.FILENAME to the file of that name in the app's files
 * directory, then answers AudioCacheSaver.broadcast.SAVED, CANCELLED or ERROR with the request's
 * extras. The file holds one item a line: status, cached flag, file name and uri, tab-separated,
 * least recently used first.
 */
public class AudioCacheSaver extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** A service started with startForegroundService shows this until it stops. */
    static void startInForeground(Service service) {
        // Every service that calls this uses the same notification id, and the notification shows
        // only the app name and a save icon.
        Notification notification = new NotificationCompat.Builder(service.getApplicationContext(), "audio_cache")
                .setContentTitle(service.getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.ic_menu_save)
                .build();
        service.startForeground(R.id.audio_cache_file_notification, notification);
    }

    /** Sends action locally with the extras of the request it answers. */
    static void broadcast(Context context, String action, Intent request) {
        Intent intent = new Intent(action);
        // A filter matches only when it lists every category of the intent, so receivers must
        // include CATEGORY_DEFAULT. The copied extras, such as FILENAME, tell the receiver which
        // request this answers.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Writes the cache, read whole under its lock, to filename + ".tmp", then renames that to
     * filename. One writer at a time, since a saver and an updater may write the same file.
     */
    static synchronized void write(Context context, String filename, AudioCacheMap cache) throws IOException {
        StringBuilder text = new StringBuilder();
        // The cache's users run on other threads, so iteration holds the cache's lock. The lock
        // covers only building the text; the file I/O happens after it is released.
        synchronized (cache) {
            for (Map.Entry<String, CacheItem> entry : cache.entrySet()) {
                CacheItem item = entry.getValue();
                text.append(item.status.name()).append('\t').append(item.cached).append('\t')
                        .append(item.filename).append('\t').append(entry.getKey()).append('\n');
            }
        }
        // The full text goes to the .tmp file first. The real file is replaced only by the rename
        // after the stream is closed, so a failed write leaves the previous save in place.
        Writer out = new OutputStreamWriter(context.openFileOutput(filename + ".tmp", MODE_PRIVATE), Charset.forName("UTF-8"));
        try {
            out.write(text.toString());
        } finally {
            out.close();
        }
        if (!context.getFileStreamPath(filename + ".tmp").renameTo(context.getFileStreamPath(filename))) {
            throw new IOException("Unable to save " + filename);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every start, before super queues the intent, so the notification is up before
        // any work begins.
        startInForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getRegisteredCache(filename);
        String result = "ERROR";
        // A cancelled service answers CANCELLED without writing. An unregistered file name leaves
        // the result at ERROR.
        if (cancelled) {
            result = "CANCELLED";
        } else if (cache != null) {
            try {
                write(this, filename, cache);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        broadcast(this, "com.example.songs.amardig.AudioCacheSaver.broadcast." + result, intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
