/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, and reports each outcome
 * by local broadcast. onHandleIntent dispatches on the action. A load goes through loadPlaylist,
 * an expand builds a new playlist from four string-array resources with Playlist.PlaylistExpander,
 * and a save goes through savePlaylist. Each step records its PlaylistStatus both in a field and
 * in shared preferences, so the static helpers can read it from other components. The static
 * loadedPlaylist carries a loaded result into later expand and save requests, while cancel
 * requests reach the worker through volatile fields set on the main thread.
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

public class Audioplayer_1588859328_6b352f44a1_PlaylistManager extends IntentService {
	
	/**
	 * ACTION_PREFIX also starts BROADCAST_PREFIX, so broadcast actions share it; extras use their
	 * own prefix.
	 */
	public static final String ACTION_PREFIX = "com.example.songs.app.Audioplayer_1588859328_6b352f44a1.PlaylistManager.";
	public static final String EXTRA_PREFIX = "com.example.songs.app.PlaylistManager.extra.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * 1000 × 3600 × 24 = 86,400,000 ms, one day; used only when a load intent has no
	 * EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 3600L * 24L;
	public static final String PREFS_NAME = "com.example.songs.app.Audioplayer_1588859328_6b352f44a1.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives this service instance and links a successful load to later expand or
	 * save requests and to getLoadedPlaylist callers.
	 */
	private static Playlist loadedPlaylist = null;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	private volatile boolean cancelled;
	
	public Audioplayer_1588859328_6b352f44a1_PlaylistManager() {
		super("Audioplayer_1588859328_6b352f44a1_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loadTask != null) {
					loadTask.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
				}
				if(expandTask != null) {
					expandTask.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
		}

	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING) {
			if(loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
				loadTask.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
				}
			}
		if(expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
			}
		super.onDestroy();
		}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check, so a stored playlist is accepted
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588859328_6b352f44a1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
		}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist;
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
					}
				playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Checked after the load returns because a cancel can arrive mid-load; a
				// successfully loaded playlist is then dropped and loadedPlaylist keeps its old
				// value. An expandTask left from an earlier expand also counts here.
				if(cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
					}
				// The broadcast carries whatever status loadPlaylist left behind: STALE,
				// NOT_FOUND or ERROR_LOADING.
				if(playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
					}
				else {
					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set only on success, so a failed load leaves the previous playlist in
						// place.
						loadedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so a concurrent setLoadedPlaylist cannot change the source
				// partway through the expansion.
				Playlist srcPlaylist = loadedPlaylist;
				if(srcPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
					}
				Playlist playlist = null;
				String errorPlaylistId = srcPlaylist.id;
				// The resource IDs default to 0, which names no resource, so getStringArray throws
				// Resources.NotFoundException unless the caller supplies all four IDs.
				int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test; savePlaylist then rejects it and
				// reports ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, srcPlaylist.id);
					playlist = null;
					return;
					}
				else if(srcPlaylist != null) {
					Resources r = this.getResources();
					if(r != null) {
						String[] filenames;
						String[] titles;
						String[] descriptions;
						String[] trackTypes;
						// The expander starts from the source id and name, and the lines below
						// copy the remaining metadata so the expanded playlist keeps it.
						expandTask = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);
						if(expandTask != null) {
							filenames = r.getStringArray(filesResID);
							titles = r.getStringArray(titlesResID);
							descriptions = r.getStringArray(descriptionsResID);
							trackTypes = r.getStringArray(trackTypesResID);
							expandTask.description = srcPlaylist.description;
							expandTask.image = srcPlaylist.image;
							expandTask.creator = srcPlaylist.creator;
							expandTask.version = srcPlaylist.version;
							playlist = expandTask.addTracks(filenames, titles, descriptions, trackTypes).build();
							}
						else {
							playlist = null;
							}
						}
					else {
						playlist = null;
						}
					}
				// A cancel from onStartCommand during the build is caught here; errorPlaylistId is
				// used because playlist may be null.
				if((expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, errorPlaylistId);
					return;
					}
				if(playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the playlist before the broadcast goes out.
					AudioService.onPlaylistExpanded(playlist);

					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
						}
					// Moves the status on from EXPANDED to SAVING, then SAVED or ERROR_SAVING.
					if(saveAfterExpanding) {
						savePlaylist(playlist, filename);
						}
					}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, errorPlaylistId);
					}
				}
			else if(ACTION_SAVE.equals(action)) {
				// Saves whatever loadedPlaylist holds at this moment; savePlaylist sets SAVING
				// again after validating its input.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audioplayer_1588859328_6b352f44a1_PlaylistManager.loadedPlaylist, filename);
				}
			else if(ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
				}
			}
		}
	
	/**
	 * The status is written to shared preferences with commit, which writes synchronously, so
	 * readStatus in another component sees it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		saveStatusPref(PREF_STATUS, newStatus);
		}
	
	/**
	 * A stored name that matches no PlaylistStatus constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// UNKNOWN when no status has ever been stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(Audioplayer_1588859328_6b352f44a1_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if(settings != null) {
			if(settings.contains(PREF_STATUS)) {
				String savedStatus = settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(savedStatus);
				}
			}
		return status;
		}
	
	private void saveStatusPref(String pref, PlaylistStatus newStatus) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(pref, newStatus.name());
				editor.commit();
				}
			}
		}
	
	/**
	 * Returns null on cancel, task error, stale data, a missing file or an IOException. Cancel
	 * leaves the status unchanged; a task error sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Age is measured from a time taken just before the load. For example, a timestamp 1,000
		// ms earlier with the one-day default gives age 1,000 and counts as FRESH. A timestamp in
		// the future gives a negative age and counts as STALE, and a max age of 0 or less skips
		// the check.
		Playlist result = null;
		loadTask = new Playlist.PlaylistLoader();
		if(loadTask != null) {
			try {
				long currentTime = System.currentTimeMillis();
				
				loadTask.load(this, filename);
				
				if(loadTask.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					}
				// A cancelled load returns null without changing the status, which onHandleIntent
				// then turns into CANCELLED_LOADING.
				if(loadTask.isCancelled() || loadTask.hasFailed()) {
					return result;
					}
				long age = currentTime - loadTask.timestamp;
				if(maxAgeMillisecs > 0) {
					if(age < 0 || age > maxAgeMillisecs) {
						setStatus(PlaylistStatus.STALE);
						return result;
						}
					}
				result = loadTask.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told here, before onHandleIntent stores the result and
				// broadcasts it.
				AudioService.onPlaylistLoaded(result);
				}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				}
			catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		return result;
		}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist covers a save requested before any successful load or expand.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
			}
		setStatus(PlaylistStatus.SAVING);
		// Replaces loadTask with a loader wrapping the playlist, which is why onDestroy treats
		// loadTask specially while saving.
		loadTask = new Playlist.PlaylistLoader(playlist);
		if(loadTask != null) {
			try {
				loadTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				}
			}
		else {
			return;
			}
		}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
		}

	/**
	 * The broadcast carries the current status field, so callers set the status first; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
			}
		broadcastManager.sendBroadcast(broadcastIntent);
		}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
		}
	
	/**
	 * Lets other components install the playlist that a later expand or save will use.
	 */
	static void setLoadedPlaylist(Playlist p) {
		loadedPlaylist = p;
		}
	
	/**
	 * These helpers read the persisted status, not the field, so they work without a service
	 * instance and report the last status written, even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
		}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so both report true during an
	 * expand.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
		}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
		}

	/**
	 * Callers can build action strings from this prefix without referring to the constant.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
		}
	}
