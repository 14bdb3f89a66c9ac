/*
 * Failure path of a track lookup. Unlike the details paths, it does not call endLookup and leaves
 * the trackInfo fields unchanged.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Audioplayer_1588859407_62fe60cf70_LookupFailed implements Runnable {
	final Audioplayer_1588859407_62fe60cf70 owner;
	Audioplayer_1588859407_62fe60cf70_LookupFailed(Audioplayer_1588859407_62fe60cf70 owner) {
	 this.owner = owner;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		// The owner screen serves as the Context for the toast.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
