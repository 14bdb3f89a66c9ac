/*
 * Opens each of ten AudioplayerScreen activities as Android would and checks what they list and
 * what tapping a track shows. Each row gives the screen class and the third and last lines its
 * track info dialog is expected to show. open() builds an activity and waits through host until
 * the list holds three tracks; tapTrack() clicks a row and waits until the lookup dialog is
 * removed; shownInfo() reads the track info dialog. Screens opened in a test are kept in opened
 * and closed after it, and host's work is stopped.
 */
package com.velnobex.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Opening each of the ten screens and tapping its tracks, as Android opens them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The last line is a String.format template: "Path: 8513_track_%d.mp3" with track 1
        // becomes "Path: 8513_track_1.mp3".
        return Arrays.asList(new Object[][]{
                {AudioplayerActivity.class, "Genre: Pop", "Path: player_track_%d.mp3"},
                {Audioplayer_1588858513_bef49d12a1.class, "Genre: Pop", "Path: 8513_track_%d.mp3"},
                {Audioplayer_1588858608_a1d376ce51.class, "Genre: Pop", "Path: 8608_track_%d.mp3"},
                {Audioplayer_1588858760_c937b54f49.class, "Genre: Pop", "Path: 8760_track_%d.mp3"},
                {Audioplayer_1588858855_69ade93f2d.class, "Year: 1999", "Path: 8855_track_%d.mp3"},
                {Audioplayer_1588858948_73d01338f2.class, "Year: 1999", "Path: 8948_track_%d.mp3"},
                {Audioplayer_1588859230_eba7e0f98c.class, "Genre: Pop", "Description: Placeholder track %d"},
                {Audioplayer_1588859328_6b352f44a1.class, "Year: 1999", "Path: 9328_track_%d.mp3"},
                {Audioplayer_1588859407_62fe60cf70.class, "Year: 1999", "Path: 9407_track_%d.mp3"},
                {Audioplayer_1588859484_46ceb5bfdf.class, "Year: 1999", "Id: %d"},
        });
    }

    private final Class<? extends AudioplayerScreen> screen;
    private final String thirdLine;
    /** The last line of a track's info, with %d for the track's number. */
    private final String lastLine;

    public ScreensTest(Class<? extends AudioplayerScreen> screen, String thirdLine, String lastLine) {
        this.screen = screen;
        this.thirdLine = thirdLine;
        this.lastLine = lastLine;
    }

    /**
     * Takes every child to be a TextView and reads only the rows laid out at the time of the call.
     */
    private static List<String> listed(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * Used by open() and tapTrack() to wait for work off the main thread, and stopped in close().
     */
    private final Host host = new Host();
    /** Opened screens, closed after each test so that they hear no later test's broadcasts. */
    private final List<ActivityController<? extends AudioplayerScreen>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<? extends AudioplayerScreen> controller : opened) {
            controller.pause().stop().destroy();
        }
        host.stopAll();
    }

    private AudioplayerScreen open() throws InterruptedException {
        // setup() takes the activity through create, start and resume; waiting for three rows
        // relies on every screen's playlist holding three tracks.
        ActivityController<? extends AudioplayerScreen> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        AudioplayerScreen activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.tracks);
        host.waitUntil(() -> list.getChildCount() == 3);
        return activity;
    }

    /** Taps a track and waits until the lookup's dialog 3 is removed, which leaves it showing no more. */
    private void tapTrack(AudioplayerScreen activity, int position) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.tracks);
        list.getChildAt(position).performClick();
        Dialog lookup = shadowOf(activity).getDialogById(AudioplayerScreen.DIALOG_LOOKUP);
        // Right after the click the lookup dialog must be a showing ProgressDialog; the wait then
        // lasts until the screen removes it by id.
        assertTrue(lookup instanceof ProgressDialog && lookup.isShowing());
        host.waitUntil(() -> shadowOf(activity).getDialogById(AudioplayerScreen.DIALOG_LOOKUP) == null);
        assertFalse(lookup.isShowing());
    }

    /** The text of dialog 2, which must be showing. */
    private static String shownInfo(AudioplayerScreen activity) {
        Dialog dialog = shadowOf(activity).getDialogById(AudioplayerScreen.DIALOG_TRACK_INFO);
        assertTrue(dialog.isShowing());
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void firstRunExpandsAndSavesThePlaylistThenLaterRunsLoadIt() throws InterruptedException {
        AudioplayerScreen first = open();
        assertEquals(Arrays.asList("Track 1", "Track 2", "Track 3"),
                listed((RecyclerView) first.findViewById(R.id.tracks)));
        // The first open leaves a file named after the screen's simple class name plus
        // ".playlist", and a second open with that file present lists the same three tracks.
        File saved = first.getFileStreamPath(screen.getSimpleName() + ".playlist");
        assertTrue(saved.exists());

        AudioplayerScreen second = open();
        assertEquals(Arrays.asList("Track 1", "Track 2", "Track 3"),
                listed((RecyclerView) second.findViewById(R.id.tracks)));
    }

    @Test
    public void eachTappedTrackShowsItsOwnDetailsOrTitleAndPlaceInDialog2() throws IOException, InterruptedException {
        AudioplayerScreen activity = open();
        AudioItem track = activity.currentPlaylist().tracks.get(0);
        // The track's path is resolved in the app's files directory; the empty file created there
        // gives the metadata shadow an absolute path to answer for.
        File file = activity.getFileStreamPath(track.path);
        assertTrue(file.createNewFile());
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "An Album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

        tapTrack(activity, 0);
        // Title, artist and album come first, then the row's genre or year line and its last line
        // for track 1.
        assertEquals("Title: Track 1\nArtist: An Artist\nAlbum: An Album\n" + thirdLine + "\n" + String.format(lastLine, 1), shownInfo(activity));
        shadowOf(activity).getDialogById(AudioplayerScreen.DIALOG_TRACK_INFO).dismiss();

        // A stream is not read for details; nothing connects to it.
        AudioItem stream = activity.currentPlaylist().tracks.get(1);
        stream.path = "https://tracks.invalid/" + stream.path;
        tapTrack(activity, 1);
        // For a stream only the title and last line appear: screens whose last line is a path show
        // the full URL, and the others show their own last line for track 2.
        String expected = lastLine.startsWith("Path: ") ? "Path: " + stream.path : String.format(lastLine, 2);
        assertEquals("Title: Track 2\n" + expected, shownInfo(activity));
    }

    /** Waits, without running the main looper, until every lookup has handed its result to it. */
    private static void waitForLookups() throws InterruptedException {
        // Polls every 5 ms while any thread named TrackFetcher is alive; the main looper is not
        // run here, so results posted to it stay pending.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("TrackFetcher"))) {
            Thread.sleep(5);
        }
    }

    @Test
    public void aLookupDialogCancelledBeforeItsResultRanClosesAfterTheNextTapToo() throws InterruptedException {
        if (screen != AudioplayerActivity.class) {
            return; // the lookup dialog is the shared screen code's: one screen covers it
        }
        AudioplayerScreen activity = open();
        AudioItem stream = activity.currentPlaylist().tracks.get(1);
        stream.path = "https://tracks.invalid/" + stream.path;
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.tracks);
        list.getChildAt(0).performClick();
        Dialog lookup = shadowOf(activity).getDialogById(AudioplayerScreen.DIALOG_LOOKUP);
        waitForLookups();
        // The first lookup's result is pending on the main looper when the dialog is cancelled.
        // The second tap must show the same dialog again, and it closes only once the looper runs
        // the pending results, leaving track 2's info.
        lookup.cancel();
        list.getChildAt(1).performClick();
        assertTrue(lookup.isShowing());
        waitForLookups();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lookup.isShowing());
        assertTrue(shownInfo(activity).startsWith("Title: Track 2\n"));
    }

    @Test
    public void aFailedLookupShowsTheToast() throws InterruptedException {
        AudioplayerScreen activity = open();
        // No file or metadata exists for track 1 in this test, so its lookup fails: the toast
        // appears and dialog 2 is never created.
        tapTrack(activity, 0);
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getDialogById(AudioplayerScreen.DIALOG_TRACK_INFO));
    }
}
