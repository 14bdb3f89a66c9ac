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

/** Manages loading, saving and expanding playlists. */
public class Audioplayer_1588858070_3e6057e65b_PlaylistManager extends IntentService {

  /**
   * The package name prefixes every preference name, action, broadcast and extra key, so none of
   * them clash with keys from other packages.
   */
  private static final String PACKAGE = Audioplayer_1588858070_3e6057e65b_PlaylistManager.class.getPackage().getName();

  /**
   * This is also the SharedPreferences file shared by writeStatus and readStatus. Renaming it
   * leaves the stored status unread, so readStatus returns UNKNOWN.
   */
  private static final String PREFERENCES_NAME = PACKAGE + ".Audioplayer_1588858070_3e6057e65b.PlaylistManager";
  private static final String ACTION_PREFIX = PREFERENCES_NAME + ".";
  private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

  /**
   * onStartCommand and onHandleIntent compare actions with equals, so senders must use these exact
   * constants.
   */
  public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

  public static final String BROADCAST_PLAYLIST_LOADED=BROADCAST_PREFIX+"PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED=BROADCAST_PREFIX+"PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED=BROADCAST_PREFIX+"PLAYLIST_SAVED";
  public static final String BROADCAST_PLAYLIST_EXPANDED=BROADCAST_PREFIX+"PLAYLIST_EXPANDED";
  public static final String BROADCAST_ERROR=BROADCAST_PREFIX+"ERROR";

  /**
   * The same extra keys are used on incoming intents and on outgoing broadcasts, where receivers
   * read back EXTRA_FILENAME, EXTRA_PLAYLIST_ID and EXTRA_STATUS.
   */
  public static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager.extra.FILENAME";
  public static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_FILES_RES_ID = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

  private static final String STATUS_KEY = "STATUS";

  /**
   * These fields are volatile because onStartCommand and onDestroy run on the main thread while
   * onHandleIntent runs on the IntentService worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Only ever set to true, so once a cancel arrives it stays set for the life of this service
   * instance.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Static so the current playlist outlives one service instance; ACTION_EXPAND and ACTION_SAVE
   * both work on it.
   */
  private static Playlist lastPlaylist;

  /** Creates an IntentService. */
  public Audioplayer_1588858070_3e6057e65b_PlaylistManager() {
    // The name is given to the worker thread, which handles intents one at a time in arrival
    // order.
    super("Audioplayer_1588858070_3e6057e65b_PlaylistManager");
  }

