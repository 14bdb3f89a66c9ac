/*
 * The failure path for a lookup. Unlike the other two paths, it leaves the info fields,
 * showingTrackInfo and the selection untouched.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class Audioplayer_1588858608_a1d376ce51_LookupFailed implements Runnable {
    final Audioplayer_1588858608_a1d376ce51 owner;

    Audioplayer_1588858608_a1d376ce51_LookupFailed(Audioplayer_1588858608_a1d376ce51 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // The owner activity serves as the toast's context.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
