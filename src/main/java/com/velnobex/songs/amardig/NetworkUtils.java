/*
 * Static connectivity check that needs no Context from its caller. It finds the running
 * Application reflectively and asks that application's ConnectivityManager for the active network.
 */
package com.velnobex.songs.amardig;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the running application.
 */
final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the active network is connected. The application is found through
     * ActivityThread.currentApplication(), which the public SDK does not expose; without an
     * application there is no network to report.
     */
    static boolean isAvailable() {
        Application application;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return false;
        }
        if (application == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network.
        return networkInfo != null && networkInfo.isConnected();
    }
}
