/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one queued
 * intent at a time. Each outcome is reported twice: as a status persisted in private
 * SharedPreferences and as a local broadcast. LOAD reads a stored playlist through a loader and
 * can reject a copy older than the requested age. EXPAND rebuilds the current playlist from four
 * string-array resources and may then save it, while SAVE writes the current playlist to a file.
 * The loaded or expanded playlist is kept in a static field that the static helpers share, and a
 * CANCEL intent is intercepted on the main thread to flag the worker's loader and expander.
 */
package com.velnobex.songs.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588859230_eba7e0f98c_PlaylistManager extends IntentService
{
    /**
     * Obtained in onCreate; every broadcast goes through it, so no send may happen before onCreate
     * has run.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last value passed to setStatus; volatile because onDestroy reads it on the main
     * thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save and kept afterwards, so onStartCommand and onDestroy can mark
     * the current operation as cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist; a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared in this class.
     */
    private volatile boolean cancelled;

    /**
     * The max age is fixed at 0, which makes loadPlaylist skip the age check, so any saved copy is
     * accepted however old; a LOAD intent without this extra would default to one day instead.
     */
    static Intent createLoadIntent(final Context context, final String filename)
    {
        final Intent intent = new Intent("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.action.LOAD", null, context, Audioplayer_1588859230_eba7e0f98c_PlaylistManager.class);
        intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null on cancel, failed read, stale copy, missing file or IO error. The status is set
     * for every case except cancel, which leaves the caller's LOADING.
     */
    private Playlist loadPlaylist(final String file, final long maxAgeMillis) {
        Playlist playlist = null;
        this.storage = new Playlist.PlaylistLoader();
        if (this.storage == null) {
            return playlist;
        }
        try {
            // Taken before the read so that time spent loading does not count toward the copy's
            // age.
            final long currentTimeMillis = System.currentTimeMillis();
            this.storage.load(this, file);
            if (this.storage.hasFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (this.storage.isCancelled() || this.storage.hasFailed()) {
                return playlist;
            }
            // A saved copy older than the allowed age is not used
            final long age = currentTimeMillis - this.storage.timestamp;
            // Example: with maxAgeMillis of one day (86,400,000) and a copy stamped 90,000,000 ms
            // before now, age exceeds the limit and the result is STALE. A negative age, meaning a
            // timestamp after now, is also STALE, and a maxAgeMillis of 0 or less skips both
            // tests.
            if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                this.setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = this.storage.getPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            // AudioService is told of the load before onHandleIntent checks for cancellation and
            // broadcasts PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(playlist);
        }
        catch (FileNotFoundException ex) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
        return playlist;
    }

    /**
     * Reads what saveStatus stored, so callers see the last state even when no service instance is
     * running; UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Matches the leading part of the action and broadcast names used throughout this class.
     */
    public static String getActionPrefix() {
        return "com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1588859230_eba7e0f98c_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    public Audioplayer_1588859230_eba7e0f98c_PlaylistManager() {
        // The name is given to the worker thread that IntentService creates.
        super("Audioplayer_1588859230_eba7e0f98c_PlaylistManager");
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an error
     * broadcast with no playlist id. On success the status goes SAVING then SAVED, and
     * PLAYLIST_SAVED carries the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        // SAVING is set before the write because onDestroy skips cancelling the loader while the
        // status is SAVING, letting the write run to its end.
        this.setStatus(PlaylistStatus.SAVING);
        this.storage = new Playlist.PlaylistLoader(playlist);
        if (this.storage == null) {
            return;
        }
        try {
            this.storage.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Every change is written through to preferences so readStatus and the static is... queries
     * see it from any context.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", this.status);
    }
    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously on the worker thread, so the stored value is in
                // place before the matching broadcast goes out.
                edit.commit();
            }
        }
    }

    /**
     * The current status goes into every error broadcast so receivers can tell a cancel from a
     * failure; filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1588859230_eba7e0f98c_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads preferences once and tests that single value against both states.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.storage != null && (this.storage.isLoading() || this.storage.isSaving())) {
            this.storage.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is stored before the filename check, so readers see the request as in
            // progress even when it fails at once.
            this.setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");
            // Falls back to one day only when the extra is absent; intents from createLoadIntent
            // always carry 0.
            final long maxAgeMillis = intent.getLongExtra("com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
            // Checked after loadPlaylist returns, so a cancel that arrives midway reports
            // CANCELLED_LOADING over whatever status the load left. The expander test also catches
            // an expander cancelled during an earlier EXPAND that is still held by this instance.
            if (this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast is sent so receivers that call
                    // getCurrentPlaylist see the new playlist.
                    Audioplayer_1588859230_eba7e0f98c_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
                    broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                }
                return;
            }
            // Reached when loadPlaylist returned null without any cancel flag set.
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
            broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.STATUS", this.status.name());
            broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
            this.broadcastManager.sendBroadcast(broadcastIntent);
            return;
        }
        else {
            if ("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored first, so isExpanding and the other static checks report it
                // during the build.
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = Audioplayer_1588859230_eba7e0f98c_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                final String playlistId = currentPlaylist.id;
                // Each id defaults to 0, and Resources.getStringArray throws
                // Resources.NotFoundException for an id it cannot find, so senders must supply all
                // four.
                final int filesResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");
                // Saving needs the flag and a filename that is not empty. A null filename passes
                // this test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.example.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expanded = null;
                // A cancel already recorded skips the build and reports CANCELLED_EXPANDING with
                // the current playlist id.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, currentPlaylist.id);
                    return;
                }
                else if (currentPlaylist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // The expander starts from the current playlist's id and name and copies
                        // its artist, image, description and genre. The four arrays then supply
                        // the tracks, so the expanded playlist keeps that metadata.
                        this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if (this.expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            final Playlist.PlaylistExpander expander = this.expander;
                            expander.artist = currentPlaylist.artist;
                            expander.image = currentPlaylist.image;
                            expander.description = currentPlaylist.description;
                            expander.genre = currentPlaylist.genre;
                            expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during the build wins over any result the build produced.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null) {
                    // The status and AudioService learn of the expansion before the broadcast and
                    // before any save.
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);

                    if (expanded != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1588859230_eba7e0f98c_PlaylistManager.currentPlaylist = expanded;
                        broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Runs after the broadcast, so with saving on, the status ends at SAVED or
                    // ERROR_SAVING rather than EXPANDED.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expanded, filename);
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            else if ("com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist stores SAVING again itself, and it stores ERROR_SAVING if there is
                // no current playlist or filename.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1588859230_eba7e0f98c_PlaylistManager.currentPlaylist, intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME"));
                return;
            }
            // Cancel requests are handled in onStartCommand
            "com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.action.CANCEL".equals(action);
            // CANCEL and any unknown action return here without changing the status or sending a
            // broadcast.
            return;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && "com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.storage != null) {
                this.storage.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
