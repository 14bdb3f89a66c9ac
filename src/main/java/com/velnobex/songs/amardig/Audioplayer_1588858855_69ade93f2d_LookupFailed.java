/*
 * Holds only the activity. Running it closes dialog 3 and shows a long toast built from a string
 * resource, with the activity as context.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

/**
 * Closes dialog 3 and only tells the user the track info was unavailable. No info fields change.
 */
final class Audioplayer_1588858855_69ade93f2d_LookupFailed
    implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1588858855_69ade93f2d_LookupFailed(Audioplayer_1588858855_69ade93f2d audioplayer)
    {
        outer = audioplayer;
    }

    /**
     * The only state is the activity reference, so one instance carries no item information.
     */
    final Audioplayer_1588858855_69ade93f2d outer;
}
