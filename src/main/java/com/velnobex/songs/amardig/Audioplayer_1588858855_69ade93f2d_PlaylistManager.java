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
 * Background service that loads, expands and saves playlists.
 */
public class Audioplayer_1588858855_69ade93f2d_PlaylistManager extends IntentService
{
	
	/** If non-null, the last loaded playlist. */
	private static Playlist lastPlaylist;
	
	/** Status of the last playlist related operation. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** LocalBroadcastManager. */
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	/** The PlaylistLoader, if it's instantiated to be accessible by the onDestroy method. */
	private volatile Playlist.PlaylistLoader loader;
	
	/** The PlaylistExpander, if it's instantiated to be accessible by the onDestroy method. */
	private volatile Playlist.PlaylistExpander expander;

	/** Set once a cancel request has arrived. */
	private volatile boolean cancelled;
	
	/** 
	 * Default ctor required by our superclass.
	 */
	public Audioplayer_1588858855_69ade93f2d_PlaylistManager()
	{
		// IntentService gives this name to its worker thread.
		super("Audioplayer_1588858855_69ade93f2d_PlaylistManager");
	}
	
	/** Create the intent to load the playlist file. */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent("com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.action.LOAD", null, context, Audioplayer_1588858855_69ade93f2d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 makes loadPlaylist accept the file however old it is.
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}
	
	/** Reads in the playlist. May be used on a background thread. */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		
        // Stored in the field so onStartCommand and onDestroy can cancel this read.
        loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// Taken before the read, so time spent reading is not added to the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				
				// A cancelled read leaves the status at LOADING and a failed one sets
				// ERROR_LOADING; both return null, and onHandleIntent decides what to report.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long age = now - loader.timestamp;

					// A maxAge of zero or less accepts any file; otherwise the age must fall in
					// 0..maxAge. Example: maxAge 86,400,000 (one day) and a file 7,200,000 ms old
					// is FRESH. A negative age, from a modification time after now, is STALE.
					if ((maxAge <= 0L) || ((age >= 0L) && (age <= maxAge)))
					{
						playlist = loader.getPlaylist(this);
					
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Reached only because this handler comes before the IOException one, its
				// superclass; a missing file is NOT_FOUND, not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
	    		setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/** Publicly expose the status. */
	static PlaylistStatus getStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		    
		// Read from shared preferences rather than the field, so callers without the service
		// instance, or a recreated activity, still get the status. No stored key gives UNKNOWN.
		SharedPreferences prefs = ctx.getSharedPreferences(PUBLIC_PREFS_NAME, MODE_PRIVATE);
		
		if ((prefs != null) && prefs.contains("STATUS"))
		{
			// The stored text must match an enum constant name; renaming a constant makes valueOf
			// throw IllegalArgumentException for values stored earlier.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/** 
	 * Whether the ContextWrapper is loading or expanding a playlist. 
	 */
	static boolean isLoading(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);

		// Expansion counts as loading.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/** Whether the ContextWrapper is expanding a playlist. */
	static boolean isExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);

		return (status == PlaylistStatus.EXPANDING);
	}
	
