/*
 * Holds only the player, so running it changes no track field, flag or selection.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

// Reports that the track info could not be fetched.
final class Audioplayer_1588859230_eba7e0f98c_LookupFailed  implements Runnable {

    Audioplayer_1588859230_eba7e0f98c_LookupFailed (Audioplayer_1588859230_eba7e0f98c audioplayer)
    {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        // Dialog 3 is closed first, as in the success paths.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * The player used both to close the dialog and as the toast's context.
     */
    final Audioplayer_1588859230_eba7e0f98c audioplayer;
}
