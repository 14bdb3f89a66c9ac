/*
 * Runs the shared flow of a playlist screen. onCreate registers for the manager's broadcasts and
 * asks it to load a file named after the concrete class. The receiver then fills the list or asks
 * for an expansion. A tap starts a TrackFetcher, whose result handleLookupResult routes to the
 * subclass helpers. Those helpers call back into endLookup, writeInfo, markSelected and the dialog
 * methods, so all info text and selection state lives here. Only one lookup runs at a time.
 */
package com.velnobex.songs.amardig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What every audio player screen does: it loads its playlist through its PlaylistManager, or on
 * first run expands it from the screen's own four string arrays and saves it, lists the tracks, and
 * shows a tapped track's info in dialog 2 after a lookup under dialog 3. Each screen supplies its
 * manager's statics and its own lookup, details, no-details and error helpers, which fill the
 * screen's info fields and call back into the methods here.
 */
abstract class AudioplayerScreen extends Activity {
    /**
     * These ids go to showDialog and removeDialog; the helpers pass the bare numbers 2 and 3 for
     * them.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_LOOKUP = 3;

    private final String extraPrefix;
    private final int filesResId;
    private final int titlesResId;
    private final int descriptionsResId;
    private final int trackTypesResId;
    private final int thirdLabelResId;
    private final int lastLabelResId;

    private final List<AudioItem> tracks = new ArrayList<>();
    private final TrackAdapter adapter = new TrackAdapter();
    private final BroadcastReceiver playlistReceiver = new PlaylistReceiver();
    /**
     * Both are set in onCreate: the id is the concrete class's simple name and the file is that
     * name plus ".playlist". Broadcasts for any other id or file are ignored.
     */
    private String playlistId;
    private String playlistFile;
    /**
     * The running fetcher, or null once a helper calls endLookup; it is cancelled on a new tap or
     * on destroy.
     */
    private TrackFetcher lookup;
    /**
     * onCreateDialog sets this for dialog 3, so handleLookupResult can dismiss that dialog from
     * any thread through runOnUiThread.
     */
    private ProgressDialog lookupDialog;
    /**
     * The row last tapped; it is highlighted only once markSelected runs.
     */
    private int tappedPosition = RecyclerView.NO_POSITION;
    private CharSequence info = "";

    AudioplayerScreen(String extraPrefix, int filesResId, int titlesResId, int descriptionsResId,
                      int trackTypesResId, int thirdLabelResId, int lastLabelResId) {
        this.extraPrefix = extraPrefix;
        this.filesResId = filesResId;
        this.titlesResId = titlesResId;
        this.descriptionsResId = descriptionsResId;
        this.trackTypesResId = trackTypesResId;
        this.thirdLabelResId = thirdLabelResId;
        this.lastLabelResId = lastLabelResId;
    }

    // The paired PlaylistManager's own statics.
    abstract String actionPrefix();

    abstract Intent loadIntent(String filename);

    abstract Playlist currentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    // The screen's own helpers.
    abstract TrackFetcher.Listener lookupListener(AudioItem item);

    abstract TrackDetailsListener detailsListener(AudioItem item);

    abstract Runnable noDetails(AudioItem item);

