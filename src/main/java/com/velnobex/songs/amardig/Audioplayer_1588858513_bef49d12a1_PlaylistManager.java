/*
 * Runs playlist loading, expanding and saving as queued requests on one background worker thread,
 * and reports each outcome through local broadcasts. Load, expand and save intents reach
 * onHandleIntent, which calls loadPlaylist or savePlaylist and then one of the broadcast helpers.
 * A cancel intent is caught earlier in onStartCommand so it can stop the running loader or
 * expander. Every phase change goes through setStatus, which keeps an in-memory copy and a
 * persisted copy that the static readStatus helpers read. The static currentPlaylist is the input
 * for expand and save, and it is replaced whenever a load or expand succeeds.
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

public class Audioplayer_1588858513_bef49d12a1_PlaylistManager extends IntentService {
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Shared by all instances and the static helpers, so it outlives any one service instance
     * within the process.
     */
    private static Playlist currentPlaylist;
    /**
     * Ends with a dot so action and broadcast names can be appended to it; the preferences file
     * name is this prefix without that dot.
     */
    private static final String PREFIX = "com.velnobex.songs.amardig.Audioplayer_1588858513_bef49d12a1.PlaylistManager.";
	private static final String
		ACTION_LOAD = PREFIX + "action.LOAD",
		ACTION_EXPAND = PREFIX + "action.EXPAND",
		ACTION_SAVE = PREFIX + "action.SAVE",
		ACTION_CANCEL = PREFIX + "action.CANCEL",
		PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED",
		PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
		PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED",
		PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED",
		BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String
		EXTRA_FILENAME = "com.velnobex.songs.amardig.PlaylistManager.extra.FILENAME",
		EXTRA_PLAYLIST_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.PLAYLIST_ID",
		EXTRA_FILES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		EXTRA_MAX_AGE_MILLISECS = "com.velnobex.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_SAVE_AFTER_EXPANDING = "com.velnobex.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		EXTRA_STATUS = "com.velnobex.songs.amardig.PlaylistManager.extra.STATUS",
		STATUS = "STATUS";
	/**
	 * In-memory copy of the last status passed to setStatus; onDestroy reads it, and the error and
	 * not-loaded broadcasts copy it into their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Reads the persisted status rather than the instance field, so callers need no reference to
	 * the running service. Returns UNKNOWN when nothing has been stored; stored values come from
	 * name(), so valueOf maps them back to the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must match the file name in saveStatusPref, or readers would never see the statuses that
		// get written.
		SharedPreferences p = c.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);
		if(p != null && p.contains(STATUS))
			status = PlaylistStatus.valueOf(p.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	/**
	 * Counts EXPANDING as loading; isSaving does the same, so during an expand both return true.
	 */
	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus s = Audioplayer_1588858513_bef49d12a1_PlaylistManager.readStatus(c);
		return s == PlaylistStatus.LOADING
			|| s == PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(ContextWrapper c) {
		return Audioplayer_1588858513_bef49d12a1_PlaylistManager.readStatus(c) == PlaylistStatus.EXPANDING;
	}
	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus s = Audioplayer_1588858513_bef49d12a1_PlaylistManager.readStatus(c);
		return s == PlaylistStatus.SAVING
			|| s == PlaylistStatus.EXPANDING;
	}
    public Audioplayer_1588858513_bef49d12a1_PlaylistManager() { super(Audioplayer_1588858513_bef49d12a1_PlaylistManager.class.getSimpleName()); }
    public static String getPrefix() { return PREFIX; }
    /**
     * Set only by a cancel intent and never cleared, so every later load or expand handled by this
     * instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save and is read from the main thread in
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Kept after an expand finishes, so later requests in the same instance still see it in their
     * cancel checks.
     */
    private volatile Playlist.PlaylistExpander expander;
    @Override
    public void onCreate() {
    	super.onCreate();
    	broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // A running save is left to finish; only a load in progress is marked cancelled when the
        // service is torn down.
        if(status != PlaylistStatus.SAVING
        && loader != null
        && (loader.isPending() || loader.isRunning())
        ) {
        	loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }
        if(expander != null
        && (expander.isPending() || expander.isRunning())
        ) {
        	expander.cancel();
        }
        super.onDestroy();
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect at once
		// instead of waiting behind the request the worker is handling.
		if(intent != null
		&& ACTION_CANCEL.equals(intent.getAction())
		) {
			cancelled = true;
	        if(loader != null)
	        	loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
	        if(expander != null)
	        	expander.cancel();
			stopSelf();
		}
		// The cancel intent is still queued, but onHandleIntent matches none of its branches and
		// ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null)
        	return;
        final String action = intent.getAction();
        if(ACTION_LOAD.equals(action)) {
        	setStatus(PlaylistStatus.LOADING);
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// Defaults to one day when the extra is absent; createLoadIntent always passes 0
        	// instead.
        	final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        	// An empty or missing name fails right away, before any loader is created.
        	if(filename == null || "".equals(filename)) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
        		return;
        	}
        	final Playlist playlist = loadPlaylist(filename, maxAge);
        	// loadPlaylist returns null for cancellation as well as for failure, so cancellation
        	// is checked first to pick the right status.
        	if(cancelled
            || (loader != null && loader.isCancelled())
            || (expander != null && expander.isCancelled())
            ) {
        		setStatus(PlaylistStatus.CANCELLED_LOADING);
        		broadcastError(filename, null);
        	} else if(playlist != null) {
        		broadcastPlaylistLoaded(playlist, filename);
        	} else {
        		// Whatever status loadPlaylist left, such as STALE or NOT_FOUND, travels in this
        		// broadcast's STATUS extra.
        		broadcastPlaylistNotLoaded(filename);
        	}
        } else if(ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
        	// The source playlist comes from the static field; nothing in the intent names it.
        	Playlist inputPlaylist = currentPlaylist;
        	if(inputPlaylist == null) {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        	}
        	String currentPlaylistId = inputPlaylist.id;
        	Playlist newPlaylist = null;
        	// Each id names a string array resource, and each defaults to 0 when its extra is
        	// absent.
        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// A null filename passes this test, and savePlaylist then reports ERROR_SAVING.
        	boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        	if(cancelled) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, inputPlaylist.id);
        		return;
        	} else if(inputPlaylist != null) {
        		Resources res = getResources();
        		if(res != null) {
            		// Storing the expander in the field before building lets onStartCommand cancel
            		// this build from the main thread.
            		expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
            		if(expander != null) {
            			String[] files = res.getStringArray(filesResId);
            			String[] titles = res.getStringArray(titlesResId);
            			String[] descriptions = res.getStringArray(descriptionsResId);
            			String[] trackTypes = res.getStringArray(trackTypesResId);
            			expander.info = inputPlaylist.info;
            			expander.metadata = inputPlaylist.metadata;
            			expander.options = inputPlaylist.options;
            			expander.extras = inputPlaylist.extras;
            			newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
            		}
        		}
        	}
        	// A cancelled build takes priority over a returned playlist, so a cancel never
        	// produces an EXPANDED broadcast.
        	if(expander != null && expander.isCancelled()) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, currentPlaylistId);
        	} else if(newPlaylist != null) {
        		setStatus(PlaylistStatus.EXPANDED);
        		// AudioService is told before the broadcast goes out, and the requested save runs
        		// only after both.
        		AudioService.onPlaylistExpanded(newPlaylist);
        		broadcastPlaylistExpanded(newPlaylist);
        		if(saveAfterExpanding)
        			savePlaylist(newPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        	} else {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, currentPlaylistId);
        	}
        } else if(ACTION_SAVE.equals(action)) {
        	setStatus(PlaylistStatus.SAVING);
        	// Saves whatever the static field holds; savePlaylist reports a null playlist as
        	// ERROR_SAVING.
        	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
    }
    /**
     * Returns the playlist only when it loaded and is fresh; on cancellation, failure, a missing
     * file or staleness it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist p = null;
    	loader = new Playlist.PlaylistLoader();
    	if(loader != null) {
			try {
				// Reading the clock before load keeps the load's own duration out of the age.
				// Example: with the default limit of 86,400,000 ms, a file stamped 90,000,000 ms
				// earlier is STALE, and a stamp in the future gives a negative age and is STALE
				// too.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					long then = loader.timestamp,
					ageMillis = now - then;
					// A non-positive maximum age disables the staleness check
					if(maxAgeMillis > 0
					&& (ageMillis < 0
					|| ageMillis > maxAgeMillis)
					) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = loader.getPlaylist(Audioplayer_1588858513_bef49d12a1_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(p);
					}
				} else if(loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass and gets
				// its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	return p;
    }
	/**
	 * Serves save requests and expands that ask for a save; it sends either PLAYLIST_SAVED or an
	 * error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist p, String filename) {
    	if(p == null
       	|| filename == null
       	|| "".equals(filename)
    	) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        	return;
    	}
    	// Set again here because the expand path arrives with status EXPANDED.
    	setStatus(PlaylistStatus.SAVING);
    	// Replacing loader makes onDestroy see the save loader, and the SAVING status keeps it
    	// from being marked cancelled.
    	loader = new Playlist.PlaylistLoader(p);
    	try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
	    	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
		}
	}
	static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
	}
	/**
	 * Callers set status before broadcasting, since the broadcast helpers copy the current status
	 * into their STATUS extra.
	 */
	private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatusPref(STATUS, status);
	}
	private void saveStatusPref(String key, PlaylistStatus status) {
		SharedPreferences p = getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);
		if(p != null) {
			SharedPreferences.Editor e = p.edit();
			if(e != null) {
				e.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				e.commit();
			}
		}
	}
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent outIntent = new Intent();
	    outIntent.setAction(PLAYLIST_LOADED);
	    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    // currentPlaylist is replaced before sending, so a receiver calling getCurrentPlaylist
	    // gets the playlist just announced.
	    if(playlist != null)
	    	setCurrentPlaylist(playlist);
	    outIntent.putExtra(EXTRA_FILENAME, filename);
	    if(playlist != null)
	    	outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    	broadcastManager.sendBroadcast(outIntent);
    }
    private void broadcastPlaylistNotLoaded(String filename) {
		Intent outIntent = new Intent();
	    outIntent.setAction(PLAYLIST_NOT_LOADED);
	    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    // Carries the reason set by loadPlaylist, since the action alone does not say why loading
	    // stopped.
	    outIntent.putExtra(EXTRA_STATUS, status.name());
	    outIntent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(outIntent);
    }
    private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent outIntent = new Intent();
	    outIntent.setAction(PLAYLIST_EXPANDED);
	    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    if(playlist != null)
	    	setCurrentPlaylist(playlist);
	    if(playlist != null)
	    	outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    	broadcastManager.sendBroadcast(outIntent);
    }
    private void broadcastPlaylistSaved(String filename) {
		Intent outIntent = new Intent();
	    outIntent.setAction(PLAYLIST_SAVED);
	    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    outIntent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(outIntent);
    }
    private void broadcastError(String filename, String playlistId) {
		Intent outIntent = new Intent();
	    outIntent.setAction(BROADCAST_ERROR);
	    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    outIntent.putExtra(EXTRA_STATUS, status.name());
	    // Both extras are optional: expand errors pass at most the playlist id, and load and save
	    // errors pass only the filename.
	    if(filename != null)
		    outIntent.putExtra(EXTRA_FILENAME, filename);
	    if(playlistId != null)
		    outIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	broadcastManager.sendBroadcast(outIntent);
    }
    /**
     * A maximum age of 0 turns off the staleness check in loadPlaylist, so a load started from
     * this intent accepts a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588858513_bef49d12a1_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
}
