/*
 * Holds only the activity and no item, so a failed lookup leaves every details field and
 * showingTrackDetails as they were.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588858513_bef49d12a1_LookupFailed implements Runnable {

	final Audioplayer_1588858513_bef49d12a1 outer;

	Audioplayer_1588858513_bef49d12a1_LookupFailed(Audioplayer_1588858513_bef49d12a1 activity) {
		super();
		outer = activity;
	}

	@Override
	public void run() {
		// Failure closes dialog 3 and shows a long toast instead of the details dialog.
		outer.removeDialog(3);
		// The text comes from a string resource, so it follows the device locale.
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
