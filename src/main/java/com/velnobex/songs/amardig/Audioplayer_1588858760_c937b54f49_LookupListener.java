/*
 * Bridges TrackFetcher callbacks to the owner. Each result is passed on with the bound item, and
 * errors at most update errorMessage.
 */
package com.velnobex.songs.amardig;

/**
 * Listener bound to one audio item. Loaded results are forwarded to the owner with that item.
 */
final class Audioplayer_1588858760_c937b54f49_LookupListener implements TrackFetcher.Listener {
	final Audioplayer_1588858760_c937b54f49 owner;
	/**
	 * Final and set once, so the item can never change between the lookup start and its result.
	 */
	final AudioItem item;

	Audioplayer_1588858760_c937b54f49_LookupListener(final Audioplayer_1588858760_c937b54f49 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final TrackLookupResult loadResult) {
		this.owner.handleLookupResult(this.item, loadResult);
	}

	@Override
	public final void onError(final String message, final int code) {
		// Only error codes -3 and -1 record the message. Other codes are ignored.
		if (code == TrackFetcher.UNREADABLE || code == TrackFetcher.NOT_FOUND) {
			// Overwrites any earlier message, because the field is shared by all lookups on this
			// owner.
			this.owner.errorMessage = message;
		}
	}
}
