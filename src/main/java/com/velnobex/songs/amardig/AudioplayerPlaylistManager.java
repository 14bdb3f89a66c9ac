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

/**
 * Runs every request on one worker thread, one at a time; only a cancel is acted on earlier, in
 * onStartCommand. Status is kept both in a field and in shared preferences, so other components
 * can query it through the static methods.
 */
public class AudioplayerPlaylistManager extends IntentService {
	/**
	 * Prefix for the actions and broadcasts of this class.
	 */
	private static final String PREFIX = "com.example.music.player.Audioplayer_1588858948_73d01338f2.PlaylistManager.";

	/**
	 * Prefix returned by {@link #getActionPrefix()}.
	 */
	private static final String ACTION_PREFIX = "com.example.music.player.Audioplayer_1588858948_73d01338f2.PlaylistManager" + ".";

	/**
	 * Name of the shared preferences in which the status is stored.
	 */
	private static final String PREFS_NAME = "com.example.music.player.Audioplayer_1588858948_73d01338f2.PlaylistManager";

	/**
	 * Prefix for the extras of this class.
	 */
	private static final String EXTRA_PREFIX = "com.example.music.player.PlaylistManager.extra.";

	/**
	 * See {@link #newLoadIntent(Context, String)}.
	 */
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";

	/**
	 * Expands the current playlist from string array resources.
	 */
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

	/**
	 * Saves the current playlist.
	 */
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";

	/**
	 * Cancels loading and expanding; handled in
	 * {@link #onStartCommand(Intent, int, int)}.
	 */
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	/**
	 * Name for the extra that specifies the file name of the playlist to load
	 * or save.
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	/**
	 * Name for the extra that specifies the maximum age, in milliseconds, for
	 * a playlist file to be used.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	/**
	 * Name for the extra that specifies the resource id for the (string) array
	 * of track files to expand. Only sent with {@link #ACTION_EXPAND}.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

	/**
	 * Name for the extra that specifies the resource id for the (string) array
	 * of track titles to expand. Only sent with {@link #ACTION_EXPAND}.
	 */
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

	/**
	 * Name for the extra that specifies the resource id for the (string) array
	 * of track descriptions to expand. Only sent with {@link #ACTION_EXPAND}.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	/**
	 * Name for the extra that specifies the resource id for the (string) array
	 * of track types to expand. Only sent with {@link #ACTION_EXPAND}.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/**
	 * Broadcast actions are built from PREFIX, so receivers must register with these exact
	 * strings.
	 */
	private static final String PLAYLIST_NOT_LOADED_ACTION = PREFIX + "broadcast" + ".PLAYLIST_NOT_LOADED";

	private static final String PLAYLIST_LOADED_ACTION = PREFIX + "broadcast" + ".PLAYLIST_LOADED";

	private static final String PLAYLIST_EXPANDED_ACTION = PREFIX + "broadcast" + ".PLAYLIST_EXPANDED";

	private static final String PLAYLIST_SAVED_ACTION = PREFIX + "broadcast" + ".PLAYLIST_SAVED";

	private static final String ERROR_BROADCAST_ACTION = PREFIX + "broadcast" + ".ERROR";

	private static final String EXTRA_STATUS_NAME_EXTRA = EXTRA_PREFIX + "STATUS";

	private static final String EXTRA_PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Key under which readStatus and saveStatus store the status name.
	 */
	static final String STATUS_PREFKEY = "STATUS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * The {@link Playlist} currently held by the manager.
	 */
	private static Playlist currentPlaylist;

	/*
	 * Set when a cancel request arrives.
	 */
	private volatile boolean cancelled;

