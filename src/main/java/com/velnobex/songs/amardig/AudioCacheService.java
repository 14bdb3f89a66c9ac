/*
 * Keeps a current map of downloaded audio items, keyed by uri and tied to a current cache file
 * name, and drives four worker services: FileDownloader, AudioCacheSaver, AudioCacheLoader and
 * AudioCacheUpdater. The four inner receivers registered in onCreate learn each worker's outcome
 * through local broadcasts, update the map and send this service's own AudioCache broadcasts. Maps
 * are shared by file name through a static registry, so a map placed there can later be found by
 * that name. Each foreground start in queueDownload is matched by one stopForegroundNotification,
 * and the last one to end saves the map if lastChangeTime is later than lastSaveTime.
 */
package com.velnobex.songs.amardig;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Works both as a started service, through the actions in onStartCommand, and as a bound one,
 * through onBind; both routes reach the same current map.
 */
public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Name of the private preferences file that holds the not-found marks written by markNotFound
     * and read by mergeAndDeleteFile.
     */
    private static final String SHARED_PREFENCES_NAME = "AudioCacheService";
    /**
     * A key made of this prefix plus a cache file name holds true once that file is known to be
     * gone or already merged, so it is never requested for merging again.
     */
    private static final String PREFENCE_PREFIX_NOT_FOUND =  "notfound_";
    /**
     * 1 * 1024 = 1024, passed as the capacity to every AudioCacheMap this service creates and
     * returned by getDefaultCacheSize.
     */
    private static final int DEFAULT_CAPACITY = 1 * 1024;

    /**
     * This method is called when an item is evicted from the cache
     * @param uri the source uri of the item
     * @param path the full cache path to the item
     * @param deleted true if the file was deleted
     */
    private AudioCacheMap.EvictionListener evictionListener = new AudioCacheMap.EvictionListener() {
        // Either outcome is reported by local broadcast: DELETED with the source uri and path, or
        // ERROR with a message formatted from the path.
        @Override
        public void onEvicted(String uri, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(uri, path);
            } else {
                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * The status listener is attached in onCreate, not here, because instance fields initialise in
     * textual order and cacheStatusListener, declared further down, is still null at this point.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(DEFAULT_CAPACITY, evictionListener);
    /**
     * An empty name means no cache file has been chosen yet; setCurrentFile treats that as the
     * first choice and keeps the current entries.
     */
    private String currentFileName = "";
    /**
     * Name of the save in flight; startSaving skips a second save of the same name until a saver
     * result for that name clears it to "".
     */
    private String savingFileName;
    /**
     * Name of the load in flight; startLoading skips a repeat request for the same name until a
     * loader result clears it.
     */
    private String loadingFileName;
    /**
     * When non-empty, the saver receiver starts loading this file once the save in flight ends;
     * startLoading clears it when it loads the same name.
     */
    private String queuedFileName = "";
    /**
     * Both times are wall-clock millis. There are unsaved changes only when the last change is
     * later than the request of the last completed save.
     */
    private long lastChangeTime;
    /**
     * Set from the TIMESTAMP extra of a matching saver SAVED broadcast. Both times start at 0, so
     * nothing counts as unsaved until a status change or a load sets lastChangeTime.
     */
    private long lastSaveTime;

    /**
     * Uris this service is waiting on; created lazily and set back to null whenever it becomes
     * empty, so every reader must allow for null, as isDownloadPending does.
     */
    private Set<String> pendingDownloads;
    /**
     * One per foreground start; decremented by stopForegroundNotification and clamped at 0 there.
     */
    private int activeDownloadCount;
    private NotificationManager notificationManager;
    /**
     * A single builder is reused so progress updates change the same notification instead of
     * building a new one each time.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Each receiver field is non-null only while that receiver is registered: onCreate creates and
     * registers it when null, onDestroy unregisters it and sets it back to null.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so it outlives any one service instance. It stays null until the first
     * registerCache; as a ConcurrentHashMap it can be read and written from several threads
     * without outside locking.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Optional outside listener; cacheStatusListener forwards each item status change to it when
     * it is non-null.
     */
    private AudioCacheApi.StatusListener statusListener;

    static int getDefaultCacheSize () {
        return DEFAULT_CAPACITY;
    }

    /**
     * Uses the same notification id that progress updates pass to notify, so later progress
     * replaces this notification instead of adding a second one.
     */
    private void startForegroundNotification(Notification notification) {

        // Every call must be paired with exactly one stopForegroundNotification, or the count
        // never returns to 0 and the foreground state is never dropped.
        activeDownloadCount ++; // keep track of what's running
        // Kick off the foreground state, with the notification to the user
        startForeground(R.id.audio_download_notification, notification);

    }

    /**
     * Ends one foreground start, when its download is over or when the request started none. The
     * last one to end saves what changed and drops the foreground state.
     */
    private void stopForegroundNotification() {
        // Clamping to 0 keeps extra stop calls from pushing the count negative, so the next start
        // still brings it back to 1. Example: counts 1, then stop, stop gives 0, not -1.
        activeDownloadCount--;
        if (activeDownloadCount <= 0) {
            activeDownloadCount = 0;
            // The save starts before the foreground state is dropped; startSaving itself starts
            // the saver with startForegroundService.
            saveIfChanged();
            // true also removes the download notification.
            stopForeground(true);
        }
    }

    /**
     * A null or empty file name is ignored; a null map removes the entry for that name. Example:
     * registerCache("a", map) then registerCache("a", null) leaves nothing registered under "a".
     */
    public static void registerCache (String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }
            if (cacheRegistry != null) {
                if (cache != null) {
                    cacheRegistry.put(filename, cache);
                } else {
                    cacheRegistry.remove(filename);
                }
            }
        }
    }

    /**
     * Gives null when the name is null or empty, when the registry has not been created yet, or
     * when no map is registered under the name.
     */
    public static AudioCacheMap getRegisteredCache (String filename) {
        AudioCacheMap cache = null;
        if (filename != null && filename.length() > 0) {
            if (cacheRegistry != null) {
                cache = cacheRegistry.get(filename);
            }
        }
        return cache;
    }

    /**
     * Static and given a Context so any caller can set the mark. apply writes to disk in the
     * background, but the in-memory preferences see the value right away.
     */
    private static void markNotFound (Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFENCES_NAME, MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean(PREFENCE_PREFIX_NOT_FOUND  + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Registers the map under the file name before the saver starts, so a registry lookup by that
     * name finds this map. The TIMESTAMP extra records the request time; the saver receiver reads
     * a TIMESTAMP extra from the SAVED broadcast into lastSaveTime.
     */
    private void startSaving (String filename, AudioCacheMap cache) {
        // While a save of this name is in flight, a repeat request is dropped. Before onCreate
        // savingFileName is null, and equals(null) is false, so the save would still go ahead.
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(filename, cache);
            intent.putExtra("com.example.songs.amardig.extra.FILENAME", filename);
            intent.putExtra("com.example.songs.amardig.extra.TIMESTAMP", System.currentTimeMillis());
            savingFileName = filename;

            // On Android O and later this starts a foreground service, which the platform requires
            // to call startForeground soon after it starts; on older versions it is a plain
            // startService.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Only starts the loader and records the name; the current map and file name change only when
     * the loader's LOADED broadcast for this name arrives while it is still the current file.
     */
    final void startLoading (String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.example.songs.amardig.extra.FILENAME", filename);
            loadingFileName = filename;
            startService(intent);
            // A queued name that is now loading no longer needs to wait for the save to end.
            if (filename.equals(queuedFileName)) {
                queuedFileName = "";
            }
        }
    }

    /**
     * With nothing registered under the name, a fresh empty map becomes current, is registered and
     * starts loading, so the current entries are not carried over. With a registered map, that map
     * adopts this service's listeners; if saveCurrent is true and it is a different object, the
     * current map's entries are copied into it before it becomes current.
     */
    private void switchToCache (String filename, boolean saveCurrent) {
        AudioCacheMap newCache = getRegisteredCache(filename);
        if (newCache == null) {
            // Listeners are attached before registration, so status changes on this map reach
            // cacheStatusListener from the start.
            currentCache = new AudioCacheMap(DEFAULT_CAPACITY, evictionListener);
            currentCache.statusListener = cacheStatusListener;
            registerCache(filename, currentCache);
            startLoading(filename);
        } else {
            newCache.evictionListener = evictionListener;
            newCache.statusListener = cacheStatusListener;
            if (saveCurrent) {
                if (currentCache != null && newCache != currentCache) {
                    newCache.putAll(currentCache);
                }
            }
            currentCache = newCache;
        }
        // Set in both branches. The loader receiver applies a LOADED result only when its name
        // still equals this field.
        currentFileName = filename;
    }

    /**
     * The name must be non-null; an empty name does nothing. Example: from "" to "a" keeps the
     * current entries only if a map is already registered for "a"; from "a" to "b" registers and
     * saves the "a" map, then switches to "b" with no merge; from "a" to "a" returns at once.
     */
    public final void setCurrentFile (String filename) {
        if (filename.length() > 0) {
            // With no map at all, as after onDestroy, it goes straight to switchToCache(filename,
            // false).
            if (currentCache != null) {
                if (filename.equals(currentFileName)) {
                    return; // current entry already loaded
                } else if (currentFileName != null && currentFileName.length() > 0) {
                    // Registering and saving must happen before switchToCache, because saveCache
                    // sends currentCache, which switchToCache replaces.
                    registerCache(currentFileName, currentCache);
                    // we are changing to a different file, remember to save the current file
                    saveCache(currentFileName);
                } else {
                    // no current file yet, keep the current entries
                    switchToCache(filename, true);
                    return;
                }
            }
            switchToCache(filename, false);
        }
    }

    /**
     * Used when the last tracked download ends and on destroy, so a save starts only when
     * something changed since the last completed save was asked for.
     */
    private void saveIfChanged () {
        // When currentFileName is empty, startSaving ignores the request, so nothing is saved
        // until a file is chosen.
        if (hasUnsavedChanges()) {
            System.currentTimeMillis();
            startSaving(currentFileName, currentCache);
        }
    }

    /**
     * Always sends the current map, whatever name is given. The SAVE_CACHE action with an explicit
     * name therefore writes the current map under that name.
     */
    private void saveCache (String filename) {
        startSaving(filename, currentCache);
    }

    /**
     * Adding a uri that is already present leaves the set unchanged, so a uri is tracked at most
     * once.
     */
    private void addPendingDownload (String uri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    /**
     * false when the set is null (empty) or the uri is null.
     */
    final boolean isDownloadPending (String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Each broadcast method sends a local, in-process broadcast with CATEGORY_DEFAULT; the filters
     * in onCreate also list that category, since an intent carrying a category matches only
     * filters that name it.
     */
    final void broadcastLoaded (String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for both a cancelled save and a cancelled load, so receivers tell them apart only by
     * the file name.
     */
    final void broadcastCancelled (String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent by queueDownload when the item is flagged cached, overwrite is false and the file
     * exists on disk.
     */
    private void broadcastAlreadyInCache(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
        intent.putExtra("com.example.songs.amardig.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent from both the downloader receiver and the updater receiver, so one download can produce
     * this broadcast twice.
     */
    final void broadcastDownloaded(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
        intent.putExtra("com.example.songs.amardig.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after an eviction that deleted the file and after deleteItem's delete task succeeds.
     */
    final void broadcastDeleted (String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
        intent.putExtra("com.example.songs.amardig.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The fallback when no message is known; the FILE extra is an empty string, and there is no
     * ERROR_MESSAGE extra.
     */
    final void broadcastError () {
        Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The uri goes under the FILE extra, the same key broadcastStatusChange uses for its uri.
     */
    final void broadcastErrorMessage (String uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.example.songs.amardig.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status travels as its enum constant name, which a receiver can turn back with
     * CacheItem.Status.valueOf; a null status fails here with a NullPointerException.
     */
    final void broadcastStatusChange(String uri, CacheItem.Status status) {
        Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.extra.STATUS", status.name());
        intent.putExtra("com.example.songs.amardig.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Example: a change at 1000 ms and a completed save asked for at 900 ms gives true. A save
     * asked for at 1200 ms, after that change, gives false once it completes.

     */
    private boolean hasUnsavedChanges () {
        // Strictly greater, so a change stamped at the same millisecond as the save request counts
        // as saved.
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Attached to every map this service makes current, so any item status change marks the cache
     * dirty for saveIfChanged and the ONLY_IF_CHANGED save.
     */
    private AudioCacheApi.StatusListener cacheStatusListener = new AudioCacheApi.StatusListener() {
        @Override
        public void OnChange(String uri, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(uri, status);
            if (statusListener != null) {
                statusListener.OnChange(uri, status);
            }
        }
    };

    /**
     * Built once and reused. Its channel id "audio_cache" matches the channel onCreate creates on
     * Android O and later, without which the notification would not show there.
     */
    private NotificationCompat.Builder getNotificationBuilder () {
        if (notificationBuilder == null) {
            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                            .setContentTitle(getString(R.string.status_downloading))
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setTicker("")
                            .setOnlyAlertOnce(true) // alert only once
                            .setOngoing(true) // do not allow user to swipe it off
                            .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * This and the following accessors fall back to false, "" or CacheItem.empty() when there is
     * no current map, as after onDestroy, instead of throwing.
     */
    public final boolean hasItem (String uri) {
        boolean result = false;
        if (currentCache != null) {
            result = currentCache.containsItem(uri);
        }
        return result;
    }

    /**
     * Unlike hasItem, which asks only whether the map has an entry, this reads the cached flag
     * that setCached sets on a completed download and clears on delete.
     */
    public final boolean isCached(String uri) {
        boolean result = false;
        if (currentCache != null) {
            result = currentCache.isCached(uri);
        }
        return result;
    }

    public final String getItemPath(String uri) {
        String result = "";
        if (currentCache != null) {
            result = currentCache.getPath(uri);
        }
        return result;
    }

    public final String getItemTempPath(String uri) {
        String result = "";
        if (currentCache != null) {
            result = currentCache.getTempPath(uri);
        }
        return result;
    }

    public final CacheItem getItem(String uri) {
        CacheItem result;
        if (currentCache != null) {
            result = currentCache.getItem(uri);
        } else {
            result = CacheItem.empty();
        }
        return result;
    }

    public final String getCacheDirectory () {
        String path = "";
        if (currentCache != null) {
            path = currentCache.getDirectory();
        }
        return path;
    }

    /**
     * Called to download a file from uri. The file does not need to be ready when the method returns.
     * @param uri uri of the item to be downloaded
     * @param overwrite true to overwrite a previously downloaded file
     * @param autoplay true to auto play the downloaded file
     * @return true if the file has been queued for download
     */
    public final boolean queueDownload (String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {

        // Returning early without a foreground start keeps the count matched: a uri already
        // pending gets no second start that would need a second end.
        if (isDownloadPending(uri)) {
            return true; // already downloading
        }

        // The builder is shared, so clearing the text drops a file name left from an earlier
        // progress update.
        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();

        // The foreground state starts before the uri and network checks, and each return that
        // starts no download ends it again.
        startForegroundNotification(notification);
        // A null map, or a null or empty uri, skips to the end, which ends the foreground start
        // and returns false.
        if (currentCache != null && uri != null && uri.length() > 0) {
            // The cached flag alone is not trusted: if the file is missing on disk, the code falls
            // through and downloads it again.
            if (!overwrite && currentCache.isCached(uri)) {
                // uri already exists
                String path = currentCache.getPath(uri);
                File file = new File(path);
                if (file.exists()) {
                    currentCache.setStatus(uri, CacheItem.Status.READY);
                    broadcastAlreadyInCache(uri, path);
                    stopForegroundNotification();
                    return true;
                }
            }

            // Without a network the item keeps its status, the foreground start is ended and false
            // is returned.
            if (!NetworkUtils.isAvailable()) {
                stopForegroundNotification();
                return false;
            }

            // queue the download item
            currentCache.setStatus(uri, CacheItem.Status.QUEUED);

            // The directory is created before a file name is made, so the downloader has somewhere
            // to write.
            new File(currentCache.getDirectory()).mkdirs(); // make sure the directory exists
            String filename = currentCache.createFilename(uri);
            // The name is stored in the map before TO_PATH is read back from it below.
            currentCache.setFilename(uri, filename);

            // we need to download the item, start the download process as an intent service
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
            intent.putExtra("com.example.songs.amardig.extra.TO_PATH", currentCache.getPath(uri));
            intent.putExtra("com.example.songs.amardig.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.example.songs.amardig.extra.AUTOPLAY", autoplay);
            // Tags the download with the cache file current when it was queued; the downloader
            // receiver compares this with currentFileName to decide whether the result belongs to
            // the current map.
            intent.putExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME", currentFileName);
            intent.putExtra("com.example.songs.amardig.extra.TIMESTAMP", System.currentTimeMillis());
            if (autoplayIntent != null) {
                intent.putExtra("com.example.songs.amardig.extra.AUTOPLAY_INTENT", autoplayIntent);
            }
            intent.putExtra("com.example.songs.amardig.extra.OVERWRITE", false);
            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
            unacceptableMimeTypes.add("text/html");
            intent.putStringArrayListExtra("com.example.songs.amardig.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
            startService(intent);
            // The uri is marked pending only after the download service has been asked to start;
            // the foreground start is ended later by a downloader or updater receiver, not here.
            addPendingDownload(uri);
            return true;
        }
        stopForegroundNotification();
        return false;
    }

    /**
     * For each action, the map is updated when the download was tagged with the current file or
     * the current map already has the uri. Example: queued while "a" was current, then switched to
     * "b": isCurrent is false, but the result is still applied if "b"'s map has the uri.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean isCurrent = false;
            String audioCacheFilename = intent.getStringExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME");
            if (audioCacheFilename != null && audioCacheFilename.equals(currentFileName)) {
                isCurrent = true;
            }

            // Marks the uri pending, so later end-of-download handling counts it down, and
            // forwards the event as this service's own DOWNLOADING broadcast.
            if ("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrent || currentCache.containsItem(uri)) {
                        // only if uri is part of the current cache
                        String path = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");
                        currentCache.setStatus(uri, CacheItem.Status.DOWNLOADING);
                        addPendingDownload(uri);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
                        downloadingIntent.putExtra("com.example.songs.amardig.extra.TO_PATH", path);
                        localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }

            // The foreground start is ended only for downloads this service started. Example: not
            // current and not pending means releaseForeground is false and the count is left
            // alone. The pending check must come before the uri is removed below, or it would
            // always read false.
            if ("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                boolean releaseForeground = true;
                String uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrent || currentCache.containsItem(uri)) {
                        // only if uri is part of the current cache

                        String path = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");

                        // The cached flag is set before the status change, so a listener reacting
                        // to DOWNLOADED already sees the item as cached.
                        currentCache.setCached(uri, true);
                        currentCache.setStatus(uri, CacheItem.Status.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra("com.example.songs.amardig.extra.AUTOPLAY", false);
                        if (autoplay) {
                            // The autoplay intent travels with the download request; a cancelled
                            // PendingIntent is ignored and the download result still stands.
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.example.songs.amardig.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignore at this time
                                }
                            }
                        }

                        // only count down downloads that this service is tracking
                        if (!isCurrent && !isDownloadPending(uri)) {
                            releaseForeground = false;
                        }
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(uri, path);

                        if (releaseForeground) {
                            stopForegroundNotification();
                        }
                    }
                }

                // A download tagged with another cache file is handed to AudioCacheUpdater with
                // SET_DOWNLOADED, whether or not the current map also took it. That way the file
                // it was queued for records it too, and the updater's own broadcasts end the
                // foreground start if it is still pending.
                if (!isCurrent) {
                    String srcPath = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");
                    if (audioCacheFilename != null && !audioCacheFilename.isEmpty()
                            && uri != null && !uri.isEmpty()
                            && srcPath != null && !srcPath.isEmpty()) {
                        // the file was downloaded into another file's cache
                        Intent updaterIntent = new Intent("com.example.songs.amardig.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                        if (intent != null) {
                            // All of the downloader's extras are copied, including the AUTOPLAY
                            // ones, before the cache name, KEY and PATH are set explicitly.
                            updaterIntent.putExtras(intent.getExtras());
                        }
                        updaterIntent.putExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
                        updaterIntent.putExtra("com.example.songs.amardig.extra.KEY", uri);
                        updaterIntent.putExtra("com.example.songs.amardig.extra.PATH", srcPath);
                        ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                    }
                }
                return;
            }

            // Example display names: "/x/y/song.mp3" gives "song.mp3"; "C:\a\b.mp3" has no '/', so
            // the backslash search gives "b.mp3"; "song" has no separator and is used whole.
            if ("com.example.songs.amardig.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrent || currentCache.containsItem(uri)) {
                        // only if uri is part of the current cache

                        long progress = intent.getLongExtra("com.example.songs.amardig.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.example.songs.amardig.extra.TOTAL_BYTES", 0);

                        // show download notification
                        String path = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");

                        String displayName = "";
                        if (path != null) {
                            int last_slash_idx = path.lastIndexOf('/');
                            if (last_slash_idx < 0) {
                                last_slash_idx = path.lastIndexOf('\\');
                            }
                            if (last_slash_idx >= 0) {
                                displayName = path.substring(last_slash_idx + 1);
                            } else {
                                displayName = path;
                            }
                        }
                        Notification notification = getNotificationBuilder()
                                .setContentText(displayName)
                                .setProgress((int) total, (int) progress, false)
                                .build();

                        // Same id as the foreground notification, so this replaces it with the
                        // progress view.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
                return;
            }

            // Like DOWNLOADED, the foreground start is ended only when the download was tagged
            // with the current file or is still pending here.
            if ("com.example.songs.amardig.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrent || currentCache.containsItem(uri)) {
                        currentCache.setStatus(uri, CacheItem.Status.CANCELLED);

                        if (isCurrent ||isDownloadPending(uri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(uri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            stopForegroundNotification();
                        }
                    }
                }

                return;
            }

            // A non-empty message is forwarded with the uri; otherwise the generic error goes out.
            // The foreground start is released under the same rule as a cancel.
            if ("com.example.songs.amardig.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrent || currentCache.containsItem(uri)) {
                        currentCache.setStatus(uri, CacheItem.Status.ERROR);
                        String errorMessage = intent.getStringExtra("com.example.songs.amardig.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.example.songs.amardig.extra.ERROR_MESSAGE", errorMessage);
                            errorIntent.putExtra("com.example.songs.amardig.extra.FILE", uri);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else {
                            broadcastError();
                        }

                        if (isCurrent ||isDownloadPending(uri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(uri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            stopForegroundNotification();
                        }
                    }
                }


            }

        } // onReceive
    } // FileDownloaderReceiver

    /**
     * Called to download a file. The file does not need to be ready when the method returns.
     * @param uri the item to be downloaded
     * @return true if the file has been queued for download
     */
    public final boolean startDownload (String uri) {
        // Same as queueDownload with no overwrite, no autoplay and no autoplay intent.
        return queueDownload(uri, false, false, null);
    }

    /**
     * Called to merge a file into the current cache.
     * @param filename the cache file to merge into the current cache
     * */
    public final void  mergeAndDeleteFile (String filename) {
        // The name must be non-null. A name marked not-found, or the current file name, is
        // skipped; otherwise the loader runs with MERGE_AND_DELETE, and the loader receiver does
        // the merge when LOADED arrives.
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences(SHARED_PREFENCES_NAME, MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean(PREFENCE_PREFIX_NOT_FOUND + filename, false);
                }
            }
            if (!notFound) {
                if (!filename.equals(currentFileName)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.example.songs.amardig.extra.FILENAME", filename);
                    intent.putExtra("com.example.songs.amardig.extra.MERGE_AND_DELETE", true);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Only a QUEUED or DOWNLOADING item gets a cancel request; the downloader's CANCELLED
     * broadcast then sets the status and ends the foreground start.
     */
    public final void cancelDownload (String uri) {
        if (currentCache != null && uri != null && uri.length() > 0) {
            CacheItem.Status status = currentCache.getStatus(uri);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                // issue a download cancellation request for this uri
                Intent intent = new Intent("com.example.songs.amardig.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
                intent.putExtra("com.example.songs.amardig.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    /**
     * Called to delete a file previously downloaded.
     * @param uri the item to be removed
     * @return true if the file has been deleted or is pending delete
     */
    public final boolean deleteItem(final String uri) {
        // Returns true whenever the network is available and the item is flagged cached, even if
        // the path is empty or the delete has not finished. It returns false when the network is
        // unavailable or the item is not flagged cached.
        boolean result = false;
        if (currentCache != null) {
            if (uri != null && uri.length() > 0) {
                if (NetworkUtils.isAvailable()) {
                    if (currentCache.isCached(uri)) {
                        final String path = currentCache.getPath(uri);
                        if (path != null && path.length() > 0) {
                            File file = new File(path);
                            if (file.exists()) {
                                // The callback clears the cached flag and sets READY only when the
                                // file was really deleted; on failure the item stays cached and an
                                // error is broadcast.
                                FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                    @Override
                                    public void onDeleted(boolean deleted) {
                                        if (deleted) {
                                            currentCache.setCached(uri, false);
                                            currentCache.setStatus(uri, CacheItem.Status.READY);
                                            broadcastDeleted(uri, path);
                                        } else {
                                            broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
                                        }
                                    }
                                });
                                fileDeleteTask.execute(path);
                            } else {
                                // path does not exist, so clean up
                                currentCache.setCached(uri, false);
                                currentCache.setStatus(uri, CacheItem.Status.READY);
                            }
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This and the following setters change the current map and do nothing when there is none.
     */
    public final void setItemStatus(String uri, CacheItem.Status status) {
        if (currentCache != null) {
            currentCache.setStatus(uri, status);
        }
    }

    /**
     * Pinning is stored as the map's cached flag, the same flag isCached reads and deleteItem
     * clears.
     */
    public final void setItemPinned (String uri, boolean pinned) {
        if (currentCache != null) {
            currentCache.setCached(uri, pinned);
        }
    }

    public final void setItemProgress(String uri, int percent) {
        if (currentCache != null) {
            currentCache.setProgress(uri, percent);
        }
    }

    public final void setItemProgressAndStatus(String uri, int percent, CacheItem.Status status) {
        if (currentCache != null) {
            currentCache.setProgressAndStatus(uri, percent, status);
        }
    }

    /**
     * Results are used only for the save named in savingFileName. Example: a save of "a" starts,
     * then one of "b"; savingFileName is now "b", so a later SAVED for "a" is ignored and
     * lastSaveTime is not moved.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.songs.amardig.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");

                if (filename != null && filename.equals(savingFileName)) {
                    // The time the save was asked for: a change made after that may have missed
                    // the saver's copy, so it still counts as unsaved.
                    lastSaveTime = intent.getLongExtra("com.example.songs.amardig.extra.TIMESTAMP", System.currentTimeMillis());
                    // save is completed
                    Intent saveIntent = new Intent();
                    saveIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.SAVED");
                    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    saveIntent.putExtra("com.example.songs.amardig.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(saveIntent);

                    // Clearing the name lets the next startSaving for the same file go ahead; the
                    // queued load starts only after the save has ended.
                    savingFileName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoading(queuedFileName);
                        queuedFileName = "";
                    }
                }
                return;
            }

            // A cancelled save leaves lastSaveTime unchanged, so its changes still count as
            // unsaved.
            if ("com.example.songs.amardig.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastCancelled(filename);

                    savingFileName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoading(queuedFileName);
                        queuedFileName = "";
                    }
                }
                return;
            }

            // As with a cancel, lastSaveTime is not moved, so a later saveIfChanged tries again.
            if ("com.example.songs.amardig.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastError();

                    savingFileName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoading(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }


        }
    }

    /**
     * A LOADED result either merges another cache file into the current one (MERGE_AND_DELETE) or
     * installs the loaded map for the current file; the other actions only report and clear state.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent){
            final String action = intent.getAction();
            if ("com.example.songs.amardig.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");

                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.example.songs.amardig.extra.MERGE_AND_DELETE", false);
                    // Example: current "a", merge "old" with a map registered under "old": "a"'s
                    // entries are copied into that map, it becomes current under "a", the "old"
                    // file is deleted and marked not-found, and its registry entry is removed.
                    // With nothing registered under "old", nothing changes and no broadcast is
                    // sent.
                    if (mergeAndDelete) {
                        boolean delete = false;

                        if (filename != null && filename.length() > 0) {
                            if (!filename.equals(currentFileName)) {
                                AudioCacheMap cache =  getRegisteredCache(filename);
                                if (cache != null) {
                                    // load the other tracks cache into the current cache
                                    if (cache != null) {
                                        cache.evictionListener = evictionListener;
                                        cache.statusListener = cacheStatusListener;
                                        if (cache != currentCache) {
                                            if (currentCache != null) {
                                                cache.putAll(currentCache);
                                            }
                                        }
                                        currentCache = cache; // switch current cache
                                        // Registered under the current name, so later lookups and
                                        // saves for that name get the merged map.
                                        registerCache(currentFileName, currentCache);
                                    }

                                    // getFileStreamPath resolves the name inside the app's private
                                    // files directory.
                                    File file = getFileStreamPath(filename);
                                    String path = file.getAbsolutePath();
                                    if (file.exists()) {
                                        FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                            @Override
                                            public void onDeleted(boolean deleted) {
                                                // nothing to do once the file is deleted
                                            }
                                        });
                                        fileDeleteTask.execute(path);
                                    }
                                    // The not-found mark keeps mergeAndDeleteFile from asking for
                                    // this file again.
                                    markNotFound(AudioCacheService.this, filename);

                                    if (filename != null && filename.length() > 0) {
                                        if (cacheRegistry != null) {
                                            cacheRegistry.remove(filename);
                                        }
                                    }
                                    delete = true;
                                }
                            }
                        }

                        if (delete) {
                            // The merged entries exist only in memory, so the map is marked
                            // changed for the next saveIfChanged.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                        return;
                    }

                    // A load for a file that is no longer current is ignored here.
                    if (filename.equals(currentFileName)) {
                        // Picks up the map now registered under the name; if that is a different
                        // object, the current map's entries, including items added while the load
                        // ran, are copied into it.
                        switchToCache(filename, true);
                        if (filename.equals(queuedFileName)) {
                            queuedFileName = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        // Cleared last, after the switch, so a new startLoading of the same name
                        // is allowed again.
                        loadingFileName = "";
                        return;
                    }
                }
                return;
            }

            if ("com.example.songs.amardig.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
                // Reported only for the load in flight; results for other names are dropped.
                if (filename != null && filename.equals(loadingFileName)) {
                    broadcastCancelled(filename);
                    loadingFileName = "";
                }
                return;
            }

            if ("com.example.songs.amardig.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.example.songs.amardig.extra.MERGE_AND_DELETE", false);

                // In merge mode the file is marked not-found so it is not requested again, and no
                // error is broadcast.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                    return;
                }

                if (filename != null && filename.equals(AudioCacheService.this.loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
                return;
            }
            if ("com.example.songs.amardig.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.example.songs.amardig.extra.MERGE_AND_DELETE", false);

                // A merge error is dropped without a not-found mark, so mergeAndDeleteFile may
                // request the same file again.
                if (mergeAndDelete) {
                    return;
                }

                if (filename != null && filename.equals(AudioCacheService.this.loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Handles the outcome of a SET_DOWNLOADED request, where KEY holds the uri. Example: queued
     * under "a", then switched to "b", whose map lacks the uri: the downloader receiver leaves it
     * pending, so this SAVED removes it and ends the foreground start.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String uri;

            if ("com.example.songs.amardig.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                uri = intent.getStringExtra("com.example.songs.amardig.extra.KEY");

                if (uri != null && uri.length() > 0) {
                    // get the filename for the destination path
                    String path = intent.getStringExtra("com.example.songs.amardig.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.example.songs.amardig.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.example.songs.amardig.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore at this time
                            }
                        }
                    }
                    // If the downloader receiver already removed the uri, no second stop is made;
                    // only the DOWNLOADED broadcast is sent again.
                    if (isDownloadPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(uri, path);
                        stopForegroundNotification();
                    } else {
                        broadcastDownloaded(uri, path);
                    }
                }
                return;
            }

            // A cancelled or failed update only ends tracking of a uri still pending; no broadcast
            // is sent.
            if ("com.example.songs.amardig.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                uri = intent.getStringExtra("com.example.songs.amardig.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    if (isDownloadPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        stopForegroundNotification();
                    }
                }
                return;
            }

            if ("com.example.songs.amardig.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                uri = intent.getStringExtra("com.example.songs.amardig.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    if (isDownloadPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        stopForegroundNotification();
                    }
                }
            }
        }
    }

    /**
     * On Android O and later, notifications need a channel; this low-importance one is hidden on
     * the lock screen and shows no badge, lights or vibration.
     */
    @Override
    public void onCreate(){
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // A missing map, or the shared EMPTY one, is replaced by a fresh map, which then gets the
        // status listener that could not be attached when the field was initialised.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(DEFAULT_CAPACITY, evictionListener);
        }
        currentCache.statusListener = cacheStatusListener;

        // Each receiver is created and registered only once, guarded by its field being null.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.example.songs.amardig.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.example.songs.amardig.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.example.songs.amardig.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.songs.amardig.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.example.songs.amardig.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.example.songs.amardig.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // The save and load markers are reset when their receivers come up, so no stale
                // name blocks the first request.
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.songs.amardig.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.example.songs.amardig.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.example.songs.amardig.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.example.songs.amardig.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.songs.amardig.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.example.songs.amardig.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.example.songs.amardig.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }

    }

    /**
     * intent and its action must be non-null. With START_NOT_STICKY, the system does not restart a
     * killed service with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();

        // START only brings the service up so that onCreate registers the receivers.
        if (action.equals("com.example.songs.amardig.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.example.songs.amardig.AudioCache.action.SAVE_CACHE")) {
            // An empty or missing FILENAME falls back to the current file. With ONLY_IF_CHANGED,
            // the save runs only when hasUnsavedChanges is true.
            String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
            if ((filename == null || filename.length() == 0)) {
                if (currentFileName != null && currentFileName.length() > 0) {
                    filename = currentFileName;
                }
            }
            boolean onlyIfChanged = intent.getBooleanExtra("com.example.songs.amardig.extra.ONLY_IF_CHANGED", false);
            if (onlyIfChanged) {
                if (hasUnsavedChanges() ) {
                    saveCache(filename);
                }

            } else {
                saveCache(filename);
            }
        } else if (action.equals("com.example.songs.amardig.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
            if ((filename == null || filename.length() == 0)) {
                if (currentFileName != null && currentFileName.length() > 0) {
                    filename = currentFileName;
                }
            }
            // Only starts a load; the loaded map becomes current only if the name equals
            // currentFileName when LOADED arrives.
            startLoading(filename);
        } else if (action.equals("com.example.songs.amardig.AudioCache.action.SET_ITEM")) {
            // not handled
        } else if (action.equals("com.example.songs.amardig.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.example.songs.amardig.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.example.songs.amardig.extra.AUTOPLAY", false);
            PendingIntent pendingIntent = intent.getParcelableExtra("com.example.songs.amardig.extra.AUTOPLAY_INTENT");
            // A missing OVERWRITE or AUTOPLAY extra defaults to false; queueDownload handles a
            // null uri by returning false.
            queueDownload(uri, overwrite, autoplay, pendingIntent);
        } else if (action.equals("com.example.songs.amardig.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
            deleteItem(uri);
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get this instance wrapped in a LocalBinder.
        return new LocalBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the platform call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Receivers are unregistered first, so no worker result reaches the service while it is torn
     * down.
     */
    @Override
    public void onDestroy()  {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Must run before currentCache is set to null, because the save reads the current map and
        // file name.
        saveIfChanged(); // might start a service to perform async save
        if (currentCache != null) {
            // The map may still be held in the static registry, so its listeners are detached to
            // stop it calling back into this destroyed service.
            currentCache.statusListener = null;
            currentCache.evictionListener = null;
        }

        currentCache = null;
        super.onDestroy();
    }

}
