/*
 * Runs on the UI thread when a lookup gives no result: it drops dialog 3 and shows a long toast.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

final class AudioplayerActivityLookupFailed
    implements Runnable
{

    AudioplayerActivityLookupFailed(AudioplayerActivity activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final AudioplayerActivity outer;
}