    abstract Runnable lookupFailed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each screen class gets its own playlist: AudioplayerActivity loads
        // "AudioplayerActivity.playlist".
        playlistId = getClass().getSimpleName();
        playlistFile = playlistId + ".playlist";
        setContentView(R.layout.audioplayer);
        RecyclerView list = (RecyclerView) findViewById(R.id.tracks);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        list.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(actionPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(actionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(actionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before the load request starts, so no answer is sent before
        // anyone is listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(loadIntent(playlistFile));
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate and cancels any running lookup.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        if (lookup != null) {
            lookup.cancel();
        }
        super.onDestroy();
    }

    /** Loaded or expanded, the manager's current playlist is listed; not loaded, it is expanded from the arrays. */
    private final class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcast = intent.getAction().substring(actionPrefix().length());
            String filename = intent.getStringExtra(extraPrefix + "FILENAME");
            String id = intent.getStringExtra(extraPrefix + "PLAYLIST_ID");
            // When this screen's file has no saved playlist, an empty playlist titled with the
            // screen's title becomes current. The same load intent, switched to EXPAND and given
            // the four array ids, then asks the manager to build the tracks and save them.
            if ("broadcast.PLAYLIST_NOT_LOADED".equals(broadcast) && playlistFile.equals(filename)) {
                setCurrentPlaylist(new Playlist(playlistId, getTitle().toString()));
                Intent expand = loadIntent(playlistFile).setAction(actionPrefix() + "action.EXPAND");
                expand.putExtra(extraPrefix + "FILES_RES_ID", filesResId);
                expand.putExtra(extraPrefix + "TITLES_RES_ID", titlesResId);
                expand.putExtra(extraPrefix + "DESCRIPTIONS_RES_ID", descriptionsResId);
                expand.putExtra(extraPrefix + "TRACK_TYPES_RES_ID", trackTypesResId);
                expand.putExtra(extraPrefix + "SAVE_AFTER_EXPANDING", true);
                startService(expand);
            } else if (("broadcast.PLAYLIST_LOADED".equals(broadcast) && playlistFile.equals(filename))
                    || ("broadcast.PLAYLIST_EXPANDED".equals(broadcast) && playlistId.equals(id))) {
                Playlist playlist = currentPlaylist();
                if (playlist != null) {
                    tracks.clear();
                    tracks.addAll(playlist.tracks);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    final void onTrackTapped(int position) {
        // Remembered so that markSelected can highlight this row once a helper has shown its info.
        AudioItem item = tracks.get(position);
        tappedPosition = position;
        // The previous fetcher is cancelled before dialog 3 and the new fetcher start.
        if (lookup != null) {
            lookup.cancel();
        }
        showDialog(DIALOG_LOOKUP);
        // The subclass supplies a listener bound to this item; start() returns the fetcher that is
        // kept in lookup.
        lookup = new TrackFetcher(this, item, lookupListener(item)).start();
    }

    /**
     * Runs on the lookup's thread: dialog 3 is dismissed and the helpers it hands on to run on the UI
     * thread. A local file goes to the details helper, a URL to the no-details helper, a failed
     * lookup to the error helper. Dialog 3 is dismissed as the object onCreateDialog built, since
     * an earlier lookup's helper may have removed its id.
     */
    final void handleLookupResult(AudioItem item, final TrackLookupResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lookupDialog.dismiss();
            }
        });
        if (result == null) {
            runOnUiThread(lookupFailed());
        } else if (result.file != null) {
            // This listener is built on the lookup thread. The result.details it receives may be
            // null, which the helper shows as empty fields.
            final TrackDetailsListener listener = detailsListener(item);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onTrackDetails(result.details);
                }
            });
        } else {
            runOnUiThread(noDetails(item));
        }
    }

    final void endLookup() {
        // Lets the helpers mark the fetch as finished, so no later cancel is sent to it.
        lookup = null;
    }

    /** Writes the info fields into dialog 2, leaving out those that are empty; showDialog builds it anew. */
    final void writeInfo(String title, String artist, String album, String third, String comment, String last) {
        // For example, title "Song", empty artist, album, third and comment, and last "/a.mp3"
        // give two lines: the title label with ": Song", then the last label with ": /a.mp3".
        StringBuilder text = new StringBuilder();
        appendLine(text, R.string.label_title, title);
        appendLine(text, R.string.label_artist, artist);
        appendLine(text, R.string.label_album, album);
        appendLine(text, thirdLabelResId, third);
        appendLine(text, R.string.label_comment, comment);
        appendLine(text, lastLabelResId, last);
        info = text.toString();
        // A kept dialog would reuse its old message, because onCreateDialog runs only for an id
        // that has no dialog yet.
        removeDialog(DIALOG_TRACK_INFO);
    }

    private void appendLine(StringBuilder text, int labelResId, String value) {
        // Null and empty values add nothing, and a newline goes only between lines, never before
        // the first one.
        if (value != null && value.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(getString(labelResId)).append(": ").append(value);
        }
    }

    final void markSelected() {
        // Setting the position and redrawing every row moves the activated highlight to the tapped
        // row.
        adapter.selectedPosition = tappedPosition;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            return new AlertDialog.Builder(this)
                    .setMessage(info)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        if (id == DIALOG_LOOKUP) {
            // Kept in lookupDialog so handleLookupResult can dismiss it; it is indeterminate,
            // showing a spinner without any progress figure.
            lookupDialog = new ProgressDialog(this);
            lookupDialog.setIndeterminate(true);
            lookupDialog.setMessage(getString(R.string.looking_up_track));
            return lookupDialog;
        }
        return super.onCreateDialog(id);
    }

    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int selectedPosition = RecyclerView.NO_POSITION;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_row, parent, false);
            // The row itself serves as the view; an empty anonymous subclass is needed because
            // ViewHolder is abstract.
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) { };
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it reflects the row's current
                    // place in the list.
                    onTrackTapped(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(tracks.get(position).title);
            holder.itemView.setActivated(position == selectedPosition);
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
