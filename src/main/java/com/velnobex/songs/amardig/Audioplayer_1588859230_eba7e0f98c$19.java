package com.velnobex.songs.amardig;

import android.widget.Toast;

// Reports that the track info could not be fetched.
final class Audioplayer_1588859230_eba7e0f98c$19  implements Runnable {

    Audioplayer_1588859230_eba7e0f98c$19 (Audioplayer_1588859230_eba7e0f98c audioplayer)
    {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        // Dialog 3 is closed first, as in the success paths; a duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1588859230_eba7e0f98c audioplayer;
}
