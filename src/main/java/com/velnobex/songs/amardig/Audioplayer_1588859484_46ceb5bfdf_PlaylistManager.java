/*
 * Runs playlist loading, saving and expanding on the IntentService worker thread, one request at a
 * time, driven by action intents. Each step records a PlaylistStatus both in a volatile field and
 * in a private SharedPreferences file, so static helpers such as isLoading can report progress
 * without a service instance. Results go out as local broadcasts that carry the file name,
 * playlist id or status name. The static cachedPlaylist links the steps: a load or expand stores
 * its result there, and expand and save read their input from it, so they need a prior load or
 * setCachedPlaylist. A cancel is taken in onStartCommand rather than in the queue.
 */
package com.velnobex.songs.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * This IntentService does the background work on playlists.
 * Its scope of work is limited to loading/saving/expanding playlists.
 */

public class Audioplayer_1588859484_46ceb5bfdf_PlaylistManager extends IntentService {
    /**
     * Mirrors the last status written by setStatus; the broadcast helpers read it, so setStatus
     * must run before each broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the latest load or save; onStartCommand and onDestroy read it from the
     * main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Kept after an expand ends, so its cancelled state is still seen by the cancel check of a
     * later load in the same instance.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and never cleared, so for the rest of this instance a load reports
     * CANCELLED_LOADING and an expand stops before building.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives the service instance; load and expand results are stored here, and
     * expand and save read their input from it.
     */
    private static Playlist cachedPlaylist;