	/**
	 * Starts as UNKNOWN for each new instance; the stored value in shared preferences is what
	 * outlives the instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Create a {@link Intent} to load a {@link Playlist} from the given
	 * file.
	 * 
	 * @param context
	 *            {@link Context} to associate the intent with.
	 * @param filename
	 *            name of the playlist file to load.
	 * @return the Intent that can be invoked to perform the requested action.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		 
		Intent intent = new Intent(ACTION_LOAD, null, context,
				AudioplayerPlaylistManager.class);
		intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 switches off the age check in loadPlaylist, so loads started from this
		// intent are never STALE. The one-day default applies only when the extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private Playlist loadPlaylist(String inFilename, long maxAgeMillisecs) {
		Playlist playlist = null;
		long fileAgeMS;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long currentTimeMS = System.currentTimeMillis();
				loader.load(this, inFilename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Age of the file at load time. For example, with a max age of 86400000 a file
					// 90000000 ms old is STALE. A negative age, meaning the file time is ahead of
					// the clock, is also STALE. A STALE file yields a null playlist.
					fileAgeMS = currentTimeMS - loader.timestamp;
					if (maxAgeMillisecs > 0 && (fileAgeMS < 0 || fileAgeMS > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
			
						// The service is told before any listener receives the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				/*
				 * File not found is a special case and not considered an
				 * error.
				 */
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;

	}

	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME,
				ContextWrapper.MODE_PRIVATE); 
		if (prefs != null && prefs.contains(STATUS_PREFKEY)) {
			String nameOfStatus = prefs.getString(STATUS_PREFKEY, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name matches no constant, so
			// renaming a PlaylistStatus constant breaks statuses already stored.
			status = PlaylistStatus.valueOf(nameOfStatus);
		}
		return status;
	}

	/**
	 * Get the prefix for the actions of this class.
	 * 
	 * @return The prefix.
	 */
	public static String getActionPrefix() {
		return AudioplayerPlaylistManager.ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public AudioplayerPlaylistManager() {
		super("Audioplayer_1588858948_73d01338f2_PlaylistManager");
	}

	/**
	 * Save a playlist to a given filename.
	 * 
	 * 
	 * @param inPlaylist
	 *            {@link Playlist} to save.
	 * @param inFilename
	 *            Name of the file to save the playlist in.
	 */
	private void savePlaylist(Playlist inPlaylist, String inFilename) {
		// A null or empty file name, or no playlist, is reported as ERROR_SAVING without touching
		// any file.
		if (inPlaylist == null || inFilename == null || "".equals(inFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(inFilename, null);

		} else {

			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(inPlaylist);
			if (loader != null) {
				try {
					loader.save(this, inFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(inFilename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(inFilename, null);
				}
			}
		}
	}

	/**
	 * Every status change goes through here so the field and the stored value stay in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// The status must be set before any broadcast, because broadcastError and
		// broadcastPlaylistNotLoaded send this.status.name().
		saveStatus(STATUS_PREFKEY, status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);

	}

	/**
	 * Save playlist status.
	 * 
	 * @param inKey
	 *            Key under which the status is stored.
	 * @param inStatus
	 *            {@link PlaylistStatus} to save.
	 */
	private void saveStatus(String inKey, PlaylistStatus inStatus) {
	 
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME,
				ContextWrapper.MODE_PRIVATE);

		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();

			if (editor != null) {
				editor.putString(inKey, inStatus.name());
				// commit() writes synchronously, so the status is stored before the broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();

		intent.setAction(ERROR_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS_NAME_EXTRA, this.status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID_EXTRA, playlistID);
		}

		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		boolean isExpanding = false;
		PlaylistStatus status = readStatus(wrapper);

		isExpanding = (status == PlaylistStatus.EXPANDING);
		return isExpanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = readStatus(wrapper);

		isLoadingOrExpanding = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = readStatus(wrapper);

		isSavingOrExpanding = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		return isSavingOrExpanding;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only loads and expansions are cancelled on
		// destroy.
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
	 * Handle Intents with actions to load, expand, or save a
	 * {@link Playlist}.
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// A cancel takes precedence over a result, even when a playlist was already
					// loaded.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					// A null or empty file name fails at once, without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever playlist is current when the request is handled, not when it
				// was sent.
				Playlist sourcePlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (sourcePlaylist != null) {
					String playlistID = sourcePlaylist.id;
					// Missing resource id extras default to 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test; with the flag set, savePlaylist then
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING_EXTRA, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {

							expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							if (expander != null) {
								String filesArray[] = resources.getStringArray(filesResId);
								String titles[] = resources.getStringArray(titlesResId);
								String descriptions[] = resources.getStringArray(descriptionsResId);
								String trackTypes[] = resources.getStringArray(trackTypesResId);

								expander.fadeTime = sourcePlaylist.fadeTime;
								expander.waitTime = sourcePlaylist.waitTime;
								expander.shuffleMode = sourcePlaylist.shuffleMode;
								expander.repeatMode = sourcePlaylist.repeatMode;
								expandedPlaylist = expander.addTracks(filesArray, titles, descriptions, trackTypes).build();

							}
						}
					}

					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							// Also makes the expanded playlist current, so a later ACTION_SAVE
							// saves it.
							broadcastPlaylistExpanded(expandedPlaylist);
						}

						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set before the check in savePlaylist, which changes it to ERROR_SAVING if there
				// is no current playlist.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.IntentService#onStartCommand(android.content.Intent,
	 * int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on the main thread while onHandleIntent may be busy on the worker, so it flags the
		// in-flight loader and expander directly through the volatile fields.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (loader != null) {
				loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		// The cancel intent is still queued, and it does nothing when it reaches onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Notify listeners that the playlist is loaded.
	 * 
	 * @param playlist
	 *            {@link Playlist} that was loaded.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = null;
		if (playlist != null) {
			intent = new Intent();
			intent.setAction(PLAYLIST_LOADED_ACTION);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Making a playlist current is a side effect of the loaded broadcast, and happens only
			// for a non-null playlist.
			AudioplayerPlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID_EXTRA, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Notify listeners that no playlist was loaded, with the current status.
	 * 
	 * @param filename
	 *            name of the playlist file that was requested.
	 */

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = null;
		intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS_NAME_EXTRA, this.status.name());

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);

	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = expandedPlaylist;
		intent.putExtra(EXTRA_PLAYLIST_ID_EXTRA, expandedPlaylist.id);

		broadcastManager.sendBroadcast(intent);

	}
}
