/*
 * Drives AudioCacheService end to end under Robolectric. Each test starts the service with action
 * intents and lets Host run the main looper and whatever services the cache starts, such as
 * FileDownloader, AudioCacheSaver and AudioCacheLoader. It then checks the local broadcasts
 * collected in broadcasts, along with the service's own query methods. A local HttpServer serves
 * one fixed 5 MiB track, and the gate latch can hold each response after 2 MiB so that a test can
 * act in the middle of a download. setUp clears static singletons so every test starts empty, and
 * tearDown opens the gate before destroying services and stopping the server.
 */
package com.velnobex.songs.amardig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads, deletions, saves, loads and merges through AudioCacheService and the services it
 * starts, run the way Android runs them, against an HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * The prefix of every action and extra name the services use; every intent and filter in these
     * tests is built from it.
     */
    private static final String P = "com.example.songs.amardig.";
    private static final int MIB = 1024 * 1024;
    /** Every track the server has: 5 MiB, so a download comes in chunks of 2, 2 and 1 MiB. */
    private static final byte[] TRACK = new byte[5 * MIB];

    static {
        // Fills TRACK with a repeating, non-constant pattern, so a download with bytes lost,
        // doubled or out of place fails assertArrayEquals.
        for (int i = 0; i < TRACK.length; i++) {
            TRACK[i] = (byte) (i % 251);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A cached pool, so a response blocked at the gate does not stop the server from answering the
     * next request, such as next.mp3 in the cancel test.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;
    /**
     * Counts every request the server receives. Tests use it to prove that a cached track or a
     * kept file was not fetched again.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * The Accept header of the latest request. It is volatile because the server threads write it
     * while the test thread reads it.
     */
    private volatile String acceptHeader;
    /** While shut, the server stops each track after its first 2 MiB. */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Matching broadcasts in arrival order; take and await remove entries from it. The receiver
     * runs on the main looper, which Host idles from the test thread.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final Host host = new Host();
    /**
     * The controller of the single AudioCacheService instance. start creates it on the first call,
     * and a test sets it back to null to act as a new process.
     */
    private ServiceController<AudioCacheService> cache;

    @Before
    public void setUp() throws IOException {
        // cacheRegistry is static, so without clearing it a test would see the items left by
        // earlier tests.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheRegistry", null);
        // LocalBroadcastManager is a singleton bound to the first Application, so clearing
        // mInstance makes getInstance build a new one for this test's app and receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Port 0 lets the system pick a free port; url reads the port back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(serverThreads);
        server.start();

        IntentFilter filter = new IntentFilter();
        // Listens for the cache's own broadcasts, the downloader's, and the loader's
        // FILE_NOT_FOUND; no other broadcast ever reaches the list.
        for (String action : new String[] {"LOADED", "SAVED", "ALREADY_IN_CACHE", "DOWNLOADED", "DELETED", "DOWNLOADING", "ERROR"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        for (String action : new String[] {"DOWNLOADED", "PROGRESS", "CANCELLED", "ERROR"}) {
            filter.addAction(P + "FileDownloader.broadcast." + action);
        }
        filter.addAction(P + "AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Opens the gate first, so a response still held there finishes rather than sitting
        // blocked while the services and server shut down.
        gate.countDown();
        if (cache != null) {
            cache.destroy();
        }
        host.stopAll();
        server.stop(0);
        serverThreads.shutdownNow();
    }

    /** /page.html is an HTML page, /missing.mp3 is not found, any other path is TRACK. */
    private void serve(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
        String path = exchange.getRequestURI().getPath();
        // Passing -1 as the length sends a 404 with no body.
        if (path.equals("/missing.mp3")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.equals("/page.html") ? "text/html; charset=utf-8" : "audio/mpeg");
        // Declares the full 5 MiB up front; the download test expects its notification's progress
        // maximum to equal this length.
        exchange.sendResponseHeaders(200, TRACK.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // Sends and flushes the first 2 MiB, so the client gets that chunk while the rest
            // waits. With the gate open (count 0), await returns at once.
            out.write(TRACK, 0, 2 * MIB);
            out.flush();
            // The 20-second limit stops a gate left shut from hanging a server thread forever.
            // When it expires, the rest of the track is sent anyway.
            gate.await(20, TimeUnit.SECONDS);
            out.write(TRACK, 2 * MIB, TRACK.length - 2 * MIB);
        } catch (InterruptedException | IOException e) {
            // A client that cancelled and closed its connection makes the write fail, and
            // shutdownNow interrupts the await. In both cases only this exchange is closed.
            exchange.close();
        }
    }

    private String url(String name) {
        // Builds a URL on the system-chosen port; name becomes the request path that serve
        // examines.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static Intent action(String name) {
        return new Intent(P + "AudioCache.action." + name);
    }

    /** Starts AudioCacheService with the intent, creating it on its first start. */
    private AudioCacheService start(Intent intent) {
        if (cache == null) {
            // Robolectric builds and creates the service only once. Later starts go to the same
            // instance, as Android sends further starts to a running service.
            cache = Robolectric.buildService(AudioCacheService.class, intent).create();
        }
        // Goes through Host, so this start shares the one increasing startId counter used for the
        // services the app starts.
        host.startCommand(cache, intent);
        return cache.get();
    }

    /** Takes the first broadcast received with this action, null when there is none. */
    private Intent take(String action) {
        // The first match in arrival order wins, and removing it means a later take or await for
        // the same action only sees broadcasts that came after.
        for (Iterator<Intent> it = broadcasts.iterator(); it.hasNext(); ) {
            Intent intent = it.next();
            if (intent.getAction().equals(action)) {
                it.remove();
                return intent;
            }
        }
        return null;
    }

    /** Runs the app until a broadcast with this action comes, and takes it. */
    private Intent await(String action) throws Exception {
        Intent[] found = new Intent[1];
        // The match is stored in a one-element array because a lambda can only capture effectively
        // final locals.
        host.waitUntil(() -> (found[0] = take(action)) != null);
        return found[0];
    }

    /** Downloads through the DOWNLOAD action; returns the path the track was downloaded to. */
    private String download(String uri) throws Exception {
        start(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", uri));
        return await(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
    }

    /** Starts a download through DOWNLOAD that the server holds after its first 2 MiB; returns that chunk's PROGRESS. */
    private Intent startHeldDownload(String uri) throws Exception {
        // Shuts the gate before starting, so the download is still open when its first PROGRESS
        // arrives.
        gate = new CountDownLatch(1);
        start(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", uri));
        return await(P + "FileDownloader.broadcast.PROGRESS");
    }

    private static Intent downloaderRequest(String uri, File target) {
        Context context = RuntimeEnvironment.getApplication();
        // Starts FileDownloader directly, without the cache. text/html is listed as unacceptable
        // so that the page.html request is rejected by type.
        return new Intent(context, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", uri)
                .putExtra(P + "extra.TO_PATH", target.getPath())
                .putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Collections.singletonList("text/html")));
    }

    @Test
    public void downloadReportsProgressInTheNotificationAndEndsCached() throws Exception {
        String uri = url("song.mp3");
        // The held server has sent exactly 2 MiB, so the first PROGRESS reports 2 MiB. The cache's
        // earlier DOWNLOADING broadcast carries the file path it chose.
        assertEquals(2 * MIB, startHeldDownload(uri).getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        String path = take(P + "AudioCache.broadcast.DOWNLOADING").getStringExtra(P + "extra.TO_PATH");
        AudioCacheService service = cache.get();
        // While the server is held, the download notification shows the file's name as text and a
        // progress of 2 out of 5 MiB.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.id.audio_download_notification);
        assertEquals(new File(path).getName(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(5 * MIB, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(2 * MIB, notification.extras.getInt(Notification.EXTRA_PROGRESS));

        // Opening the gate lets the remaining 3 MiB through, so the download can finish.
        gate.countDown();
        Intent downloaded = await(P + "AudioCache.broadcast.DOWNLOADED");
        assertEquals(uri, downloaded.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(path, downloaded.getStringExtra(P + "extra.TO_PATH"));
        assertEquals("audio/*", acceptHeader);
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
        // The file sits directly in the cache directory, under the name that was announced with
        // DOWNLOADING.
        assertEquals(new File(service.getCacheDirectory(), new File(path).getName()).getPath(), service.getItemPath(uri));
        assertTrue(service.isCached(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(uri).status);
    }

    @Test
    public void aCachedTrackIsFetchedAgainOnlyOnceItsFileIsGone() throws Exception {
        String uri = url("song.mp3");
        String path = download(uri);
        // A second DOWNLOAD for a cached uri whose file still exists answers ALREADY_IN_CACHE with
        // no new request. It also leaves the item READY and takes the service out of the
        // foreground.
        AudioCacheService service = start(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", uri));
        assertEquals(path, await(P + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(1, requests.get());
        assertEquals(CacheItem.Status.READY, service.getItem(uri).status);
        assertTrue(shadowOf(service).isForegroundStopped());

        // Once the file is gone, the same uri is downloaded again to the same path, and the server
        // sees a second request.
        new File(path).delete();
        assertEquals(path, download(uri));
        assertEquals(2, requests.get());
        assertTrue(new File(path).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String uri = url("song.mp3");
        String path = startHeldDownload(uri).getStringExtra(P + "extra.TO_PATH");
        AudioCacheService service = cache.get();
        // next.mp3 is requested while song.mp3 is still held at the gate.
        String next = url("next.mp3");
        start(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", next));
        service.cancelDownload(uri);
        // The first CANCELLED comes right away, while the transfer is still blocked at the gate.
        assertEquals(uri, await(P + "FileDownloader.broadcast.CANCELLED").getStringExtra(P + "extra.FROM_URI"));
        gate.countDown();
        // The transfer stops at its next chunk, deletes what it wrote and reports the cancel again.
        await(P + "FileDownloader.broadcast.CANCELLED");
        // Neither a partial file nor a cache entry remains, and the item is marked CANCELLED.
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
        assertEquals(CacheItem.Status.CANCELLED, service.getItem(uri).status);
        assertNull(take(P + "AudioCache.broadcast.DOWNLOADED"));

        // The download queued behind the cancelled one still runs, and ends downloaded.
        assertEquals(next, await(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(next).status);
    }

    @Test
    public void deleteRemovesTheFileOrSaysWhyItCannot() throws Exception {
        String uri = url("song.mp3");
        String path = download(uri);
        AudioCacheService service = start(action("DELETE").putExtra(P + "extra.FROM_URI", uri));
        Intent deleted = await(P + "AudioCache.broadcast.DELETED");
        assertEquals(uri, deleted.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(path, deleted.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
        // Deleting removes the file but keeps the item, which goes back from DOWNLOADED to READY.
        assertEquals(CacheItem.Status.READY, service.getItem(uri).status);

        // A path that will not go (a folder with a file in it) is reported, and the item stays.
        String other = url("other.mp3");
        String otherPath = download(other);
        assertTrue(new File(otherPath).delete() && new File(otherPath, "inside").mkdirs());
        // deleteItem returns true even though the deletion later fails. The failure arrives only
        // as an ERROR carrying the unable_to_delete_file message with the path, and the item stays
        // cached.
        assertTrue(service.deleteItem(other));
        assertEquals(app.getString(R.string.unable_to_delete_file, otherPath),
                await(P + "AudioCache.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertTrue(service.isCached(other));
    }

    @Test
    public void theCacheIsSavedToItsFileAndLoadedFromIt() throws Exception {
        // After START, setCurrentFile makes tracks.cache the file that this cache loads from and
        // saves to.
        AudioCacheService service = start(action("START"));
        service.setCurrentFile("tracks.cache");
        await(P + "AudioCache.broadcast.ERROR"); // no such file yet
        String uri = url("song.mp3");
        String path = download(uri);
        // The last download to end saves what changed.
        assertEquals("tracks.cache", await(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
        // With ONLY_IF_CHANGED set and nothing changed, SAVE_CACHE starts no saver service, and
        // peekNextStartedService confirms the queue is empty.
        start(action("SAVE_CACHE").putExtra(P + "extra.ONLY_IF_CHANGED", true));
        assertNull(shadowOf(app).peekNextStartedService()); // nothing changed since
        // Without the flag, SAVE_CACHE writes the file even when nothing changed.
        start(action("SAVE_CACHE"));
        assertEquals("tracks.cache", await(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));

        // A new process: the file is loaded when it becomes current, and again on LOAD_CACHE.
        cache.destroy();
        // Destroying the service and clearing cacheRegistry drops everything held in memory, so
        // the checks that follow can only pass if the data came back from the file.
        cache = null;
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheRegistry", null);
        service = start(action("START"));
        service.setCurrentFile("tracks.cache");
        assertEquals("tracks.cache", await(P + "AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(service.isCached(uri));
        assertEquals(path, service.getItemPath(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(uri).status);
        start(action("LOAD_CACHE"));
        assertEquals("tracks.cache", await(P + "AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));

        // A change made after the saver has written the file is still unsaved when it answers.
        start(action("SAVE_CACHE"));
        // Takes the saver's start off the queue so Host never runs it. The test runs it by hand,
        // which places a change between the write and the cache's SAVED.
        Intent save = shadowOf(app).getNextStartedService();
        // Advancing the clock a second on each side keeps the write and the later change at
        // distinct clock times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Runs the saver's work on the test thread, so the file is fully written before the change
        // below is made.
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        service.setItemStatus(url("later.mp3"), CacheItem.Status.READY);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals("tracks.cache", await(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
        // The change is still unsaved, so this time ONLY_IF_CHANGED does start AudioCacheSaver.
        start(action("SAVE_CACHE").putExtra(P + "extra.ONLY_IF_CHANGED", true));
        assertEquals(AudioCacheSaver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mergeAndDeleteFoldsAnotherCacheFileIntoTheCurrentOne() throws Exception {
        String first = url("first.mp3");
        String second = url("second.mp3");
        AudioCacheService service = start(action("START"));
        service.setCurrentFile("old.cache");
        await(P + "AudioCache.broadcast.ERROR");
        // Pinning first records it in the in-memory cache for old.cache, and switching files
        // writes that cache to disk.
        service.setItemPinned(first, true);
        service.setCurrentFile("new.cache"); // saves old.cache, then finds no new.cache
        assertEquals("old.cache", await(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
        await(P + "AudioCache.broadcast.ERROR");
        service.setItemPinned(second, true);

        // Loading old.cache into the current cache (LOADED names old.cache) leaves both first and
        // second cached, and then the file is removed.
        service.mergeAndDeleteFile("old.cache");
        assertEquals("old.cache", await(P + "AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(service.isCached(first));
        assertTrue(service.isCached(second));
        // The removal is checked by polling the files directory, since no broadcast is awaited for
        // it.
        host.waitUntil(() -> !app.getFileStreamPath("old.cache").exists());
        // Merged once, or found missing once: never asked for again.
        service.mergeAndDeleteFile("old.cache");
        // A repeat request for a file already merged starts no loader.
        assertNull(shadowOf(app).peekNextStartedService());
        // Clearing the list ensures the await below can only match a FILE_NOT_FOUND caused by this
        // request.
        broadcasts.clear();
        service.mergeAndDeleteFile("none.cache");
        await(P + "AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        service.mergeAndDeleteFile("none.cache");
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsRecordedThere() throws Exception {
        AudioCacheService service = start(action("START"));
        service.setCurrentFile("a.cache");
        await(P + "AudioCache.broadcast.ERROR");
        String uri = url("song.mp3");
        start(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", uri));
        // b.cache becomes current while the song.mp3 download is under way.
        service.setCurrentFile("b.cache"); // before the download ends

        String path = await(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
        // The finished download is not added to b.cache's items. Instead it is written into
        // a.cache, and AudioCacheLoader.read reads it back from disk with its status and path.
        assertFalse(service.hasItem(uri));
        AudioCacheMap saved = AudioCacheLoader.read(app, "a.cache");
        assertTrue(saved.isCached(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, saved.getStatus(uri));
        assertEquals(path, saved.getPath(uri));
    }

    @Test
    public void pastItsCapacityTheCacheDropsItsLeastRecentlyUsedItems() throws Exception {
        String a = url("a.mp3");
        String b = url("b.mp3");
        String pathA = download(a);
        String pathB = download(b);
        AudioCacheService service = cache.get();
        service.getItem(a); // b is now the least recently used
        assertTrue(new File(pathA).delete() && new File(pathA, "inside").mkdirs()); // a's file will not go
        // Adds READY items up to getDefaultCacheSize: a, b and the numbered items 2 through
        // size−1. With a size of 10, for example, that is 2 + 8 = 10 items, with no eviction yet.
        for (int i = 2; i < AudioCacheService.getDefaultCacheSize(); i++) {
            service.setItemStatus(url(i + ".mp3"), CacheItem.Status.READY);
        }
        // One settle gives any eviction time to be broadcast, and at exactly the capacity there is
        // none.
        host.settle();
        assertNull(take(P + "AudioCache.broadcast.DELETED"));

        // One item past capacity evicts the least recently used item, b, removing both its file
        // and its entry.
        service.setItemStatus(url("one-more.mp3"), CacheItem.Status.READY);
        Intent deleted = await(P + "AudioCache.broadcast.DELETED");
        assertEquals(b, deleted.getStringExtra(P + "extra.FROM_URI"));
        assertFalse(new File(pathB).exists());
        assertFalse(service.hasItem(b));
        // The next eviction picks a, whose directory cannot be deleted. The item is dropped
        // anyway, and the failure comes as an ERROR with the uri in FILE.
        service.setItemStatus(url("two-more.mp3"), CacheItem.Status.READY);
        Intent error = await(P + "AudioCache.broadcast.ERROR");
        assertEquals(a, error.getStringExtra(P + "extra.FILE"));
        assertEquals(app.getString(R.string.unable_to_delete_file, pathA), error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertFalse(service.hasItem(a));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBoundClientAsksForAnItemsStatusAndPath() throws Exception {
        Intent intent = new Intent(app, AudioCacheService.class);
        cache = Robolectric.buildService(AudioCacheService.class, intent).create();
        // Binds instead of starting: onBind returns a LocalBinder whose getService gives the
        // service for direct calls.
        AudioCacheService service = ((LocalBinder<AudioCacheService>) cache.get().onBind(intent)).getService();
        String uri = url("song.mp3");
        // An unknown uri still yields an item, which is READY and has an empty path.
        assertEquals(CacheItem.Status.READY, service.getItem(uri).status);
        assertEquals("", service.getItemPath(uri));

        // A download started through the binder ends with the same DOWNLOADED broadcast as one
        // started by the DOWNLOAD action.
        assertTrue(service.startDownload(uri));
        String path = await(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(uri).status);
        assertEquals(path, service.getItemPath(uri));
    }

    @Test
    public void fileDownloaderReportsBadRequestsAsErrors() throws Exception {
        File target = new File(app.getFilesDir(), "song.mp3");
        Intent noUrl = downloaderRequest(url("song.mp3"), target);
        // Without FROM_URI, the downloader answers with the error_invalid_parameters message.
        noUrl.removeExtra(P + "extra.FROM_URI");
        app.startService(noUrl);
        assertEquals(app.getString(R.string.error_invalid_parameters),
                await(P + "FileDownloader.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));

        // page.html is served as text/html, which the request lists as unacceptable, so the error
        // message names that type.
        app.startService(downloaderRequest(url("page.html"), target));
        assertTrue(await(P + "FileDownloader.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        app.startService(downloaderRequest(url("missing.mp3"), target));
        assertTrue(await(P + "FileDownloader.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        // None of the failed requests leaves a file at the target.
        assertFalse(target.exists());

        // Through the cache, the downloader's message and the uri reach the cache's ERROR.
        String missing = url("missing.mp3");
        // The 404 comes from the downloader, but the cache passes its message on in its own ERROR,
        // with the uri in FILE.
        start(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", missing));
        Intent error = await(P + "AudioCache.broadcast.ERROR");
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        assertEquals(missing, error.getStringExtra(P + "extra.FILE"));
    }

    @Test
    public void fileDownloaderNamesADirectoryTargetAndKeepsAnExistingFile() throws Exception {
        File folder = app.getFilesDir();
        // With a directory as the target, the file is named after the URL's last path segment, so
        // song.mp3 lands in the files directory as song.mp3.
        app.startService(downloaderRequest(url("song.mp3"), folder));
        File named = new File(folder, "song.mp3");
        assertEquals(named.getAbsolutePath(), await(P + "FileDownloader.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        assertArrayEquals(TRACK, Files.readAllBytes(named.toPath()));

        File kept = new File(folder, "kept.mp3");
        Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        // With OVERWRITE false and the target already present, DOWNLOADED reports the existing
        // file without making a request, so the count stays at 1 from the first download.
        app.startService(downloaderRequest(url("song.mp3"), kept).putExtra(P + "extra.OVERWRITE", false));
        assertEquals(kept.getAbsolutePath(), await(P + "FileDownloader.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, requests.get());
    }

    @Test
    public void fileDownloaderIgnoresAStaleCancelAndStopsForACancelWithoutUrl() throws Exception {
        gate = new CountDownLatch(1);
        File target = new File(app.getFilesDir(), "song.mp3");
        String uri = url("song.mp3");
        // The download is stamped 2000. A CANCEL stamped 1000 is older than the download and is
        // ignored, while one stamped 3000 with no FROM_URI stops whatever download is running.
        app.startService(downloaderRequest(uri, target).putExtra(P + "extra.TIMESTAMP", 2000L));
        await(P + "FileDownloader.broadcast.PROGRESS");
        app.startService(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.TIMESTAMP", 1000L));
        // settle gives the stale cancel a full turn, and still no CANCELLED appears.
        host.settle();
        assertNull(take(P + "FileDownloader.broadcast.CANCELLED"));

        app.startService(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class)
                .putExtra(P + "extra.TIMESTAMP", 3000L));
        assertEquals(uri, await(P + "FileDownloader.broadcast.CANCELLED").getStringExtra(P + "extra.FROM_URI"));
        // Once the gate opens, the held transfer stops at its next chunk, deletes the partial file
        // and sends a second CANCELLED.
        gate.countDown();
        await(P + "FileDownloader.broadcast.CANCELLED");
        assertFalse(target.exists());
        assertNull(take(P + "FileDownloader.broadcast.DOWNLOADED"));
    }
}
