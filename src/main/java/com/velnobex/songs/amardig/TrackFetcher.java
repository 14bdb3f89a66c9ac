package com.velnobex.songs.amardig;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

/**
 * Looks an AudioItem up on a thread of its own. Problems go to the listener's onError, then
 * onResult gets the result, or null when the track can't be found or read. Both run on that thread.
 */
final class TrackFetcher implements Runnable {
    /**
     * These are the codes passed to onError. A null, empty or missing path gets NOT_FOUND; an
     * existing entry that is not a readable regular file gets UNREADABLE.
     */
    static final int NOT_FOUND = -1;
    static final int UNREADABLE = -3;

    interface Listener {
        void onResult(TrackLookupResult result);

        void onError(String message, int code);
    }

    private final Context context;
    private final AudioItem item;
    private final Listener listener;
    /**
     * Volatile, so a cancel set on the caller's thread is seen by the worker thread. It is checked
     * just before each callback, so a cancel that lands during lookUp still silences both
     * callbacks.
     */
    private volatile boolean cancelled;

    TrackFetcher(Context context, AudioItem item, Listener listener) {
        // Keeps the application context, so the worker thread does not hold on to the caller's
        // context; only getFilesDir is used from it.
        this.context = context.getApplicationContext();
        this.item = item;
        this.listener = listener;
    }

    TrackFetcher start() {
        // Returning this lets a caller build, start and keep the handle it needs for cancel in one
        // expression.
        new Thread(this, "TrackFetcher").start();
        return this;
    }

    /** After this, the listener hears nothing more. */
    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        TrackLookupResult result = lookUp();
        if (!cancelled) {
            listener.onResult(result);
        }
    }

    private TrackLookupResult lookUp() {
        String path = item.path;
        // A null or empty path counts as NOT_FOUND. String.valueOf turns a null path into the
        // message text "null" instead of throwing.
        if (path == null || path.length() == 0) {
            error(String.valueOf(path), NOT_FOUND);
            return null;
        }
        // Remote tracks are neither checked nor read, so the result carries no file and no
        // details.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return new TrackLookupResult(null, null);
        }
        File file = new File(path);
        // A relative path such as tracks/a.mp3 is resolved inside the app's files directory.
        if (!file.isAbsolute()) {
            file = new File(context.getFilesDir(), path);
        }
        if (!file.exists()) {
            error(path, NOT_FOUND);
            return null;
        }
        // A directory, or a file without read permission, exists but is reported as UNREADABLE
        // rather than NOT_FOUND.
        if (!file.isFile() || !file.canRead()) {
            error(path, UNREADABLE);
            return null;
        }
        return new TrackLookupResult(file, readDetails(file));
    }

    private void error(String message, int code) {
        if (!cancelled) {
            listener.onError(message, code);
        }
    }

    /** Null when the file holds none of the details. */
    private static TrackDetails readDetails(File file) {
        // Each extractMetadata call returns null for a key the file lacks, which is how the
        // all-null check below tells that the file has no tags.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            TrackDetails details = new TrackDetails();
            details.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            details.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            details.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            details.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if (details.artist == null && details.album == null && details.genre == null && details.year == null) {
                return null;
            }
            return details;
        } catch (RuntimeException e) {
            // setDataSource throws a RuntimeException such as IllegalArgumentException for a file
            // the retriever cannot open. The lookup still succeeds in that case, just with null
            // details.
            return null;
        } finally {
            // release runs on every path out of the try. An IOException from it is ignored, since
            // by then the result has already been decided.
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing more to free
            }
        }
    }
}