    public Audioplayer_1588859484_46ceb5bfdf_PlaylistManager() {
        super("Audioplayer_1588859484_46ceb5bfdf_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted; an intent without this extra gets DEFAULT_CACHE_VALIDITY_MILLISECS instead.
     */
    static Intent createLoadIntent(Context context, String filePathAndName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588859484_46ceb5bfdf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filePathAndName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static void setCachedPlaylist(Playlist playlist) {
        cachedPlaylist = playlist;
    }

    static Playlist getCachedPlaylist() {
        return cachedPlaylist;
    }

    /**
     * Reads the persisted status rather than the field, so it works from any component without a
     * service instance.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true for EXPANDING as well as SAVING, so during an expand both isLoading and
     * isSaving report true.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the key has never been written. The preferences name must stay the same
     * as in putStatus, or this reads another file. valueOf throws IllegalArgumentException for a
     * stored name that matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_KEY_MANAGER_STATUS)) {
            String savedStatus = prefs.getString(PREF_KEY_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name());

            status = PlaylistStatus.valueOf(savedStatus);
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here because every broadcast helper uses it from the worker thread.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save also goes through loader, so while status is SAVING the write is left to finish;
        // otherwise setting the mode to CANCELLED stops a pending or running load.
        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isPending() || loader.isRunning())) {
            // Cancel the loading in progress
            loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }

        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so nothing is done and no status is written.
        if (intent == null) return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted first so readers see it during the whole read.
            setStatus(PlaylistStatus.LOADING);

            final String filePathAndName = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_CACHE_VALIDITY_MILLISECS);

            // An empty or missing name is rejected before any loader is made; when the name is
            // null, the error broadcast has no filename extra.
            if (filePathAndName == null || "".equals(filePathAndName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filePathAndName, null);
                return;
            }

            Playlist playlist = loadPlaylist(filePathAndName, maxAgeMillisecs);

            // Check for cancellation
            if (cancelled || (loader != null) && loader.isCancelled()
                    || (expander != null) && expander.isCancelled()) {
                // Cancellation wins even if a playlist came back, so a load cancelled late is
                // reported as cancelled and is not cached.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filePathAndName, null);
            } else if (playlist != null) {
                // Success path: the broadcast helper also stores the playlist in cachedPlaylist.
                broadcastPlaylistLoaded(playlist, filePathAndName);
            } else {
                // Here status holds the reason set in loadPlaylist, such as STALE or NOT_FOUND,
                // and that name goes out in EXTRA_STATUS.
                broadcastPlaylistNotLoaded(filePathAndName);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Resources res = null;
            // Expansion works on the cached playlist, so a load or setCachedPlaylist must come
            // first.
            Playlist expandingPlaylist = cachedPlaylist;

            if (expandingPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Kept so the later error broadcasts can name the playlist.
            String playlistId = expandingPlaylist.id;

            // All four ids must be supplied: a missing one defaults to 0, and
            // Resources.getStringArray throws NotFoundException for an id with no resource.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filePathAndName = intent.getStringExtra(EXTRA_FILENAME);
            // Only an empty name turns saving off here; a null name passes this test and is left
            // to savePlaylist, which rejects it with ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filePathAndName);
            saveAfterExpanding &= intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, expandingPlaylist.id);
                return;
            } else if ((res = getResources()) != null) {
                // The new expander takes the cached id and name and, below, its creator, image,
                // description and category, so only the track list changes.
                expander = new Playlist.PlaylistExpander(expandingPlaylist.id, expandingPlaylist.name);
                if (expander != null) {
                    String[] fileNames = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(trackTypesResId);
                    expander.creator = expandingPlaylist.creator;
                    expander.image = expandingPlaylist.image;
                    expander.description = expandingPlaylist.description;
                    expander.category = expandingPlaylist.category;

                    // The four arrays are passed side by side; how their entries are paired up is
                    // left to addTracks.
                    Playlist expandedPlaylist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                    if (expandedPlaylist != null) {
                        // Replace original
                        playlist = expandedPlaylist;
                    }
                }
            }

            // Check for cancellation again
            if ((expander != null) && expander.isCancelled()) {
                // A cancel that lands during addTracks or build reports CANCELLED_EXPANDING even
                // when a playlist was built.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService is notified before receivers get the expanded broadcast.
                AudioService.onPlaylistExpanded(playlist);


                broadcastPlaylistExpanded(playlist);

                // Saving comes last, so the expanded broadcast goes out even if the save then
                // fails with its own error broadcast.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filePathAndName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filePathAndName = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever is cached; with no cached playlist or no name this ends in
            // ERROR_SAVING.
            savePlaylist(cachedPlaylist, filePathAndName);
        } else if (ACTION_CANCEL.equals(action)) {
            // Handled in onStartCommand
        }
    }

    /**
     * Needs a non-null playlist and a non-empty name; any other input, or an IOException from
     * save, falls through to ERROR_SAVING and an error broadcast with the name. It replaces the
     * loader field, so a cancel arriving now sets this saving loader to CANCELLED.
     */
    private void savePlaylist(Playlist playlist, final String filePathAndName) {
        if (playlist != null
                && filePathAndName != null && !"".equals(filePathAndName)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;

            try {
                loader.save(this, filePathAndName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filePathAndName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePathAndName, null);
    }

    /**
     * Returns null on cancel, failure, a stale or missing file, or an I/O error. The status set
     * here tells these apart, except for cancel.
     */
    private Playlist loadPlaylist(String filePathAndName, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Stored in the field before loading so onStartCommand can cancel it mid-read.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        try {
            // Load the playlist from the saved file
            final long now = System.currentTimeMillis();
            // The time is taken before the read, so the age below leaves out the time the read
            // itself takes.
            loader.load(this, filePathAndName);

            // A cancel returns without setting a status, so LOADING stays in place until the
            // cancel check in onHandleIntent replaces it.
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (loader.isCancelled()
                    || loader.hasFailed()) {
                // Simply ignore
                return null;
            }
            // Example: with the default max age of one day (86,400,000 ms), a file stamped 25
            // hours before now has age 90,000,000 and is STALE; a timestamp later than now gives a
            // negative age, also STALE.
            final long ageOfSavedFile = now - loader.timestamp;

            // Obey maxAge
            if (maxAgeMillisecs > 0
                    && (ageOfSavedFile < 0
                    || ageOfSavedFile > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            playlist = loader.getPlaylist(this);

            // FRESH is set only after the file has passed the age check.
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(playlist);

        } catch (FileNotFoundException e) {
            // A missing file gets its own status, separate from ERROR_LOADING, so receivers can
            // tell the two apart.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * The cache is set before sending, so a receiver calling getCachedPlaylist on this broadcast
     * gets the new playlist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, final String filePathAndName) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(PLAYLIST_LOADED_ACTION);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Keep it in cache for later use
        cachedPlaylist = playlist;

        loadedIntent.putExtra(EXTRA_FILENAME, filePathAndName);
        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(loadedIntent);
    }

    private void broadcastPlaylistSaved(String filePathAndName) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(PLAYLIST_SAVED_ACTION);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        savedIntent.putExtra(EXTRA_FILENAME, filePathAndName);
        broadcastManager.sendBroadcast(savedIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent expandedIntent = new Intent();
        expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Keep it in cache for later use
        cachedPlaylist = playlist;

        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(expandedIntent);
    }

    private void broadcastPlaylistNotLoaded(final String filePathAndName) {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filePathAndName);
        broadcastManager.sendBroadcast(notLoadedIntent);
    }

    /**
     * EXTRA_STATUS carries the current status, so callers set the error status first; the file
     * name and playlist id are added only when non-null.
     */
    private void broadcastError(final String filePathAndName, final String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ERROR_ACTION);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filePathAndName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filePathAndName);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Updates the field and the preferences together, so code in this instance and readStatus
     * report the same status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(PREF_KEY_MANAGER_STATUS, newStatus);
    }

    /**
     * The preferences file name followed by a dot.
     */
    public static String getPrefix() {
        return "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.";
    }

    /**
     * commit writes synchronously on the worker thread, so the status is stored before the next
     * step broadcasts.
     */
    private void putStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(
                "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a cancel
     * reaches the job already running in onHandleIntent instead of waiting behind it. stopSelf
     * then leads to onDestroy; the cancel intent is still passed to super and queued, where
     * onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // Cancel the loading in progress
                    loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Key under which setStatus and readStatus keep the status name.
     */
    static public final String PREF_KEY_MANAGER_STATUS = "STATUS";

    /**
     * Intent actions read by onHandleIntent; CANCEL is acted on in onStartCommand.
     */
    static public final String ACTION_LOAD = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.action.LOAD";
    static public final String ACTION_SAVE = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.action.SAVE";
    static public final String ACTION_EXPAND = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.action.EXPAND";
    static public final String ACTION_CANCEL = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions sent by the broadcast helpers; NOT_LOADED and ERROR also carry
     * EXTRA_STATUS.
     */
    static public final String PLAYLIST_LOADED_ACTION = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static public final String PLAYLIST_NOT_LOADED_ACTION = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static public final String PLAYLIST_SAVED_ACTION = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static public final String PLAYLIST_EXPANDED_ACTION = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static public final String ERROR_ACTION = "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.broadcast.ERROR";


    /**
     * Extra keys; the four resource-id extras and the save flag are read only by the expand path.
     */
    static public final String EXTRA_FILENAME = "com.sampledev.songs.amardig.PlaylistManager.extra.FILENAME";
    static public final String EXTRA_STATUS = "com.sampledev.songs.amardig.PlaylistManager.extra.STATUS";
    static public final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static public final String EXTRA_FILES_RES_ID = "com.sampledev.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
    static public final String EXTRA_TITLES_RES_ID = "com.sampledev.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
    static public final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static public final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static public final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static public final String EXTRA_PLAYLIST_ID = "com.sampledev.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";

    // One day
    static public final long DEFAULT_CACHE_VALIDITY_MILLISECS = DateUtils.DAY_IN_MILLIS;
}