	/** Whether the ContextWrapper is saving (or about to be saving) a playlist. */
	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);

		return ((status == PlaylistStatus.SAVING) || 
				(status == PlaylistStatus.EXPANDING));
	}
	
	/** Accessor for the manager's name prefix. */
    public static String getActionPrefix()
    {
		return "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.";
    }
	
	/** Allows the playlist to be updated from outside the service. */
	static void setLastPlaylist(Playlist playlist)
	{
		lastPlaylist = playlist;
	}
	
	/**
	 * Writes out a playlist to a file.
	 * May be called on a background thread.
	 * @param playlist		playlist object
	 * @param filename		where to save it to
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && 
			(filename != null) &&
			!"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
		
	        // Kept in the field so a cancel request or onDestroy can reach the writing loader too.
	        loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
			
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/** Keeps the status var in sync with the faux public shared prefs var guard. */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// commit writes synchronously, so getStatus in other components sees the new value as soon
		// as this returns.
		saveStatusPref("STATUS", status);
	}
	
	/** Broadcasts an intent to tell that the playlist was saved successfully. */
	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Saves the playlist status so that other clients like the player activity can track what's happening
	 * if it gets destroyed and recreated.
	 */
	private void saveStatusPref(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PUBLIC_PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/** Broadcasts an intent to tell that an operation failed. */
	private void broadcastError(String filename, String id)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Sends the current status, so callers set the error status before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/** Publicly exposes the last known playlist, if any. */
	static Playlist getLastPlaylist()
	{
		return lastPlaylist;
	}
	
	/** 
	 * Lifecycle hook; sets up the broadcaster.
     * Service is instantiated on the main thread.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Created on the main thread before any intent is handled; every broadcast depends on it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
	
	/**
	 * Lifecycle hook; cancels work still in progress.
     * Called once and only on the main thread.
	 */
	@Override
	public void onDestroy()
	{
		// We stop the loader and expander as necessary.
		
		if ((status != PlaylistStatus.SAVING) &&
			(loader != null) &&
			(loader.isRunning() || loader.isSaving()))
		{
			// Skipped while the status is SAVING, so a write under way is not cut short when the
			// service stops.
			loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
		}
		
		if ((expander != null) &&
			(expander.isRunning() || expander.isFinished()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on a background thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
				
			if (ACTION_LOAD.equals(action))
			{
				// Set before the filename check, so an empty name goes from LOADING to
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				// Load the playlist file and notify the activity afterwards.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means one day, but createLoadIntent always sends 0, which turns
				// the age check off.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
				
				if ((filename != null) &&
					!"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Cancellation wins over a result, so a playlist read after a cancel request
					// is never published.
					if (cancelled || 
						((loader != null) && loader.isCancelled()) ||
						((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Stored before the broadcast is sent, so receivers calling
							// getLastPlaylist find the new playlist.
							lastPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
					else 
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expand the last playlist and notify the activity afterwards.
				Playlist playlistToExpand = lastPlaylist;
				
				// Without a loaded or set playlist there is nothing to expand, and the error
				// carries no id.
				if (playlistToExpand != null)
				{
					Playlist playlist = null;
					String id = playlistToExpand.id;
					// All four array ids must be supplied; 0 is never a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A missing (null) filename with the flag
					// set still reaches savePlaylist, which reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && 
												  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					if (cancelled) // cancelled
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					}
					else
					{
						Resources resources = getResources();
						
						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descs = resources.getStringArray(descResId);
								String[] types = resources.getStringArray(typesResId);
								
								// Carry over the original lists.
								expander.tracks = playlistToExpand.tracks;
								expander.descriptions = playlistToExpand.descriptions;
								expander.titles = playlistToExpand.titles;
								expander.types = playlistToExpand.types;
								
								playlist = expander.addTracks(files, titles, descs, types).build();
							}
						}
					}
					
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(playlist);

						
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							lastPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						
						// Runs on this same worker thread after the broadcast, so the status moves
						// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}   
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{			
				// savePlaylist sets SAVING again once its arguments pass the check.
				setStatus(PlaylistStatus.SAVING);
				
				// Whatever was loaded, expanded or set last; null ends in ERROR_SAVING.
				Playlist playlist = lastPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Lifecyle hook - Called for every intent passed to startService(Intent).
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null) &&
			ACTION_CANCEL.equals(intent.getAction()))
		{
			// Runs on the main thread while onHandleIntent may still be busy, so a cancel reaches
			// the running loader or expander instead of waiting in the queue. This instance never
			// clears the flag.
			cancelled = true;
			
			if (loader != null)
			{
				loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
			}
			
			if (expander != null)
			{
				expander.cancel();
			}
			
			// onDestroy follows and repeats the cancellation for whatever is still running.
			stopSelf();
		}
		// The cancel intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
		
	/** LOAD action */
    private static final String ACTION_LOAD = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.action.LOAD";
    
    /** SAVE action */
    private static final String ACTION_SAVE = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.action.SAVE";
    
    /** EXPAND action */
    private static final String ACTION_EXPAND = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.action.EXPAND";
    
    /** CANCEL action */
    private static final String ACTION_CANCEL = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.action.CANCEL";

    /** PLAYLIST_LOADED broadcast. */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    
    /** PLAYLIST_NOT_LOADED broadcast. */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** PLAYLIST_EXPANDED broadcast. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** PLAYLIST_SAVED broadcast. */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Error broadcast. */
    public static final String BROADCAST_ERROR = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager.broadcast.ERROR";

    /** Passes the status. */
    private static final String EXTRA_STATUS = "com.velnobex.songs.amardig.PlaylistManager.extra.STATUS";

    /** Pass the resID of the files array. */
    private static final String EXTRA_FILES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
    
    /** Pass the resID of the titles array. */
    private static final String EXTRA_TITLES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
    
    /** Pass the resID of the descriptions array. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    /** Pass the resID of the track types array. */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Pass the filename of the playlist to load. */
    private static final String EXTRA_FILENAME = "com.velnobex.songs.amardig.PlaylistManager.extra.FILENAME";

    /** Pass the max age of the playlist file. */
    private static final String EXTRA_MAX_AGE = "com.velnobex.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Pass the playlist id. */
    private static final String EXTRA_PLAYLIST_ID = "com.velnobex.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";

    /** Pass whether the playlist is to be saved after being expanded. */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velnobex.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Publicly accessible name for the shared prefs var to at least know the playlist status. */
    private static final String PUBLIC_PREFS_NAME = "com.velnobex.songs.amardig.Audioplayer_1588858855_69ade93f2d.PlaylistManager";
}
