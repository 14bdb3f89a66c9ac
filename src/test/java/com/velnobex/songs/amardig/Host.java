/*
 * Stands in for the Android system in tests. startCommand numbers each start from one shared
 * counter. settle drains the application shadow's queue of started services: it creates one
 * controller per service class, delivers each start and idles the main looper, then destroys any
 * service that stopped itself for its latest start. waitUntil repeats settle until a condition
 * holds or time runs out, and stopAll destroys whatever is left.
 */
package com.velnobex.songs.amardig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric: runs the main looper and the services the app starts.
 */
final class Host {
    /**
     * One controller per service class name, so a second start of the same class reaches the
     * existing instance, as it would on Android.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * The startId of each service's most recent start, compared with its stopSelf id to decide
     * whether the service may be destroyed.
     */
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    /**
     * One counter for all services, including the cache started by AudioCacheTest, so ids only
     * ever increase.
     */
    private int startId;

    /** Gives the service its next start command, numbered as Android numbers them. */
    void startCommand(ServiceController<? extends Service> service, Intent intent) {
        // Each call numbers the start with the next counter value, so the first start of a test
        // gets 1.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /**
     * One turn of the app: the main looper runs, every service the code started gets its start
     * command (created on its first), and a service that stopped itself after its last start is
     * destroyed, as Android does. IntentService workers run on their own threads meanwhile.
     */
    void settle() {
        // Idling first lets work already queued on the main thread, such as broadcasts or
        // startService calls, run before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Reads until the queue is empty, so a service started by another service's start command
        // in this same turn also runs.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            startCommand(controller, intent);
            // Records the id just given, which is what the stopSelf check below compares against.
            lastStartIds.put(name, startId);
            // Idling after each start lets that start's main-thread effects, including further
            // startService calls, land before the next start is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = running.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ServiceController<? extends Service>> entry = it.next();
            ShadowService service = shadowOf(entry.getValue().get());
            // stopSelf() leaves the id at 0 and always counts as a stop. stopSelf(id) counts only
            // when id is the latest start. For example, after starts 4 and 7, stopSelf(4) keeps
            // the service running.
            if (service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStartIds.get(entry.getKey()))) {
                if (entry.getValue().get() instanceof IntentService) {
                    // Its looper's quit drops the starts still queued; Robolectric's does not.
                    ((Handler) ReflectionHelpers.getField(entry.getValue().get(), "mServiceHandler")).removeCallbacksAndMessages(null);
                }
                // Destroying the service also removes it from running, so a later start builds a
                // fresh instance, as Android would.
                entry.getValue().destroy();
                it.remove();
            }
        }
        // A final idle runs whatever the destroys posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds, for up to twenty seconds. */
    void waitUntil(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline, because IntentService workers and server threads run in real
        // time.
        long end = System.currentTimeMillis() + 20000;
        settle();
        while (!done.getAsBoolean()) {
            // Fails the test instead of spinning forever when the awaited condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A short sleep gives background threads time to post their results before the next
            // turn.
            Thread.sleep(5);
            settle();
        }
    }

    /** Destroys the services still running. */
    void stopAll() {
        for (ServiceController<? extends Service> controller : running.values()) {
            // Destroys the services in HashMap order, which is not their start order.
            controller.destroy();
        }
        running.clear();
    }
}
