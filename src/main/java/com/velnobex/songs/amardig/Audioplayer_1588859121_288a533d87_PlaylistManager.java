/*
 * Runs playlist load, expand and save jobs as an Android IntentService and reports each outcome
 * through local broadcasts. Callers start it with one of the action intents. onHandleIntent
 * handles them one at a time on the worker thread, while onStartCommand on the main thread can
 * flag a cancel against the loader and expander in flight. Each job records a PlaylistStatus both
 * in a field and in shared preferences, so static helpers such as isLoadingOrExpanding can answer
 * from any context. A loaded or expanded playlist is kept in a static field shared by all
 * instances; EXPAND reads it as its base and SAVE writes it out.
 */
package com.velnobex.songs.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588859121_288a533d87_PlaylistManager extends IntentService {
	/**
	 * Name of the one preferences file holding the STATUS key; setStatus writes it and getStatus
	 * reads it from any ContextWrapper.
	 */
	private static final String PREFS_NAME = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	public static final String ACTION_LOAD = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.action.CANCEL";

	/**
	 * Result broadcasts, each sent through the local broadcast manager with CATEGORY_DEFAULT, so
	 * receivers must register for these actions in-process.
	 */
	public static final String PLAYLIST_LOADED = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED  = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED  = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ERROR = "com.velnobex.songs.amardig.Audioplayer_1588859121_288a533d87.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.velnobex.songs.amardig.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.velnobex.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velnobex.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.velnobex.songs.amardig.PlaylistManager.extra.STATUS";
    /**
     * Used only when a LOAD intent carries no max-age extra; loadIntent always puts 0, so intents
     * built there skip the age check entirely.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L; // 1 day
    
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns the loader and expander while onStartCommand and
	 * onDestroy read them on the main thread to cancel.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives any one service instance and is shared by all of them in the process;
	 * set after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by a CANCEL intent in onStartCommand; onHandleIntent checks it on the worker
	 * thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1588859121_288a533d87_PlaylistManager() {
		super("Audioplayer_1588859121_288a533d87_PlaylistManager");
	}
	
	public static String getPrefsName() {
		return PREFS_NAME;
	}
	
	static Playlist getCurrentPlaylist() {
		return Audioplayer_1588859121_288a533d87_PlaylistManager.currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1588859121_288a533d87_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Builds an explicit LOAD intent for this service; the max age of 0 makes loadPlaylist accept
	 * the file however old it is.
	 */
	static Intent loadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588859121_288a533d87_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	/**
	 * Returns null whenever the playlist is not used: a cancelled or failed load, a file older
	 * than maxAgeInMillisecs, a missing file or an IO error. Only the FRESH path hands the
	 * playlist to AudioService; a failed load sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {
		
		Playlist playlist = null;
		
		this.loader = new Playlist.PlaylistLoader();

		if(this.loader != null) {
			try {
				// Taken before load so the age is measured from the start of the read. Example:
				// start 1,000,000, file timestamp 900,000 gives age 100,000, fresh under the
				// one-day default; a timestamp after the start gives a negative age and STALE.
				final long loadStartTime = System.currentTimeMillis();

				this.loader.load(this, filename);

				// A loader that was cancelled without failing sets no status here, leaving LOADING
				// until onHandleIntent turns it into CANCELLED_LOADING.
				if(!this.loader.isCancelled() && !this.loader.hasFailed()) {
					final long fileAge = loadStartTime - this.loader.timestamp;

					if(maxAgeInMillisecs <= 0 ||
							(fileAge >= 0 && fileAge <= maxAgeInMillisecs)) {

						playlist = this.loader.getPlaylist(this);
				
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
                    else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(this.loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (final FileNotFoundException e) {
				// Must stay ahead of the IOException catch because FileNotFoundException is its
				// subclass; a missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Writes the playlist through a loader wrapping it, broadcasting PLAYLIST_SAVED on success. A
	 * null playlist, a null filename or an empty filename fails at once with ERROR_SAVING.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		this.loader = new Playlist.PlaylistLoader(playlist);

		if(this.loader == null) {
			return;
		}
		
		try {
			this.loader.save(this, filename);		

			//	broadcast to any receivers that we've saved the playlist
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (final IOException e) {
				e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The preference write uses commit, so by the time this returns other components calling
	 * getStatus see the new value. broadcastError reads this field, so callers set the status
	 * first.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putPrefStatus(PREF_STATUS, status);
	}
	
	private void broadcastSaved(final String filename) {
		final Intent filteredIntent = new Intent();

		filteredIntent.setAction(PLAYLIST_SAVED);
		filteredIntent.addCategory(Intent.CATEGORY_DEFAULT);
		filteredIntent.putExtra(EXTRA_FILENAME, filename);
		
		this.broadcastManager.sendBroadcast(filteredIntent);
	}

	/**
	 * Optional extras are left out when null, so receivers must test for EXTRA_FILENAME and
	 * EXTRA_PLAYLIST_ID before reading them.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent filteredIntent = new Intent();

		filteredIntent.setAction(ERROR);
		filteredIntent.addCategory(Intent.CATEGORY_DEFAULT);
		filteredIntent.putExtra(EXTRA_STATUS, this.status.name());

		if(filename != null) {
			filteredIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if(playlistId != null) {
			filteredIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		this.broadcastManager.sendBroadcast(filteredIntent);
	}

	private void putPrefStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences p = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if(p != null) {
			final SharedPreferences.Editor e = p.edit();
			
			if(e != null) {
				e.putString(key, status.name());		
				e.commit();
			}
		}
	}
	
	/**
	 * These helpers read the persisted status, not the instance field, so they work without a
	 * reference to the running service.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING ? true: false;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus s = getStatus(contextWrapper);
		
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING ? true : false);
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus s = getStatus(contextWrapper);
		
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING ? true : false);
	}

	/**
	 * Returns UNKNOWN when the key was never written. valueOf accepts only an exact PlaylistStatus
	 * constant name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences p = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if(p != null && p.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(p.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * onCreate runs before any intent reaches onHandleIntent, so the broadcast manager is set
	 * before the first broadcast.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Get local Bcast Mngr so we can broadcast if needed
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is stopped by switching its mode field, while the expander is stopped through its
	 * own cancel method, and only if it is running or still pending.
	 */
	@Override
	public void onDestroy() {
		// cancel loading (unless saving) and expanding, in case they're still running
		if(this.status != PlaylistStatus.SAVING &&
		   this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
			this.loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
		}
		
		if(this.expander != null  && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a job already
	 * inside onHandleIntent. The super call still queues the CANCEL intent, which onHandleIntent
	 * then ignores.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if(intent != null && Audioplayer_1588859121_288a533d87_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
		
			if(this.loader != null) {
				this.loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
			}
			
			if(this.expander != null) {
				this.expander.cancel();
			}
			
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * IntentService delivers intents here one at a time on its worker thread, so LOAD, EXPAND and
	 * SAVE never overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if(filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					
					// A cancel can arrive through the instance flag, the loader or the expander;
					// any one of them turns the result into CANCELLED_LOADING, even if a playlist
					// was read.
					if(!cancelled && 
					   (this.loader == null || !this.loader.isCancelled()) &&
					   (this.expander == null || !this.expander.isCancelled())) {
										
							// Send broadcast that we loaded playlist (status aside...)
						if(playlist != null) {
							if(playlist != null) {
								final Intent filteredIntent = new Intent();

								filteredIntent.setAction(PLAYLIST_LOADED);
								filteredIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast so receivers calling
								// getCurrentPlaylist already see the playlist they are told about.
								Audioplayer_1588859121_288a533d87_PlaylistManager.currentPlaylist = playlist;
								filteredIntent.putExtra(EXTRA_FILENAME, filename);
								filteredIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								
								this.broadcastManager.sendBroadcast(filteredIntent);
							}
						}
						else {
							final Intent filteredIntent = new Intent();

							filteredIntent.setAction(PLAYLIST_NOT_LOADED);
							filteredIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
							// ERROR_LOADING, so receivers can tell why nothing loaded.
							filteredIntent.putExtra(EXTRA_STATUS, this.status.name());
							filteredIntent.putExtra(EXTRA_FILENAME, filename);
						
							this.broadcastManager.sendBroadcast(filteredIntent);
						}	
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// Reached for a null or empty filename. A null name is then omitted from the
					// error broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist oldPlaylist = getCurrentPlaylist();
				
				String oldPlaylistId = null;
				
				Playlist newPlaylist = null;
				
				if(oldPlaylist != null) {
					
					oldPlaylistId = oldPlaylist.id;					

					// Each id defaults to 0 when absent. Callers must supply all four, each naming
					// a string array, since each is read with getStringArray below.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: a null filename with the save flag true passes the empty-string
					// test, so saving runs and savePlaylist reports ERROR_SAVING; an empty
					// filename turns saving off.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// Catches a cancel that arrived before the expansion started, so no resources
					// are read.
					if(this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					}
					else if(oldPlaylist != null) {
						final Context context = this;

						Resources resources;
						
						if(context != null && (resources = context.getResources()) != null) {
							this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);

							if(this.expander != null) {
								final String[] trackSrcs = resources.getStringArray(filesResId);
								final String[] trackTitles = resources.getStringArray(titlesResId);
								final String[] trackDescriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The new playlist keeps the old one's id, name, creator, image,
								// description and version; only the tracks from the resource
								// arrays are added.
								this.expander.creator = oldPlaylist.creator;
								this.expander.image = oldPlaylist.image;
								this.expander.description = oldPlaylist.description;
								this.expander.version = oldPlaylist.version;
								
								newPlaylist = this.expander.addTracks(trackSrcs, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					
					// The expander reports a cancel made through onStartCommand or onDestroy while
					// tracks were being added or built.
					if(this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
					}
					else if(newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(newPlaylist);

						
						//	broadcast that the playlist expanded to any receivers....
						
						if(newPlaylist != null) {
							final Intent filteredIntent = new Intent();

							filteredIntent.setAction(PLAYLIST_EXPANDED);
							filteredIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, as after a load, so receivers and a
							// following SAVE both work on the expanded playlist.
							Audioplayer_1588859121_288a533d87_PlaylistManager.currentPlaylist = newPlaylist;
							filteredIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							
							this.broadcastManager.sendBroadcast(filteredIntent);
						}
						
						// Saving then moves the status on from EXPANDED to SAVING and then to
						// SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylist.id);
					}
				}
				else {
					// No current playlist exists yet, so oldPlaylistId is still null and the error
					// broadcast carries no playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylistId);
				}
			} 
			else if (ACTION_SAVE.equals(action)) {
				// Set here so isSavingOrExpanding is true at once. With no current playlist,
				// savePlaylist replaces it straight away with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Audioplayer_1588859121_288a533d87_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} 
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
}
