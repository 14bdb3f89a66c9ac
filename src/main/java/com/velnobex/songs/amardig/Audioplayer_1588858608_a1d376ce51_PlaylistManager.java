/*
 * An IntentService that loads, expands and saves playlists, one request at a time on its worker
 * thread, picking the work by the intent's action string. Each step records a PlaylistStatus both
 * in a volatile field and in private SharedPreferences, so the static query helpers can report
 * progress to other components without a service instance. Results go out as local broadcasts. The
 * loaded or expanded playlist is kept in a static field that the expand and save actions read, so
 * a load (or setCurrentPlaylist) has to come before either of them. A cancel intent is caught in
 * onStartCommand on the main thread, where it flags the active loader and expander and stops the
 * service; the worker checks those flags after each step.
 */
package com.velnobex.songs.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists.
 */
public class Audioplayer_1588858608_a1d376ce51_PlaylistManager extends IntentService {
    
    /**
     * Mirrors the last setStatus call; volatile because onDestroy reads it on the main thread
     * while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on every load and save, and the expander on every expand, so the cancel path in
     * onStartCommand and onDestroy can reach whatever the worker is currently running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by the cancel action and never cleared, so every later load or expand handled by
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    
    private static final String KEY_STATUS = "STATUS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits an int; used as the max age when a load
     * intent carries no EXTRA_MAX_AGE_MILLISECS.
     */
    private static final int PLAYLIST_EXPIRY_MILLISECS = 24 * 60 * 60 * 1000;
    private static final String prefix = "com.velnobex.songs.amardig.";
    /**
     * Doubles as the preferences file name and as the base of every action and broadcast name,
     * e.g. ACTION_LOAD ends in "PlaylistManager.action.LOAD".
     */
    private static final String PREFERENCES_NAME = prefix + "Audioplayer_1588858608_a1d376ce51.PlaylistManager";
    private static final String ACTION_PREFIX = PREFERENCES_NAME + ".";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /* package */ static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /* package */ static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /* package */ static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_MAX_AGE_MILLISECS = prefix + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = prefix + "PlaylistManager.extra.FILENAME";
    /* package */ static final String EXTRA_PLAYLIST_ID = prefix + "PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = prefix + "PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = prefix + "PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = prefix + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID = prefix + "PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = prefix + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = prefix + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static so it outlives this IntentService instance, which stops once its queue is empty;
     * load, expand and setCurrentPlaylist write it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588858608_a1d376ce51_PlaylistManager() {
        super("Audioplayer_1588858608_a1d376ce51_PlaylistManager");
    }

