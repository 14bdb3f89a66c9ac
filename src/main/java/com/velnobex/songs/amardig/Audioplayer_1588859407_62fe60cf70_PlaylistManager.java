/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one request at a time,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the action.
 * Loading runs through loadPlaylist and a PlaylistLoader, expanding feeds string-array resources
 * into a PlaylistExpander built over the current playlist, and saving writes a playlist through a
 * loader. The result lives in a static field that outlives the service instance. Each status
 * change goes through setStatus, which keeps it in a field and in private SharedPreferences so
 * static helpers can query it. Cancel intents are handled in onStartCommand on the main thread,
 * which sets flags that the worker checks after its work.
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

public class Audioplayer_1588859407_62fe60cf70_PlaylistManager extends IntentService {

    /**
     * ACTION_* name requests handled by onHandleIntent, BROADCAST_* name the local broadcasts sent
     * back, EXTRA_* are intent keys, PREFS names the SharedPreferences file (and forms
     * getActionPrefix) and PREF_STATUS is the key holding the status name.
     */
    public static final String
        ACTION_LOAD = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.action.LOAD",
        ACTION_SAVE = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.action.SAVE",
        ACTION_EXPAND = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.action.EXPAND",
        ACTION_CANCEL = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.action.CANCEL",

        BROADCAST_PLAYLIST_LOADED = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.broadcast.PLAYLIST_LOADED",
        BROADCAST_PLAYLIST_EXPANDED = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
        BROADCAST_PLAYLIST_NOT_LOADED = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
        BROADCAST_PLAYLIST_SAVED = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.broadcast.PLAYLIST_SAVED",
        BROADCAST_ERROR = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager.broadcast.ERROR",

        EXTRA_FILENAME = "com.velnobex.songs.amardig.PlaylistManager.extra.FILENAME",
        EXTRA_FILES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.FILES_RES_ID",
        EXTRA_TITLES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.TITLES_RES_ID",
        EXTRA_DESCRIPTIONS_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        EXTRA_PLAYLIST_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.PLAYLIST_ID",
        EXTRA_SAVE_AFTER_EXPANDING = "com.velnobex.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        EXTRA_STATUS = "com.velnobex.songs.amardig.PlaylistManager.extra.STATUS",
        EXTRA_MAX_AGE_MILLISECS = "com.velnobex.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS",
        PREFS = "com.velnobex.songs.amardig.Audioplayer_1588859407_62fe60cf70.PlaylistManager",
        PREF_STATUS = "STATUS";


    /**
     * Static, so the last loaded or expanded playlist survives after the service stops itself
     * between requests; it is written by load, expand and setCurrentPlaylist, and read by expand,
     * save and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * These fields are written on the worker thread but read and changed from onStartCommand and
     * onDestroy on the main thread, hence volatile; loader is replaced by every load and every
     * save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only in onStartCommand; each new service instance starts with it false.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, used when a load intent carries no max-age extra.
     */
    private static final long DEF_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24; // 1 day



    public Audioplayer_1588859407_62fe60cf70_PlaylistManager() {
        // The name passed to the superclass names the worker thread.
        super("Audioplayer_1588859407_62fe60cf70_PlaylistManager");
    }

