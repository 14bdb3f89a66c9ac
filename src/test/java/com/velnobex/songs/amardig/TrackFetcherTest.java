/*
 * Runs TrackFetcher against real files under Robolectric and logs every listener callback as a
 * string in the order it arrives, so the tests can check both which callbacks fire and their
 * sequence. Each lookup builds a fresh AudioItem that carries only a path.
 */
package com.velnobex.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackFetcherTest {

    /**
     * Shared by every lookUp call in a test, so it holds the callbacks of all lookups in turn,
     * while result keeps only the most recent value.
     */
    private final List<String> heard = new ArrayList<>();
    private TrackLookupResult result;

    private void lookUp(String path) {
        AudioItem item = new AudioItem();
        item.path = path;
        // The tests read heard as soon as run() returns, so they expect every callback to have
        // arrived by then.
        new TrackFetcher(RuntimeEnvironment.getApplication(), item, new TrackFetcher.Listener() {
            @Override
            public void onResult(TrackLookupResult lookupResult) {
                heard.add("result");
                result = lookupResult;
            }

            @Override
            public void onError(String message, int code) {
                // Message and code are joined by a space, so an empty message is logged as " -1".
                heard.add(message + " " + code);
            }
        }).run();
    }

    @Test
    public void missingOrUnreadableTracksEndWithANullResult() {
        Context context = RuntimeEnvironment.getApplication();
        lookUp("");
        lookUp("absent.mp3");
        // The expected -3 below, rather than -1, depends on this bare name reaching the directory
        // created here.
        assertTrue(new File(context.getFilesDir(), "folder.mp3").mkdirs());
        lookUp("folder.mp3");
        // Every failing path is logged as an error followed by a result: -1 for empty or absent
        // paths and -3 for a directory, with the path as the message.
        assertEquals(List.of(" -1", "result", "absent.mp3 -1", "result", "folder.mp3 -3", "result"), heard);
        assertNull(result);
    }

    @Test
    public void aFileWithoutDetailsIsFoundWithNone() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.mp3");
        assertTrue(file.createNewFile());
        lookUp(file.getAbsolutePath());
        assertEquals(List.of("result"), heard);
        assertEquals(file, result.file);
        // An empty file still produces a result with no error: the file is set and details is
        // null.
        assertNull(result.details);
    }
}