    /* package */ static Intent createLoadIntent(final Context context, final String filePath) {
        // The intent names this class explicitly, so only this service handles it; a max age of 0
        // turns off the expiry check in loadPlaylist, so the file loads whatever its timestamp.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588858608_a1d376ce51_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filePath);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, not the instance field, so it works from any ContextWrapper; the
     * value stays at the last status written even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN until a status has been stored; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus getStoredStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            String statusString = preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /* package */ static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1588858608_a1d376ce51_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /* package */ static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist, or null with the status set to STALE, NOT_FOUND or ERROR_LOADING; a
     * cancelled loader returns null and leaves the status at LOADING for the caller to resolve.
     */
    private Playlist loadPlaylist(final String filePath,
                                      final long expiryMillisecs) {
        
        Playlist playlist = null;
        
        // Stored in the field before load starts so a cancel arriving on the main thread can set
        // this loader's mode while it runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Sampled before the load, so the age is measured from when the request began.
                long loadTimeMillisecs = System.currentTimeMillis();
                loader.load(this, filePath);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with expiry 86,400,000 and a file timestamp 90,000,000 ms before
                    // loadTimeMillisecs, the age 90,000,000 exceeds the expiry, so the status
                    // becomes STALE and null is returned.
                    long playlistAgeMillisecs = loadTimeMillisecs - loader.timestamp;
                    // Skip the playlist if it is older than the expiry or its
                    // timestamp is inconsistent and appears to be set in the
                    // future.
                    if (expiryMillisecs > 0) {
                        if (playlistAgeMillisecs < 0 || playlistAgeMillisecs > expiryMillisecs) {
                            // The playlist is older than the expiry.
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    
                    // AudioService is told before onHandleIntent stores currentPlaylist and sends
                    // BROADCAST_PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch
 (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Success sets SAVED, broadcasts the path and returns early; a null playlist, a null or empty
     * path, or an IOException all fall through to ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filePath) {
        if (playlist != null && filePath != null && !"".equals(filePath)) {
            setStatus(PlaylistStatus.SAVING);
            // Wraps the playlist in a fresh loader held in the shared field, so the cancel and
            // onDestroy checks act on this save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filePath);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filePath);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePath, null);
    }

    /**
     * Updates the field and the preferences together; commit writes synchronously, so a
     * getStoredStatus call made right afterwards sees the new value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatusPref(KEY_STATUS, status);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private void broadcastPlaylistSaved(final String filePath) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filePath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Runs on the calling thread, which is the worker for every path here; commit's boolean result
     * is ignored.
     */
    private void putStatusPref(final String key, final PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries the current status, so callers call setStatus first and receivers learn
     * the reason; null path or id extras are simply omitted.
     */
    private void broadcastError(String filePath, String currentPlaylistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filePath != null) {
            intent.putExtra(EXTRA_FILENAME, filePath);
        }
        if (currentPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, and every broadcast helper depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the loader before destroying but not during a save; the
        // expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * IntentService starts a worker thread and invokes this method.
     *
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Each branch sets an in-progress status first, so the persisted status reflects queued
        // work as soon as the worker reaches it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                // Example: createLoadIntent puts 0, which disables expiry; an intent without the
                // extra falls back to the 24-hour limit.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_EXPIRY_MILLISECS);
                // A missing or empty path fails before any loader is created, with ERROR_LOADING
                // and an error broadcast.
                if (filePath == null || "".equals(filePath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                    return;
                }
                // Cancellation is checked before the null test, so a cancelled load reports
                // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
                final Playlist playlist = loadPlaylist(filePath, maxAgeMillisecs);
                
                /* We need to check if task is canceled or not. */
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filePath, null);
                    return;
                }
                
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so receivers that call getCurrentPlaylist
                        // get the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filePath);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Tells receivers why nothing loaded; the status is STALE, NOT_FOUND,
                    // ERROR_LOADING or LOADING, as left by loadPlaylist.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filePath);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion builds a new playlist from the current playlist's metadata plus four
                // string-array resources whose ids come in extras; without a current playlist it
                // fails with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                String currentPlaylistId = null;
                Playlist playlist = null;
                Playlist currentPlaylist = getCurrentPlaylist();
                
                if (currentPlaylist != null) {
                    
                    currentPlaylistId = currentPlaylist.id;
                    
                    // A missing extra leaves the id at 0, which is not a valid resource id for
                    // getStringArray.
                    final int filesResourceId = intent
                            .getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent
                            .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int detailsResourceId = intent
                            .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent
                            .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filePath = intent
                            .getStringExtra(EXTRA_FILENAME);
                    // A save needs both the flag and a path; a null path passes this test, because
                    // "".equals(null) is false, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filePath)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resources are read, so a cancel flagged earlier skips the
                    // expansion work.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        currentPlaylistId = currentPlaylist.id;
                        broadcastError(null, currentPlaylistId);
                        return;
                    }

                    else if (currentPlaylist != null) {

                        // Expand the playlist from the string array resources.
                        final Resources resources = getResources();
                        if (resources != null) {

                            // Held in the field so onStartCommand can cancel it while addTracks
                            // and build run.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.name);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResourceId);
                                final String[] titles = resources.getStringArray(titlesResourceId);
                                final String[] descriptions = resources.getStringArray(detailsResourceId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                // Copies the metadata so the expanded playlist keeps the type,
                                // language, version and description; the id and name go through
                                // the constructor.
                                expander.type = currentPlaylist.type;
                                expander.language = currentPlaylist.language;
                                expander.version = currentPlaylist.version;
                                expander.description = currentPlaylist.description;

                                playlist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander wins even if build still returned a playlist, so
                    // nothing is stored or saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        return;
                    }

                    else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is told before the static playlist is replaced and the
                        // broadcast is sent.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Qualified with the class name because the local currentPlaylist
                            // shadows the static field.
                            Audioplayer_1588858608_a1d376ce51_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Saving runs on the same worker pass after the EXPANDED broadcast, so the
                        // status moves on to SAVING and then SAVED or ERROR_SAVING, and receivers
                        // get a second broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filePath);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // No current playlist exists, so the error broadcast carries neither a path
                    // nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, savePlaylist reports ERROR_SAVING and the error
                // broadcast carries the requested path.
                savePlaylist(getCurrentPlaylist(), filePath);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect at once instead of waiting behind queued work.
     */
    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        // Cancel any task in execution and stop the service.
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1588858608_a1d376ce51_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // The flag and the loader mode are set directly; the worker sees them through the
                // volatile fields when it next checks after a step.
                cancelled = true;
                if (loader != null) {
                    loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass queues every intent, a cancel included, for onHandleIntent, where the
        // cancel branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
