/*
 * Runs the app for viewing rather than checking: it asks the package manager for every launcher
 * activity in this package, starts each through setup() and waits with Host until its track list
 * has rows. It then prints the title and each row's text and tears the activity down before
 * starting the next; host.stopAll() ends whatever Host still runs.
 */
package com.velnobex.songs.amardig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start in Robolectric, its host here (see README): starts each launcher screen and prints
 * its title and the tracks it lists. Not one of the tests; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException, InterruptedException {
        Host host = new Host();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo screen : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // The cast is unchecked, which is why the method suppresses warnings; each class found
            // must be an Activity for buildActivity to work.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.activityInfo.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.tracks);
            // Only rows laid out when the wait ends are printed.
            host.waitUntil(() -> list.getChildCount() > 0);
            System.out.println(controller.get().getTitle());
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("    " + ((TextView) list.getChildAt(i)).getText());
            }
            controller.pause().stop().destroy();
        }
        host.stopAll();
    }
}
