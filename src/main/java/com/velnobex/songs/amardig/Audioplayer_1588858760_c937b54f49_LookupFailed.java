/*
 * The failure runnable holds no item, so it changes no track field, flag or selection on the
 * owner.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that the track info could not be fetched.
 */
final class Audioplayer_1588858760_c937b54f49_LookupFailed implements Runnable {
	final Audioplayer_1588858760_c937b54f49 owner;

	Audioplayer_1588858760_c937b54f49_LookupFailed(final Audioplayer_1588858760_c937b54f49 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		// A long toast with a resource string, using the owner activity as the context.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
