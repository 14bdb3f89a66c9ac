package com.velnobex.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588859328_6b352f44a1$19 implements Runnable
{
    @Override
    public final void run() {
        // Failure path: close dialog 3, then show a message. Duration 1 is Toast.LENGTH_LONG.
        this.audioPlayer.removeDialog(3);
        Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }
    private final Audioplayer_1588859328_6b352f44a1 audioPlayer;
    Audioplayer_1588859328_6b352f44a1$19(final Audioplayer_1588859328_6b352f44a1 audioPlayer) {
        this.audioPlayer = audioPlayer;
    }
}
