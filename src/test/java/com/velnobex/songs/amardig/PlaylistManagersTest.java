/*
 * Drives eleven IntentService playlist managers through one parameterized Robolectric run per
 * manager, each with its own action prefix, extra prefix and list of fields it copies when
 * expanding. Each test builds intents with request() or the manager's load-intent builder and
 * hands them to run(), which starts the service and drains its worker looper. It then checks the
 * local broadcasts that receiver collects into received, the status stored in shared preferences
 * and the static current playlist. The managers' static helpers are reached by reflection through
 * staticMethod() and query(), so each helper must be the only one of its signature or name prefix
 * in its class. listen() clears the static playlists before every test because they outlive a
 * single service run.
 */
package com.velnobex.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loading, expanding, saving, cancelling and status queries of the eleven playlist managers, each
 * started as Android starts a service, with its own action and extra prefixes. Their static helpers
 * carry different names, so they are found by signature (and by name prefix for the status queries).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest {
    /**
     * Package of the manager classes: the constructor prepends it to each row's name for
     * Class.forName, and it also begins the extra prefix that most managers share.
     */
    private static final String PKG = "com.velnobex.songs.amardig.";
    /**
     * Space-separated suffixes of every broadcast the tests check; listen() turns each into
     * actionPrefix + "broadcast." + suffix, so the receiver hears only the manager under test.
     */
    private static final String BROADCASTS = "PLAYLIST_LOADED PLAYLIST_NOT_LOADED PLAYLIST_EXPANDED PLAYLIST_SAVED ERROR";
    /** A playlist saved in 2001, in the loader's file format. */
    private static final String OLD_SAVE = "timestamp=1000000000000\nid=saved\nname=Saved long ago\ntracks=2\n"
            + "track.1.id=1\ntrack.1.title=First\ntrack.1.path=first.mp3\n"
            + "track.2.id=2\ntrack.2.title=Second\ntrack.2.path=second.mp3\n";

    /**
     * Each row holds the manager's simple class name, its action prefix, its extra prefix and a
     * space-separated list of the PlaylistInfo field names it copies; {0} labels each run with the
     * class name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers() {
        // Extra prefix for the rows that do not give one of their own.
        String extra = PKG + "PlaylistManager.extra.";
        return Arrays.asList(new Object[][] {
            {"AudioplayerPlaylistManager", "com.example.music.player.Audioplayer_1588858948_73d01338f2.PlaylistManager.",
                "com.example.music.player.PlaylistManager.extra.", "fadeTime waitTime shuffleMode repeatMode"},
            {"Audioplayer_1588858070_3e6057e65b_PlaylistManager", PKG + "Audioplayer_1588858070_3e6057e65b.PlaylistManager.",
                extra, "description category creator annotation"},
            {"Audioplayer_1588858513_bef49d12a1_PlaylistManager", PKG + "Audioplayer_1588858513_bef49d12a1.PlaylistManager.",
                extra, "info metadata options extras"},
            {"Audioplayer_1588858608_a1d376ce51_PlaylistManager", PKG + "Audioplayer_1588858608_a1d376ce51.PlaylistManager.",
                extra, "type language version description"},
            {"Audioplayer_1588858760_c937b54f49_PlaylistManager",
                "com.example.songs.amardig.Audioplayer_1588858760_c937b54f49.PlaylistManager.",
                "com.example.songs.amardig.PlaylistManager.extra.", "creator info annotation image"},
            {"Audioplayer_1588858855_69ade93f2d_PlaylistManager", PKG + "Audioplayer_1588858855_69ade93f2d.PlaylistManager.",
                extra, "tracks descriptions titles types"},
            {"Audioplayer_1588859121_288a533d87_PlaylistManager", PKG + "Audioplayer_1588859121_288a533d87.PlaylistManager.",
                extra, "creator image description version"},
            {"Audioplayer_1588859230_eba7e0f98c_PlaylistManager",
                "com.example.songs.amardig.Audioplayer_1588859230_eba7e0f98c.PlaylistManager.",
                "com.example.songs.amardig.PlaylistManager.extra.", "artist image description genre"},
            {"Audioplayer_1588859328_6b352f44a1_PlaylistManager",
                "com.example.songs.app.Audioplayer_1588859328_6b352f44a1.PlaylistManager.",
                "com.example.songs.app.PlaylistManager.extra.", "description image creator version"},
            {"Audioplayer_1588859407_62fe60cf70_PlaylistManager", PKG + "Audioplayer_1588859407_62fe60cf70.PlaylistManager.",
                extra, "folder prefix suffix extension"},
            {"Audioplayer_1588859484_46ceb5bfdf_PlaylistManager",
                "com.sampledev.songs.amardig.Audioplayer_1588859484_46ceb5bfdf.PlaylistManager.",
                "com.sampledev.songs.amardig.PlaylistManager.extra.", "creator image description category"},
        });
    }

    /**
     * Resolved from PKG plus the row's name; run(), request() and every reflective lookup act on
     * this class.
     */
    private final Class<? extends IntentService> manager;
    /**
     * Always ends with a dot: request() appends "action.", action() and listen() append
     * "broadcast.", and the status test strips the dot to get the preferences name.
     */
    private final String actionPrefix;
    private final String extraPrefix;
    /** The fields this manager copies from its playlist onto the expander. */
    private final List<String> copied;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts delivered since the last clear, in delivery order. Tests clear it before each run
     * they check, because only() requires exactly one entry.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    /**
     * Class.forName throws if a row names a class that is not in PKG, and asSubclass throws
     * ClassCastException if it is not an IntentService, so a bad row fails before any test runs.
     */
    public PlaylistManagersTest(String name, String actionPrefix, String extraPrefix, String copied)
            throws ClassNotFoundException {
        this.manager = Class.forName(PKG + name).asSubclass(IntentService.class);
        this.actionPrefix = actionPrefix;
        this.extraPrefix = extraPrefix;
        this.copied = Arrays.asList(copied.split(" "));
    }

    @Before
    public void listen() throws Exception {
        IntentFilter filter = new IntentFilter();
        for (String broadcast : BROADCASTS.split(" ")) {
            filter.addAction(actionPrefix + "broadcast." + broadcast);
        }
        // An intent matches only if the filter holds every category the intent carries, so adding
        // the default category lets broadcasts tagged with it through, as well as untagged ones.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // The current playlist and AudioService's playlists are static; each test starts without them.
        setCurrent(null);
        AudioService.loadedPlaylist = null;
        AudioService.expandedPlaylist = null;
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void loadsASavedPlaylistFreshOrStaleAndReportsAMissingFileOrName() throws Exception {
        write("saved.playlist", OLD_SAVE);
        // The manager's one static Context, String to Intent method builds the load request, and
        // its intent is run unchanged, so every extra it sets reaches the service.
        run((Intent) staticMethod(Intent.class, Context.class, String.class).invoke(null, app, "saved.playlist"));
        // The load intent turns the age check off, so a file saved in 2001 still loads.
        assertEquals("saved", only("PLAYLIST_LOADED").getStringExtra(extraPrefix + "PLAYLIST_ID"));
        assertEquals("saved.playlist", only("PLAYLIST_LOADED").getStringExtra(extraPrefix + "FILENAME"));
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = current();
        // Compared by identity: the manager gives AudioService the same object it made current,
        // not an equal copy.
        assertSame(loaded, AudioService.loadedPlaylist);
        assertEquals("Saved long ago", loaded.name);
        assertEquals(2, loaded.tracks.size());
        assertEquals("Second", loaded.tracks.get(1).title);
        assertEquals("second.mp3", loaded.tracks.get(1).path);

        // Without a max age extra the default of one day applies.
        setCurrent(null);
        // The first load's playlist was cleared above, so assertNotLoaded's null check shows that
        // these loads made nothing current. A plain request carries no max age, so the same file
        // is now STALE, and a name with no file gives NOT_FOUND.
        assertNotLoaded(request("LOAD", "saved.playlist"), PlaylistStatus.STALE);
        assertNotLoaded(request("LOAD", "absent.playlist"), PlaylistStatus.NOT_FOUND);

        received.clear();
        // An empty file name yields a single ERROR broadcast carrying ERROR_LOADING, not the
        // PLAYLIST_NOT_LOADED that a missing file gives.
        run(request("LOAD", ""));
        assertEquals(PlaylistStatus.ERROR_LOADING.name(), only("ERROR").getStringExtra(extraPrefix + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
    }

    @Test
    public void expandsFromStringArraysSavesAndLoadsTheResultBack() throws Exception {
        // The source starts with one track (id 1) and a distinct value in each copied text field,
        // so assertExpanded can tell which fields and tracks were carried over.
        Playlist source = new Playlist("p2", "Expanded");
        AudioItem kept = new AudioItem();
        kept.id = "1";
        kept.path = "kept.mp3";
        source.tracks.add(kept);
        for (String name : copied) {
            // "tracks" names the track list, which assertExpanded checks by count and position; it
            // is not a text field to fill. The other fields are set without setAccessible, so they
            // must be reachable from this package.
            if (!name.equals("tracks")) {
                PlaylistInfo.class.getDeclaredField(name).set(source, "the " + name);
            }
        }
        setCurrent(source);
        // The four arrays come from one manager's resources whichever manager runs.
        // SAVE_AFTER_EXPANDING makes the manager write the result to the request's file name.
        Intent expand = request("EXPAND", "expanded.playlist")
                .putExtra(extraPrefix + "FILES_RES_ID", R.array.audioplayer_1588858513_bef49d12a1_files)
                .putExtra(extraPrefix + "TITLES_RES_ID", R.array.audioplayer_1588858513_bef49d12a1_titles)
                .putExtra(extraPrefix + "DESCRIPTIONS_RES_ID", R.array.audioplayer_1588858513_bef49d12a1_descriptions)
                .putExtra(extraPrefix + "TRACK_TYPES_RES_ID", R.array.audioplayer_1588858513_bef49d12a1_track_types)
                .putExtra(extraPrefix + "SAVE_AFTER_EXPANDING", true);
        run(expand);
        // Exactly two broadcasts arrive, expansion before save, and the first carries the source
        // playlist's id.
        assertEquals(Arrays.asList(action("PLAYLIST_EXPANDED"), action("PLAYLIST_SAVED")), actions());
        assertEquals("p2", received.get(0).getStringExtra(extraPrefix + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.SAVED, status());
        // AudioService is handed the expanded playlist, the one made current.
        assertSame(current(), AudioService.expandedPlaylist);
        assertExpanded(current());

        // Just saved, so it is fresh under the default max age of one day.
        setCurrent(null);
        received.clear();
        // A plain load of the file just written must rebuild the same expanded playlist, which
        // shows that expansion survives the file format.
        run(request("LOAD", "expanded.playlist"));
        assertEquals(Arrays.asList(action("PLAYLIST_LOADED")), actions());
        assertEquals(PlaylistStatus.FRESH, status());
        assertExpanded(current());
    }

    @Test
    public void savesTheCurrentPlaylistWithEveryFieldAndReportsASaveError() throws Exception {
        // With no current playlist, a save gives one ERROR broadcast with ERROR_SAVING, and no
        // file is created.
        run(request("SAVE", "nothing.playlist"));
        assertEquals(PlaylistStatus.ERROR_SAVING.name(), only("ERROR").getStringExtra(extraPrefix + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());
        assertFalse(app.getFileStreamPath("nothing.playlist").exists());

        // Text the file format must escape, in every field of the playlist and of a track.
        String odd = "a = b: c #!\\n\nline 2 \u00e9\u266a ";
        Playlist playlist = new Playlist(odd + "id", odd + "name");
        AudioItem track = new AudioItem();
        // Every String instance field gets odd plus its own name, so a value landing in the wrong
        // field also fails. Fields declared on AudioItem go to the track and all others to the
        // playlist.
        for (Field field : textFields(PlaylistInfo.class, AudioItem.class)) {
            field.set(field.getDeclaringClass() == AudioItem.class ? track : playlist, odd + field.getName());
        }
        playlist.tracks.add(track);
        // A second track with every text field left null shows that null fields load back as null
        // rather than as empty text.
        playlist.tracks.add(new AudioItem());
        setCurrent(playlist);
        received.clear();
        run(request("SAVE", "odd.playlist"));
        assertEquals("odd.playlist", only("PLAYLIST_SAVED").getStringExtra(extraPrefix + "FILENAME"));
        assertEquals(PlaylistStatus.SAVED, status());

        setCurrent(null);
        // The reload uses the same load-intent builder as the first test, so whatever extras it
        // sets apply here too, and loaded is a new object read from the file.
        run((Intent) staticMethod(Intent.class, Context.class, String.class).invoke(null, app, "odd.playlist"));
        Playlist loaded = current();
        assertNotSame(playlist, loaded);
        assertEquals(2, loaded.tracks.size());
        // Compares every String field of Playlist and PlaylistInfo, including id and name, against
        // the saved values.
        for (Field field : textFields(Playlist.class, PlaylistInfo.class)) {
            assertEquals(field.getName(), field.get(playlist), field.get(loaded));
        }
        for (Field field : textFields(AudioItem.class)) {
            assertEquals(field.getName(), field.get(track), field.get(loaded.tracks.get(0)));
            assertNull(field.getName(), field.get(loaded.tracks.get(1)));
        }

        // A file that cannot be written.
        assertTrue(app.getFileStreamPath("folder.playlist").mkdir());
        received.clear();
        run(request("SAVE", "folder.playlist"));
        assertEquals(PlaylistStatus.ERROR_SAVING.name(), only("ERROR").getStringExtra(extraPrefix + "STATUS"));
    }

    // The cancel arrives while the request waits on the worker thread.
    @Test
    public void cancelStopsALoadAndAnExpansion() throws Exception {
        write("saved.playlist", OLD_SAVE);
        // run() queues both intents before letting the worker go, so the cancel is already in when
        // the load runs. The file is valid, yet nothing becomes current and the ERROR names the
        // file.
        run(request("LOAD", "saved.playlist"), request("CANCEL", null));
        Intent error = only("ERROR");
        assertEquals(PlaylistStatus.CANCELLED_LOADING.name(), error.getStringExtra(extraPrefix + "STATUS"));
        assertEquals("saved.playlist", error.getStringExtra(extraPrefix + "FILENAME"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
        assertNull(current());

        Playlist source = new Playlist("p4", "Cancelled");
        setCurrent(source);
        received.clear();
        // Saving after expansion is requested too, so the absent file shows that a cancelled
        // expansion skips the save; the source stays the current playlist, and the ERROR carries
        // its id.
        Intent expand = request("EXPAND", "expanded.playlist").putExtra(extraPrefix + "SAVE_AFTER_EXPANDING", true);
        run(expand, request("CANCEL", null));
        error = only("ERROR");
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), error.getStringExtra(extraPrefix + "STATUS"));
        assertEquals("p4", error.getStringExtra(extraPrefix + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertSame(source, current());
        assertFalse(app.getFileStreamPath("expanded.playlist").exists());
    }

    @Test
    public void statusQueriesReadTheStoredStatus() throws Exception {
        // Nothing has been stored yet, so the query reports UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, status());
        // For example, PKG + "Audioplayer_1588858070_3e6057e65b.PlaylistManager." becomes the same
        // string without its final dot. A manager that declares getPrefsName must return exactly
        // that.
        String prefs = actionPrefix.substring(0, actionPrefix.length() - 1);
        for (Method method : manager.getDeclaredMethods()) {
            if (method.getName().equals("getPrefsName")) {
                assertEquals(prefs, method.invoke(null));
            }
        }
        for (PlaylistStatus stored : PlaylistStatus.values()) {
            // Each status is written as its enum name under the STATUS key that status() reads
            // back. commit() must report success so that the write is in place before the queries
            // run.
            assertTrue(app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString("STATUS", stored.name()).commit());
            assertEquals(stored, status());
            boolean expanding = stored == PlaylistStatus.EXPANDING;
            // isExpanding holds only for EXPANDING, while isLoading and isSaving also hold for
            // EXPANDING besides their own status; every other status makes all three false.
            assertEquals(stored.name(), expanding, query("isExpanding"));
            assertEquals(stored.name(), expanding || stored == PlaylistStatus.LOADING, query("isLoading"));
            assertEquals(stored.name(), expanding || stored == PlaylistStatus.SAVING, query("isSaving"));
        }
    }

    // A loader failure is an ERROR_LOADING, not a cancel (9407 once tested hasError() in its cancel check).
    @Test
    public void aFileThatHoldsNoPlaylistIsNotLoadedAndNotReportedCancelled() throws Exception {
        // The timestamp is not a number and the rest of the playlist is absent. The expected
        // result is one PLAYLIST_NOT_LOADED carrying ERROR_LOADING, with neither the current
        // playlist nor AudioService's loaded playlist set.
        write("broken.playlist", "timestamp=yesterday\nid=broken\n");
        run(request("LOAD", "broken.playlist"));
        Intent notLoaded = only("PLAYLIST_NOT_LOADED");
        assertEquals("broken.playlist", notLoaded.getStringExtra(extraPrefix + "FILENAME"));
        assertEquals(PlaylistStatus.ERROR_LOADING.name(), notLoaded.getStringExtra(extraPrefix + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());

        assertNull(current());
        assertNull(AudioService.loadedPlaylist);
    }

    /**
     * Checked twice, on the playlist made current and on the one loaded back from the file: the
     * source's id and name stay, each copied text field holds "the " plus its name, and the new
     * tracks follow the four resource arrays in order.
     */
    private void assertExpanded(Playlist playlist) throws Exception {
        assertEquals("p2", playlist.id);
        assertEquals("Expanded", playlist.name);
        for (String name : copied) {
            if (!name.equals("tracks")) {
                assertEquals(name, "the " + name, PlaylistInfo.class.getDeclaredField(name).get(playlist));
            }
        }
        String[] files = app.getResources().getStringArray(R.array.audioplayer_1588858513_bef49d12a1_files);
        String[] titles = app.getResources().getStringArray(R.array.audioplayer_1588858513_bef49d12a1_titles);
        String[] descriptions = app.getResources().getStringArray(R.array.audioplayer_1588858513_bef49d12a1_descriptions);
        String[] types = app.getResources().getStringArray(R.array.audioplayer_1588858513_bef49d12a1_track_types);
        // Only the manager that copies the tracks keeps the playlist's own track ahead of the new ones.
        int first = copied.contains("tracks") ? 1 : 0;
        assertEquals(first + files.length, playlist.tracks.size());
        if (first == 1) {
            assertEquals("kept.mp3", playlist.tracks.get(0).path);
        }
        for (int i = 0; i < files.length; i++) {
            AudioItem track = playlist.tracks.get(first + i);
            // Ids number tracks from 1 across the whole list. With the kept track first, the first
            // new track is at index 1 with id "2"; without it, it is at index 0 with id "1".
            assertEquals(Integer.toString(first + i + 1), track.id);
            assertEquals(files[i], track.path);
            assertEquals(titles[i], track.title);
            assertEquals(descriptions[i], track.description);
            assertEquals(types[i], track.type);
        }
    }

    /**
     * Runs one load and requires a lone PLAYLIST_NOT_LOADED with the expected status and the
     * request's file name, the same status stored, and no current playlist.
     */
    private void assertNotLoaded(Intent load, PlaylistStatus expected) throws Exception {
        received.clear();
        run(load);
        Intent notLoaded = only("PLAYLIST_NOT_LOADED");
        assertEquals(expected.name(), notLoaded.getStringExtra(extraPrefix + "STATUS"));
        assertEquals(load.getStringExtra(extraPrefix + "FILENAME"), notLoaded.getStringExtra(extraPrefix + "FILENAME"));
        assertEquals(expected, status());
        assertNull(current());
    }

    /**
     * Starts the manager with the intents as Android does: created, then each intent through
     * onStartCommand on the main thread and queued for the worker thread, which is held until all
     * are queued. Then the worker runs, the service is destroyed and the broadcasts are delivered.
     */
    private void run(Intent... intents) {
        // buildService attaches the first intent, and create() runs onCreate, which starts the
        // worker thread and its looper.
        ServiceController<? extends IntentService> service = Robolectric.buildService(manager, intents[0]).create();
        // mServiceLooper is IntentService's field for the worker's looper; pausing its shadow
        // holds every queued intent until idle() runs them in order.
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(worker).pause();
        for (int i = 0; i < intents.length; i++) {
            // Start ids count from 1; IntentService stops itself with the start id of each intent
            // it finishes.
            service.withIntent(intents[i]).startCommand(0, i + 1);
        }
        shadowOf(worker).idle();
        service.destroy();
        // LocalBroadcastManager delivers through a handler on the main looper, so receiver hears
        // nothing until this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent request(String action, String filename) {
        // The intent names the manager class explicitly. A null file name leaves the FILENAME
        // extra out, which is how the cancel requests are built.
        Intent intent = new Intent(actionPrefix + "action." + action, null, app, manager);
        if (filename != null) {
            intent.putExtra(extraPrefix + "FILENAME", filename);
        }
        return intent;
    }

    private String action(String broadcast) {
        return actionPrefix + "broadcast." + broadcast;
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** The one broadcast received, which must be the given one. */
    private Intent only(String broadcast) {
        // Fails unless exactly this one broadcast arrived, so callers clear received before the
        // run they check.
        assertEquals(Arrays.asList(action(broadcast)), actions());
        return received.get(0);
    }

    private void write(String filename, String text) throws IOException {
        try (FileOutputStream out = app.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private PlaylistStatus status() throws Exception {
        // The manager's one static ContextWrapper to PlaylistStatus method; app is an Application,
        // which is a ContextWrapper.
        return (PlaylistStatus) staticMethod(PlaylistStatus.class, ContextWrapper.class).invoke(null, app);
    }

    private boolean query(String namePrefix) throws Exception {
        // Managers name their boolean queries differently, so this finds the single static boolean
        // method whose name starts with the prefix; a second match fails the assertNull.
        Method found = null;
        for (Method method : manager.getDeclaredMethods()) {
            if (method.getName().startsWith(namePrefix) && method.getReturnType() == boolean.class
                    && Modifier.isStatic(method.getModifiers())) {
                assertNull(method.getName(), found);
                found = method;
            }
        }
        return (Boolean) found.invoke(null, app);
    }

    private Playlist current() throws Exception {
        // The static method with no parameters that returns a Playlist reads the current playlist.
        return (Playlist) staticMethod(Playlist.class).invoke(null);
    }

    private void setCurrent(Playlist playlist) throws Exception {
        // The static void method taking one Playlist sets it; null clears it.
        staticMethod(void.class, Playlist.class).invoke(null, playlist);
    }

    /** The manager's one static method of this signature. */
    private Method staticMethod(Class<?> returnType, Class<?>... parameterTypes) {
        // The return type must match exactly and the parameter types in order; a second static
        // method of the same signature fails the lookup, and none fails assertNotNull.
        Method found = null;
        for (Method method : manager.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returnType
                    && Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                assertNull(method.getName(), found);
                found = method;
            }
        }
        assertNotNull(found);
        return found;
    }

    private static List<Field> textFields(Class<?>... types) {
        // Only fields declared on each given class are taken, not inherited ones, so callers list
        // every class whose fields they want; static fields are skipped.
        List<Field> fields = new ArrayList<>();
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
