/*
 * Runs playlist loading, expansion and saving one request at a time on a background worker, driven
 * by LOAD, EXPAND, SAVE and CANCEL intents. onHandleIntent dispatches each action. loadPlaylist
 * and savePlaylist do the file work through a Playlist.PlaylistLoader, and EXPAND builds a new
 * playlist from resource string arrays through a Playlist.PlaylistExpander. Every state change
 * goes through setStatus, which keeps the volatile field and a private SharedPreferences entry in
 * step, so the static getStatus helpers can read it from outside the service. Results go out as
 * local broadcasts, and a static current playlist is shared with callers and replaced whenever a
 * load or expansion succeeds.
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

public class Audioplayer_1588858760_c937b54f49_PlaylistManager extends IntentService
{
    /////////////////////////////////////////////////////// MEMBERS
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any one service instance. EXPAND and SAVE read it, and successful
     * loads and expansions overwrite it.
     */
    private static Playlist currentPlaylist;
    /**
     * Held as a field so CANCEL and onDestroy can set its mode from the main thread while the
     * worker is still inside load or save.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by CANCEL and never reset in this class, so after a cancel every later LOAD or EXPAND
     * handled by the same instance reports as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    /////////////////////////////////////////////////////// CONSTRUCTOR
    
    public Audioplayer_1588858760_c937b54f49_PlaylistManager()
    {
        // The string names the IntentService worker thread.
        super("Audioplayer_1588858760_c937b54f49_PlaylistManager");
    }

    /////////////////////////////////////////////////////// STATIC FUNCTIONS

	public static String getActionPrefix()
    {
        // Every action and broadcast name is this prefix plus a suffix such as action.LOAD, so
        // senders and receivers must build them the same way.
        return "com.example.songs.amardig.Audioplayer_1588858760_c937b54f49.PlaylistManager.";
    }

    /**
     * The max age of 0 makes loadPlaylist accept the file however old it is. An intent without
     * that extra falls back to one day instead.
     */
    static Intent createLoadIntent(Context context, String playlistFilename)
    {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1588858760_c937b54f49_PlaylistManager.class);
        intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
        intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Reads the status persisted by setStatus, so any component with a context can poll the
     * service state. With nothing stored yet it reports UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.example.songs.amardig.Audioplayer_1588858760_c937b54f49.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        
        return status;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /////////////////////////////////////////////////////// CALLBACKS

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before any intent is handled, since every send helper uses it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread, possibly while the worker is still inside a load or an expansion.
     * Setting the loader mode and cancelling the expander are the only ways this class stops that
     * work.
     */
    @Override
    public void onDestroy()
    {
        // unless we're saving, cancel currently loading playlist, if necessary
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving()))
            playlistFile.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;

        // cancel expanding playlist, if necessary
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, so requests are handled strictly in arrival order and
     * never overlap. CANCEL is acted on earlier, in onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ((getActionPrefix() + "action.LOAD").equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String playlistFilename = intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");
                // One day applies only when the extra is absent. createLoadIntent always passes 0,
                // which disables the age check.
                final long maxPlaylistAge = intent.getLongExtra("com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                
                // A missing or empty name fails at once with ERROR_LOADING, before any loader is
                // created.
                if (playlistFilename == null || "".equals(playlistFilename))
                {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	sendError(playlistFilename, null);
                    return;
                }

                // Returns null for a stale, missing, failed or cancelled file. The status
                // loadPlaylist set tells these apart.
                final Playlist playlist = loadPlaylist(playlistFilename, maxPlaylistAge);

                // loading may have been cancelled in the meantime
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
                {
                    // Any of the three cancel signals overrides the load result, so a playlist
                    // loaded just before CANCEL arrived is neither broadcast nor made current.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(playlistFilename, null);
                }
                else if (playlist != null)
                    sendPlaylistLoaded(playlist, playlistFilename);
                else
                {
                	// Reached when the load produced no playlist without being cancelled. The
                	// status extra carries what loadPlaylist set, such as STALE, NOT_FOUND or
                	// ERROR_LOADING.
                	final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
                return;
            }
            
            if ((getActionPrefix() + "action.EXPAND").equals(action))
            {
            	// Expansion works on the shared static playlist, so it needs an earlier successful
            	// LOAD or EXPAND, or a setCurrentPlaylist call.
            	setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so that a setCurrentPlaylist call from another thread cannot
                // swap the playlist partway through.
                final Playlist playlistToExpand = currentPlaylist;
                
                if (playlistToExpand == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                    return;
                }
                
                // These string-array resource IDs go to addTracks in the order files, titles,
                // descriptions, track types. An absent extra reads as 0.
                int filesResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String playlistFilename = intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");
                // Saving needs both the flag and a filename other than the empty string. A null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(playlistFilename) && intent.getBooleanExtra("com.example.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                // Captured before expansion so the error broadcasts below can name the source
                // playlist.
                final String playlistId = playlistToExpand.id;

                // expanding may have been cancelled already
                Playlist expandedPlaylist = null;
                if (cancelled)
                {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	sendError(null, playlistToExpand.id);
                	return;
                }
                else if (playlistToExpand != null)
                {
                    // Expand playlist
                    final Resources resources = getResources();
                    if (resources != null)
                    {
                        // Stored in the field before the arrays are read, so a CANCEL arriving
                        // during addTracks or build can reach it.
                        playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                        if (playlistExpander != null)
                        {
                            // load files, titles, descriptions, track types arrays from resources
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The source's creator, info, annotation and image carry over. The
                            // tracks come from the resource arrays.
                            playlistExpander.creator = playlistToExpand.creator;
                            playlistExpander.info = playlistToExpand.info;
                            playlistExpander.annotation = playlistToExpand.annotation;
                            playlistExpander.image = playlistToExpand.image;
                            expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // expanding may have been cancelled in the meantime
                if ((playlistExpander != null && playlistExpander.isCancelled()))
                {
                    // A cancel during addTracks or build discards any result, even a finished one.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, playlistId);
                }
                else if (expandedPlaylist != null)
                {
                	setStatus(PlaylistStatus.EXPANDED);
                	// AudioService is notified before the broadcast goes out and before any save.
                	AudioService.onPlaylistExpanded(expandedPlaylist);
                    // Also replaces the shared current playlist, so a later SAVE writes the
                    // expanded version.
                    sendPlaylistExpanded(expandedPlaylist);

                    // Save playlist (if requested)
                    if (saveAfterExpanding)
                    	savePlaylist(expandedPlaylist, playlistFilename);
                }
                else
                {
                	// Reached when resources were unavailable or build returned null.
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	sendError(null, playlistId);
                }
                return;
            }
            
            if ((getActionPrefix() + "action.SAVE").equals(action))
            {
            	// SAVE writes whichever playlist is current when this intent is handled. Earlier
            	// queued actions may have replaced it since the intent was sent.
            	setStatus(PlaylistStatus.SAVING);
                final String playlistFilename = intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), playlistFilename);
                return;
            }
            
            // Nothing to do here. The flag and the cancel calls already ran in onStartCommand when
            // this intent arrived.
            if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                // handled in onStartCommand()
            }
        }
    }
    
    /**
     * Runs on the main thread before super queues the intent. That is why CANCEL is handled here:
     * in onHandleIntent it would wait behind the very load or expansion it is meant to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
            	cancelled = true;
                
            	// If a playlist is being loaded, set LoadMode to CANCELLED
            	// If a playlist is being expanded, cancel the expansion
                if (playlistFile != null)
                    playlistFile.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();

                // The system then destroys the service, and onDestroy repeats the cancel checks.
                // The CANCEL intent is still passed to super and later reaches onHandleIntent as a
                // no-op.
                stopSelf(); // Kill Service
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /////////////////////////////////////////////////////// FUNCTIONS
    
    private void setStatus(PlaylistStatus statusToSet)
    {
    	// The field serves broadcasts from this instance, and the preference serves the static
    	// getStatus readers.
    	status = statusToSet;
    	saveStatus("STATUS", statusToSet);
    }
    
    private void saveStatus(String name, PlaylistStatus value)
    {
    	final SharedPreferences prefs = getSharedPreferences("com.example.songs.amardig.Audioplayer_1588858760_c937b54f49.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(name, value.name());
                // commit blocks until the write completes, and the handlers call this from the
                // worker thread.
                editor.commit();
            }
        }
    }
    
    /**
     * Returns the playlist only when the file loaded, was not cancelled and passed the age check;
     * otherwise the status records why. A cancelled load sets no status here, leaving LOADING for
     * the cancel check in onHandleIntent to replace.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxPlaylistAge)
    {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile == null)
            return null;

        try
        {
            // Taken before load, so the time spent reading the file does not count toward the
            // playlist's age.
            final long now = System.currentTimeMillis(); // ms since Jan 1st 1970

            playlistFile.load(this, playlistFilename);

            if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
            {
                final long playlistAge = now - playlistFile.timestamp;

                // A max age of 0 or less accepts any file. With the one-day limit of 86400000 ms,
                // a file stamped 90000000 ms ago has age 90000000 and becomes STALE. A future
                // timestamp gives a negative age and is also STALE.
                if (maxPlaylistAge <= 0 || (playlistAge >= 0 && playlistAge <= maxPlaylistAge)) // if playlist version is up-to-date, process it for playing
                {
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService receives the fresh playlist at once, ahead of the
                    // PLAYLIST_LOADED broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else setStatus(PlaylistStatus.STALE);
            }
            else if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);

        }
        catch (FileNotFoundException e)
        {
            // Caught before the general IOException because it is a subclass, so a missing file
            // reports NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Used both by SAVE and after EXPAND. Any null or empty input ends in ERROR_SAVING and an
     * error broadcast, with no file access.
     */
    private void savePlaylist(Playlist playlistToSave, String playlistFilename)
    {
        if (playlistToSave == null || playlistFilename == null || "".equals(playlistFilename))
        {
        	setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(playlistFilename, null);
            return;
        }

        // Set again because the EXPAND path arrives here with status EXPANDED, and onDestroy
        // relies on SAVING to let the write finish.
        setStatus(PlaylistStatus.SAVING);
        // Replaces the field, so from here on CANCEL and onDestroy act on this saver instead of
        // any earlier loader.
        playlistFile = new Playlist.PlaylistLoader(playlistToSave);
        if (playlistFile == null)
            return;

        try
        {
            playlistFile.save(this, playlistFilename);
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSaved(playlistFilename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(playlistFilename, null);
        }
    }
    
    /**
     * Makes the loaded playlist the shared current one before broadcasting its id, so receivers
     * can fetch it with getCurrentPlaylist.
     */
    private void sendPlaylistLoaded(Playlist playlist, String playlistFilename)
    {
        if (playlist != null)
        {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
            broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }
    
    private void sendPlaylistExpanded(Playlist expandedPlaylist)
    {
        if (expandedPlaylist != null)
        {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }
    
    private void sendPlaylistSaved(String playlistFilename)
    {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
        broadcaster.sendBroadcast(broadcastIntent);
    }
    
    /**
     * The status extra comes from the field just set and names the kind of failure. Filename and
     * id are added only when known; for example, EXPAND errors carry only the id.
     */
    private void sendError(String playlistFilename, String playlistId)
    {
    	final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null)
            broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
        if (playlistId != null)
            broadcastIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }
}
