package com.velnobex.songs.amardig;

/**
 * Listener bound to one audio item. Loaded results are forwarded to the owner with that item.
 */
final class Audioplayer_1588858760_c937b54f49$16 implements TrackFetcher.Listener {
	final Audioplayer_1588858760_c937b54f49 owner;
	final AudioItem val$audioItem;

	Audioplayer_1588858760_c937b54f49$16(final Audioplayer_1588858760_c937b54f49 owner, final AudioItem val$audioItem) {
		this.owner = owner;
		this.val$audioItem = val$audioItem;
	}

	@Override
	public final void onResult(final TrackLookupResult loadResult) {
		Audioplayer_1588858760_c937b54f49.access$3300(this.owner, this.val$audioItem, loadResult);
	}

	@Override
	public final void onError(final String s, final int n) {
		// Only error codes -3 and -1 record the message. Other codes are ignored.
		if (n == -3 || n == -1) {
			this.owner.errorMessage = s;
		}
	}
}
