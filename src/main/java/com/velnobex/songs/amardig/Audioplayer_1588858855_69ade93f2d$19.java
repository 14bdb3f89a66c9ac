package com.velnobex.songs.amardig;

import android.widget.Toast;

/**
 * Closes dialog 3 and only tells the user the track info was unavailable. No info fields change.
 */
final class Audioplayer_1588858855_69ade93f2d$19
    implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1588858855_69ade93f2d$19(Audioplayer_1588858855_69ade93f2d parramAudioplayer)
    {
        outer = parramAudioplayer;
    }

    final Audioplayer_1588858855_69ade93f2d outer;
}