    static Intent buildLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588859407_62fe60cf70_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // tell the manager to always re-load from the file storage
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Check if the command is to cancel the operation
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf(); // This will go through onDestroy
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Cancel in progress loading
        // (saving is not cancelled)
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }

        // Cancel expanding
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            // Do nothing
            return;
        }
        final String action = intent.getAction();

        // Load playlist file
        if (ACTION_LOAD.equals(action)) {

            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(Audioplayer_1588859407_62fe60cf70_PlaylistManager.EXTRA_FILENAME);
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEF_MAX_AGE_MILLISECS);

            // A null or empty name fails at once; the error broadcast then carries only the
            // ERROR_LOADING status, with a filename extra only when the name is non-null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist list = loadPlaylist(filename, maxAgeMillis);

            // check if operation is cancelled
            if (cancelled ||
                (loader != null && loader.isCancelled()) ||
                (expander != null && expander.isCancelled())) {
                // This is reached on a cancel, or when an expander from an earlier request was
                // cancelled. Any list already built is dropped.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // only if the saved playlist is still fresh or has been loaded
            if (list != null) {
                final Playlist loadedPlaylist = list;
                if (loadedPlaylist != null) {
                    final Intent bIntent = new Intent();
                    bIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is set before the broadcast goes out, so receivers can call
                    // getCurrentPlaylist and find the new list.
                    currentPlaylist = loadedPlaylist;
                    bIntent.putExtra(EXTRA_FILENAME, filename);
                    bIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcaster.sendBroadcast(bIntent);
                }
            } else {
                // The playlist is too old or the file couldn't be found
                final Intent bIntent = new Intent();
                bIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                bIntent.putExtra(EXTRA_STATUS, status.name());
                bIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(bIntent);
            }
        }

        // Expand in-memory playlist
        else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Expanding works on the in-memory playlist, so a successful load or
            // setCurrentPlaylist must come first.
            final Playlist pLoaded = currentPlaylist;
            if (pLoaded == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String pId = pLoaded.id;
            // All four resource ids must be supplied, because each is passed straight to
            // getStringArray and 0 is not a valid resource id.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // "".equals(null) is false, so a null filename with the save flag still yields true.
            // savePlaylist then rejects the null name and reports ERROR_SAVING.
            final boolean saveAfterExpanding =
                    !("".equals(filename)) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = null;

            if(cancelled) {
                // The task was cancelled just right before starting it
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pLoaded.id);
                return;
            } else if (pLoaded != null) {
                final Resources r = getResources();
                if (r != null) {
                    // The expander is stored in the field before the build so a cancel can stop it
                    // midway; it inherits folder, prefix, suffix and extension from the loaded
                    // playlist.
                    expander = new Playlist.PlaylistExpander(pLoaded.id, pLoaded.name);
                    if (expander != null) {
                        String[] files = r.getStringArray(filesResId);
                        String[] titles = r.getStringArray(titlesResId);
                        String[] descrs = r.getStringArray(descrsResId);
                        String[] types = r.getStringArray(trackTypesResId);
                        expander.folder = pLoaded.folder;
                        expander.prefix = pLoaded.prefix;
                        expander.suffix = pLoaded.suffix;
                        expander.extension = pLoaded.extension;
                        expandedPlaylist = expander.addTracks(files, titles, descrs, types).build();
                    }
                }
            }

            // check if operation is cancelled
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pId);
                return;
            }


            // only if the playlist has been expanded
            if (expandedPlaylist != null) {

                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the expanded list before currentPlaylist is replaced and
                // before the broadcast is sent.
                onExpandedPlaylist(expandedPlaylist);

                if (expandedPlaylist != null) {
                    final Intent bIntent = new Intent();
                    bIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    bIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcaster.sendBroadcast(bIntent);
                }
                if (saveAfterExpanding) {
                    // Saving moves the status on from EXPANDED to SAVING and then SAVED or
                    // ERROR_SAVING, with its own broadcast.
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, pId);
            }
        }

        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever currentPlaylist holds; when none is set, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        }
    }

    /**
     * Returns a playlist only if the file loaded without failure, is non-empty, was not cancelled
     * and is young enough. Example: with the default max age of 86,400,000 and a timestamp two
     * days before t0, age is 172,800,000, so the status becomes STALE and null is returned. A
     * timestamp later than t0 gives a negative age and is also STALE. When the loader is empty or
     * cancelled, no branch here sets a status, so it stays LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist list = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        try {
            // t0 is taken before the file is read, so the time spent loading does not add to the
            // age.
            final long t0 = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.hasFailed()) {
                if (!loader.isEmpty() && !loader.isCancelled()) {
                    final long age = t0 - loader.timestamp;
                    if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        // Set status
                        setStatus(PlaylistStatus.STALE);
                        // do nothing, the old saved playlist is too old
                    }
                    else {
                        // Load playlist
                        list = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Save playlist for background process
                        AudioService.onPlaylistLoaded(list);
                    }
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return list;
    }

    /**
     * Reads the persisted status rather than the instance field, so other components can query it
     * without a service instance. It gives UNKNOWN when nothing has been stored; stored values are
     * enum names written by saveStatus.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            final String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Action prefix
     */
    public static String getActionPrefix() {
        // PREFS followed by a dot.
        return PREFS + ".";
    }

    /**
     * Set the currently loaded playlist
     */
    static void setCurrentPlaylist(final Playlist p){
        // Lets other code supply the playlist that later expand and save requests work on.
        currentPlaylist = p;
    }

    /**
     * Save the current playlist copy in the memory
     * to the given filename
     */
    private void savePlaylist(final Playlist list, final String filename) {

        if (list == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Broadcasts PLAYLIST_SAVED with the filename on success; an IOException turns into
        // ERROR_SAVING and an error broadcast.
        loader = new Playlist.PlaylistLoader(list);
        if (loader == null)
            return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            final Intent bIntent = new Intent();
            bIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
            bIntent.putExtra(EXTRA_FILENAME, filename);
            broadcaster.sendBroadcast(bIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void onExpandedPlaylist(final Playlist list) {
        // Hand the expanded playlist over to the background service

        AudioService.onPlaylistExpanded(list);
    }

    /**
     * The field is updated first, then persisted. commit writes synchronously, so a readStatus
     * call right after sees the new value.
     */
    private void setStatus(final PlaylistStatus status){
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Carries the current status name, which is why every caller sets the status before calling.
     * Filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent bIntent = new Intent();
        bIntent.setAction(BROADCAST_ERROR);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(bIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Return true if the process is expanding
     * a playlist in the background
     */
    static boolean isExpanding(final ContextWrapper context) {
        // Based on the persisted status, so a value left by an earlier run still counts.
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if the process is busy loading
     * or expanding a playlist in the background
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading as well as LOADING itself.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if the process is busy saving
     * or expanding a playlist in the background
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts here too, alongside SAVING.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