  /**
   * Creates an {@link Intent} to load a playlist (ending with a {@link #BROADCAST_PLAYLIST_LOADED}
   * broadcast)
   *
   * @param context The context that must be used to create the intent
   * @param filename The name of the file containing the playlist
   * @return An intent that can be started on the playlist manager
   *
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent=new Intent(ACTION_LOAD,null,context, Audioplayer_1588858070_3e6057e65b_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);

    // Set the maximum allowed age to 0, which means don't care about the age
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS,0L);
    return(intent);
  }

  /** Invoked by the Android OS when the playlist manager is created. */
  @Override
  public void onCreate() {
    super.onCreate();
    // Must be ready before any intent is handled, since every broadcast is sent through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /** Invoked by the Android OS when the playlist manager is about to be destroyed.  */
  @Override
  public void onDestroy() {

    // If the loader is running (and not saving), cancel it
    if(status!=PlaylistStatus.SAVING &&
       loader!=null &&
       ( (loader.isLoading()) || (loader.isSaving()))) {

      // Setting the mode is the only cancellation signal given to the loader. It is skipped while
      // SAVING so a save in progress is not interrupted.
      loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
    }

    // If the expander is running, cancel it
    if(expander!=null &&
       ( (expander.isPending()) || (expander.isRunning()))) {

      expander.cancel();
    }

    // The cancellation requests above only set flags and return.
    super.onDestroy();
  }

  /**
   * Invoked by the Android OS when a new intent arrives
   *
   * @param intent The intent that arrived
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    Intent broadcastIntent=null;
    Playlist playlist=null;
    String playlistId=null;
    String filename=null;

    // If there is an intent to process
    if(intent!=null) {

      // See what kind of action it asks for
      String action=intent.getAction();

      // If the action is to load a playlist
      if(ACTION_LOAD.equals(action)) {
        // Persisted before the filename is checked, so isLoading reports true for the whole
        // attempt, including one that then fails.
        setStatus(PlaylistStatus.LOADING);

        // Extract the filename and maximum age of the playlist to load
        filename=intent.getStringExtra(EXTRA_FILENAME);
        // If the extra is absent the limit is 24*60*60*1000 = 86,400,000 ms. createLoadIntent
        // always sets 0, which turns the age check off.
        long maxAge=intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,24*60*60*1000);

        // If the filename is valid
        if(filename!=null && !"".equals(filename)) {

          // Load the playlist
          playlist=loadPlaylist(filename, maxAge);

          // If the cancel flag hasn't been set while the playlist was loading, and neither the loader
          // nor the expander has been cancelled
          if(!cancelled && (loader==null || !loader.isCancelled()) && (expander==null || !expander.isCancelled())) {

            // If the playlist was loaded
            if(playlist!=null) {

              // Initialise the broadcast to report success
              broadcastIntent=new Intent();
              // lastPlaylist is replaced before the broadcast is sent, so receivers calling
              // getCurrentPlaylist see the new playlist.
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Make the loaded playlist the current playlist
              lastPlaylist=playlist;

              // Add the file name and the playlist ID to the broadcast
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            } else {

              // Create a broadcast to report the unsuccessful loading, and add the status
              broadcastIntent=new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
              broadcastIntent.putExtra(EXTRA_STATUS, status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          } else {
            // A cancel received at any point during the load wins. The loaded playlist is not made
            // current here.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename,null);
          }
        } else {

          // There wasn't a filename. Set the status and emit a broadcast to report this
          setStatus(PlaylistStatus.ERROR_LOADING);
          // Both null and empty filenames end up here; broadcastError leaves out the filename
          // extra when it is null.
          broadcastError(filename,null);
        }
      } else if(ACTION_EXPAND.equals(action)) {

        // Record that playlist expansion has started
        setStatus(PlaylistStatus.EXPANDING);

        // Take the current playlist as the one to expand
        Playlist playlistToExpand=lastPlaylist;
        // With no current playlist, the outer else reports ERROR_EXPANDING with neither a filename
        // nor a playlist ID.
        if(playlistToExpand!=null) {

          // Retrieve the ID of the playlist to expand
          playlistId=playlistToExpand.id;

          // Retrieve the string resource IDs for :-
          //
          // 1) The filenames,
          // 2) The track titles,
          // 3) The track descriptions, and
          // 4) The track types
          //
          // from the intent
          int filesResId=intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          // Each ID must name a string-array resource; all four are resolved with getStringArray
          // below.
          int titlesResId=intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descsResId=intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int typesResId=intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

          // Retrieve the file name of the expanded playlist, and whether it should be saved after
          // expansion, from the intent
          filename=intent.getStringExtra(EXTRA_FILENAME);
          // An empty filename turns saving off even if EXTRA_SAVE_AFTER_EXPANDING is true.
          boolean saveExpandedPlaylist=(!"".equals(filename)) &&
                                       intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          playlist=null;
          // Checked before any resources are read, so an earlier cancel skips expansion entirely.
          if(cancelled) {

            // Expansion of the playlist was cancelled. Set the status and emit a broadcast to report this
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

            broadcastError(null,playlistToExpand.id);
            return;
          } else if(playlistToExpand!=null) {

            // Attempt to retrieve the application resources
            Resources res=getResources();

            // If it is possible to retrieve the resources
            if(res!=null) {

              // Create a playlist expander based on the playlist we have
              expander=new Playlist.PlaylistExpander(playlistToExpand.id,
                                                     playlistToExpand.name);

              // If it is possible to expand the playlist
              if(expander!=null) {

                // Retrieve the string arrays specified in the intent
                String[] files=res.getStringArray(filesResId);
                String[] titles=res.getStringArray(titlesResId);
                String[] descs=res.getStringArray(descsResId);
                String[] types=res.getStringArray(typesResId);

                // Inherit some properties of the playlist to expand
                expander.description = playlistToExpand.description;
                // The expander is built from only the id and name, so these fields are copied onto
                // it before expand() runs.
                expander.category = playlistToExpand.category;
                expander.creator = playlistToExpand.creator;
                expander.annotation = playlistToExpand.annotation;

                // Expand the playlist and retrieve the generated playlist
                playlist=expander.addTracks(files,
                                         titles,
                                         descs,
                                         types).build();
              }
            }
          }

          // If the expander was cancelled while the playlist was expanding
          if(expander!=null && expander.isCancelled()) {

            // Expansion of the playlist was cancelled. Set the status and emit a broadcast to report this
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            // Reports the ID of the source playlist.
            broadcastError(null,playlistId);
          } else {

            // If the playlist was expanded
            if(playlist!=null) {

              // Record that expansion was successful
              setStatus(PlaylistStatus.EXPANDED);

              // Pass the playlist that was expanded to the audio service
              AudioService.onPlaylistExpanded(playlist);

              // If the playlist was expanded
              if(playlist!=null) {

                // Broadcast that the playlist was expanded
                broadcastIntent=new Intent();
                // AudioService, lastPlaylist and the broadcast ID all get the expanded playlist.
                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Make the expanded playlist the current playlist
                lastPlaylist=playlist;
                // Set before sending so a receiver calling getCurrentPlaylist gets the expanded
                // playlist.
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
              }

              // If necessary, save the expanded playlist
              if(saveExpandedPlaylist) {
                // Runs after EXPANDED has been broadcast. savePlaylist then moves the status on to
                // SAVING and then SAVED or ERROR_SAVING, and sends its own broadcast.
                savePlaylist(playlist,filename);
              }
            } else {

              // The expansion failed for some reason. Set the status and emit a broadcast to report this
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              // Reached when no resources were available or expansion produced no playlist.
              broadcastError(null,playlistId);
            }
          }
        } else {

          // There is no playlist to expand. Set the status and emit a broadcast to report this
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null,null);
        }
      } else if(ACTION_SAVE.equals(action)) {

        // Save the current playlist to the file whose name is specified in the intent
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever lastPlaylist holds right now, whether loaded, expanded or set through
        // setCurrentPlaylist. A null playlist or filename ends in ERROR_SAVING.
        savePlaylist(lastPlaylist,intent.getStringExtra(EXTRA_FILENAME));
      } else if(ACTION_CANCEL.equals(action)) {

        // We may have received a cancellation intent which was handled in onStartCommand
      }
    }
  }

  /**
   * Invoked by the Android OS to start a service.
   *
   * @param intent The intent containing the configuration for the service (e.g. the action)
   * @param flags Additional data about the request (e.g. START_FLAG_REDELIVERY)
   * @param startId A unique identifier for the request to start the service
   *
   * @return A value indicating how Android is to treat the service if it needs to stop it
   */
  @Override
  public int onStartCommand(Intent intent,
                            int flags,
                            int startId) {

    // If there is an intent to process
    if(intent!=null) {

      // See what kind of action it asks for
      String action=intent.getAction();

      // If it asks for cancellation
      if(ACTION_CANCEL.equals(action)) {

        // Set the cancellation flag, so that a finished load or expansion is reported as cancelled
        cancelled=true;

        // If we have a loader
        if(loader!=null) {

          // Set the loader's mode to cancelling
          loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }

        // If we have an expander
        if(expander!=null) {

          // Ask the expander to cancel
          expander.cancel();
        }
        // Called after the flags are set, so the work still running in onHandleIntent on the
        // worker thread sees the cancellation.
        stopSelf();
      }
    }
    // Every intent, a cancel included, is passed on to IntentService for queuing; in
    // onHandleIntent, ACTION_CANCEL does nothing.
    return(super.onStartCommand(intent,flags,startId));
  }

  /**
   * Loads a playlist
   *
   * @param filename The name of the file containing the playlist
   * @param maxAgeMillis The maximum amount of time since the playlist was saved, in milliseconds
   *
   * @return The playlist that was created from the file, or null if the file wasn't loaded
   */
  private Playlist loadPlaylist(String filename,
                                long maxAgeMillis) {
    Playlist playlist=null;

    // Create a new loader to which we will issue the instruction to load the playlist
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      // The clock is read before load() so that load time is not counted toward the playlist's
      // age.
      try {

        // Record the current system time
        long currentTimeMillis=System.currentTimeMillis();

        // Ask the loader to load the specified playlist
        loader.load(this, filename);

        // If we have loaded the playlist
        if(!loader.isCancelled() && !loader.hasFailed()) {

          // Calculate the age of the playlist
          long ageMillis=currentTimeMillis-loader.timestamp;

          // If the maximum allowed age is specified
          if(maxAgeMillis>0) {

            // If the age of the playlist is older than we'd like
            if(ageMillis<0 || ageMillis>maxAgeMillis) {

              // Emit a status indicating this, and return without a playlist
              setStatus(PlaylistStatus.STALE);
              // A timestamp in the future (negative age) is also treated as stale. With a limit of
              // 86,400,000 and a file saved 25 hours ago, the age is 90,000,000, so the status is
              // STALE and null is returned.
              return (playlist);
            }
          }

          // Retrieve the loaded playlist
          playlist = loader.getPlaylist(this);
          // Set to FRESH even when maxAgeMillis is 0 and no age check took place.
          setStatus(PlaylistStatus.FRESH);

          // Pass the loaded playlist to the audio service
          AudioService.onPlaylistLoaded(playlist);
        } else if(loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnf) {
        // FileNotFoundException is an IOException, so it must be caught first to report NOT_FOUND
        // rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    // Null when the file was stale, missing or unreadable, or when the loader was cancelled or
    // failed.
    return (playlist);
  }

  /**
   * Returns the status of the playlist manager, or UNKNOWN if none
   *
   * @param contextWrapper The context wrapper that must be used to read the status SharedPreferences
   *
   * @return The status of the playlist manager
   *
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status=PlaylistStatus.UNKNOWN;
    // Reads the file that writeStatus commits to, so callers on other threads see status changes
    // made on the worker thread.
    SharedPreferences prefs=contextWrapper.getSharedPreferences(PREFERENCES_NAME,
                                                       Context.MODE_PRIVATE);

    // If the status is available from shared preferences
    if(prefs!=null && prefs.contains(STATUS_KEY)) {

      // Retrieve it
      String statusName=prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
      // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
      // constant, for example after a constant is renamed.
      status=PlaylistStatus.valueOf(statusName);
    }
    return(status);
  }

  /* Getters */
  public static String getActionPrefix() {return(ACTION_PREFIX);}

  /* Setters */
  static void setCurrentPlaylist(Playlist pl) {lastPlaylist=pl;}

  /**
   * Saves a playlist to a file
   *
   * @param playlist The playlist to save
   * @param filename The filename to save to
   */
  private void savePlaylist(Playlist playlist,
                            String filename) {
    // A null playlist, or a null or empty filename, goes straight to ERROR_SAVING.
    if(playlist!=null && filename!=null && !"".equals(filename)) {

      // Create a loader that will save the new playlist
      setStatus(PlaylistStatus.SAVING);
      // This replaces loader, so only the status!=SAVING test in onDestroy keeps a save from being
      // cancelled.
      loader = new Playlist.PlaylistLoader(playlist);
      if(loader==null) {
        return;
      }
      try {

        // Save the playlist to the specified filename
        loader.save(this, filename);

        // Register the fact that the playlist has been saved
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        // Returning here skips the error report below, which every other path reaches.
        return;
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    // filename may be null here, in which case the broadcast carries no filename extra.
    broadcastError(filename, null);
  }

  /**
   * Set the status of the playlist
   *
   * @param newStatus The new status of the playlist
   *
   */
  private void setStatus(PlaylistStatus newStatus) {
    // The field feeds EXTRA_STATUS in broadcasts; the persisted copy feeds readStatus and the is*
    // helpers.
    status=newStatus;
    writeStatus(STATUS_KEY,newStatus);
  }

  /**
   * Broadcast a message indicating that a playlist has been saved
   *
   * @param filename The name of the file to which the playlist was saved
   *
   */
  private void broadcastPlaylistSaved(String filename) {

    // Create a broadcast to report the successful saving of the playlist
    Intent broadcastIntent=new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Persist the status of the playlist manager
   *
   * @param key The key representing the status value to be persisted
   * @param value The value being persisted
   *
   */
  private void writeStatus(String key,
                           PlaylistStatus value) {
    SharedPreferences prefs=getSharedPreferences(PREFERENCES_NAME,
                                              Context.MODE_PRIVATE);

    // If we have the preferences
    if(prefs!=null) {

      // Retrieve a preferences editor
      SharedPreferences.Editor editor=prefs.edit();
      if(editor!=null) {
        editor.putString(key,value.name());
        // commit() writes synchronously, so a readStatus straight afterwards sees the value. This
        // runs only on the worker thread.
        editor.commit();
      }
    }
  }

  /**
   * Broadcast a message indicating a problem with a playlist
   *
   * @param filename The name of the file containing the playlist, or null if not relevant to this error
   * @param playlistId The ID of the playlist in question, or null if not relevant to this error
   *
   */
  private void broadcastError(String filename,
                              String playlistId) {
    Intent broadcastIntent=new Intent();
    // All failures and cancellations share this action; receivers tell them apart by EXTRA_STATUS.
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    // Add the current status to the broadcast
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());

    // If the filename is relevant, add it
    if(filename!=null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }

    // If the playlist ID is relevant, add it
    if(playlistId!=null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /* Utilities */
  static Playlist getCurrentPlaylist() {return(lastPlaylist);}
  /**
   * Reads persisted status, so it reflects the last setStatus even after this service instance is
   * destroyed.
   */
  static boolean isExpanding(ContextWrapper cw) {return(readStatus(cw) == PlaylistStatus.EXPANDING);}
  static boolean isLoading(ContextWrapper cw) {
    PlaylistStatus status=readStatus(cw);
    // EXPANDING counts as loading.
    return( (status==PlaylistStatus.LOADING) ||
            (status==PlaylistStatus.EXPANDING));}
  static boolean isSaving(ContextWrapper cw) {
    PlaylistStatus status=readStatus(cw);
    // EXPANDING counts as saving too, since an expansion may end with a save.
    return( (status==PlaylistStatus.SAVING) ||
            (status==PlaylistStatus.EXPANDING));}
}
