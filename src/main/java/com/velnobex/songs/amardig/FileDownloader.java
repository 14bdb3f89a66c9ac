/*
 * Runs queued download requests one at a time on the IntentService worker thread, saving each URL
 * to a file and reporting each stage through local broadcasts that copy the request's extras.
 * onHandleIntent reads the request, startDownload holds a Wi-Fi lock while HttpDownloader writes
 * the file, and a ProgressListener relays byte counts and carries a stop flag. Cancel intents are
 * caught in onStartCommand on the main thread. It matches them against the volatile url and
 * timestamp of the running request and sets the shared cancelled flags that the worker reads.
 */
package com.velnobex.songs.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Set by a matching cancel or by onDestroy on the main thread, read by the worker after the
     * transfer, and reset at the start of each request.
     */
    private volatile boolean cancelled;
    /**
     * Describe the request now running, so onStartCommand can tell whether a cancel applies to it;
     * a timestamp of 0 means the request carried none.
     */
    private volatile String url;
    private volatile long timestamp;
    /**
     * Assigned in onCreate, which runs before any intent is delivered, so every broadcast method
     * can use it.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download; onStartCommand and onDestroy set its flag to stop the transfer
     * in progress.
     */
    volatile ProgressListener progressListener;

    /**
     * Returns the target file on success or when an existing file is kept, and null for null
     * arguments or after an IOException has been reported as an error broadcast.
     */
    private File startDownload(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        if (fromUri == null || toPath == null) {
            return null;
        }

        File targetFile = new File(toPath);
        if (targetFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                // This is not an IOException, so it leaves startDownload without going through the
                // error broadcast below.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            targetFile = new File(targetFile, filename);
        }

        // With overwrite false an existing file is returned without any network access, and
        // onHandleIntent then reports it as DOWNLOADED.
        if (!overwrite && targetFile.exists()) {
            return targetFile;
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in the finally block frees the lock
                // however many acquires happened.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // A lock that cannot be acquired is only logged; the download still goes ahead
                    // without it.
                    e.printStackTrace();
                }
            }

            String absoluteFilePath = targetFile.getAbsolutePath();
            // DOWNLOADING is sent before the transfer with the resolved absolute path, so
            // receivers learn the final file name even when toPath was a directory.
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADING");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (originalIntent != null) {
                broadcastIntent.putExtras(originalIntent.getExtras());
            }
            broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", fromUri);
            broadcastIntent.putExtra("com.example.songs.amardig.extra.TO_PATH", absoluteFilePath);
            broadcastManager.sendBroadcast(broadcastIntent);

            // The listener gets a copy of the request intent so its progress broadcasts carry the
            // same extras as the other broadcasts.
            progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
            HttpDownloader.download(fromUri, targetFile, acceptHeader, unacceptableMimeTypes, progressListener);
            return targetFile;
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorBroadcast(fromUri, e.getMessage(), originalIntent);
        } finally {
            // Runs on success, on IOException and on any other exception, so the lock is never
            // left held after this method.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    private void sendCancelledBroadcast(final String sourceUri, final Intent originalIntent) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.songs.amardig.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", sourceUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendErrorBroadcast(final String sourceUri, final String errorMessage, final Intent originalIntent) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.songs.amardig.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", sourceUri);
        broadcastIntent.putExtra("com.example.songs.amardig.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and any running transfer, so a download still in progress stops
        // at its next progress callback.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was dealt with in onStartCommand; it only reaches here after the downloads
        // queued before it.
        if ("com.example.songs.amardig.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // A cancel applies to one download, not to those queued after it.
        cancelled = false;
        // Kept in fields rather than locals so the main thread can compare an incoming cancel with
        // this request.
        url = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.example.songs.amardig.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.example.songs.amardig.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.example.songs.amardig.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true, so a request without this extra replaces an existing file.
        boolean overwrite = intent.getBooleanExtra("com.example.songs.amardig.extra.OVERWRITE", true);
        if (url == null || toPath == null) {
            // The url passed here may be null when only the path is missing.
            sendErrorBroadcast(url, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File targetFile = startDownload(url, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Cancellation is checked before the result, so a cancelled download is reported as
        // CANCELLED even if a file came back. A matched cancel already sent one CANCELLED from
        // onStartCommand with the cancel intent's extras; this one carries the request's extras. A
        // null file without cancellation means startDownload has already sent ERROR.
        if (cancelled) {
            sendCancelledBroadcast(url, intent);
        } else if (targetFile != null) {
            String absolutePathString = targetFile.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                broadcastIntent.putExtras(intent.getExtras());
            }
            broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", url);
            broadcastIntent.putExtra("com.example.songs.amardig.extra.TO_PATH", absolutePathString);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Relays byte counts as PROGRESS broadcasts and holds the stop flag that onProgress hands back
     * to the downloader.
     */
    final class ProgressListener implements HttpDownloader.Listener {
        private String fromUri;
        private long totalBytes;
        private Intent originalIntent;
        /**
         * Written from the main thread while the worker polls it through onProgress.
         */
        volatile boolean cancelled;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public void setTotalBytes(long totalBytes) {
            // Until this is called totalBytes stays 0, which progress broadcasts report as is.
            this.totalBytes = totalBytes;
        }

        // Returning true asks the download to stop.
        @Override
        public boolean onProgress(long progressBytes) {
            // Once cancelled, no further progress broadcasts are sent.
            if (!cancelled) {
                sendProgressBroadcast(fromUri, progressBytes, totalBytes, originalIntent);
            }
            return cancelled;
        }

        @Override
        public int getBufferSize() {
            // The buffer is 5% of the total but never under 2097152 bytes. For example, 100000000
            // bytes gives 5000000, while 10000000 bytes or an unknown total of 0 gives 2097152.
            return Math.max((int) (totalBytes * 0.05), 2097152);
        }
    }

    private void sendProgressBroadcast(final String sourceUri, final long progressBytes, final long totalBytes, final Intent originalIntent) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.songs.amardig.FileDownloader.broadcast.PROGRESS");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", sourceUri);
        broadcastIntent.putExtra("com.example.songs.amardig.extra.PROGRESS_BYTES", progressBytes);
        broadcastIntent.putExtra("com.example.songs.amardig.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String intentAction = intent.getAction();
            // Cancel is handled here because a queued intent would only reach onHandleIntent after
            // the current download finishes. The service goes on with the downloads queued behind
            // it, and stops once its queue is empty.
            if (intentAction != null && intentAction.equals("com.example.songs.amardig.FileDownloader.action.CANCEL")) {
                // A cancel names a download by URL and optionally by the time the request was
                // stamped.
                String sourceUrl = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
                long itemTimestamp = intent.getLongExtra("com.example.songs.amardig.extra.TIMESTAMP", 0);
                // A cancel request older than the running download is ignored.
                boolean notOlder =
                        itemTimestamp == 0 ||
                        timestamp == 0 ||
                        itemTimestamp >= timestamp;
                // A null URL cancels whatever is running, and an empty URL matches nothing. For
                // example, with the running download stamped 2000, a cancel stamped 1500 is
                // ignored, while one stamped 2500 or 0 applies.
                if (sourceUrl == null || ((sourceUrl.length() > 0) && sourceUrl.equals(url) && notOlder)) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    // Reports the running download's url, which also covers a cancel that gave no
                    // URL.
                    sendCancelledBroadcast(url, intent);
                }
            }
        }
        // The cancel intent is also queued here, which is why onHandleIntent skips it when it
        // arrives.
        return super.onStartCommand(intent, flags, startId);
    }

}
