/*
 * Runnable for a failed track lookup. Unlike the details paths, it does not call endLookup and
 * leaves the dialog fields as they were.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588859328_6b352f44a1_LookupFailed implements Runnable
{
    @Override
    public final void run() {
        // Failure path: close dialog 3, then show a message.
        this.audioPlayer.removeDialog(3);
        Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    private final Audioplayer_1588859328_6b352f44a1 audioPlayer;
    Audioplayer_1588859328_6b352f44a1_LookupFailed(final Audioplayer_1588859328_6b352f44a1 audioPlayer) {
        this.audioPlayer = audioPlayer;
    }
}
