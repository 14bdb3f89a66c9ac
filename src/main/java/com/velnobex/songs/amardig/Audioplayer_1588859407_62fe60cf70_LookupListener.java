/*
 * Listener that carries one item's track fetch back to its screen: a result goes to
 * handleLookupResult with the item the fetch was started for.
 */
package com.velnobex.songs.amardig;

/**
 * Only status codes -3 and -1 store the error text on the owner; other lookup errors are ignored.
 */
final class Audioplayer_1588859407_62fe60cf70_LookupListener implements TrackFetcher.Listener {
	final Audioplayer_1588859407_62fe60cf70 owner;
	final AudioItem item;
	Audioplayer_1588859407_62fe60cf70_LookupListener(Audioplayer_1588859407_62fe60cf70 owner, final AudioItem item) {
	 this.owner = owner;
	 this.item = item;
	}
	@Override
	public final void onResult(TrackLookupResult result) {
		owner.handleLookupResult(item, result);
	}
	@Override
	public final void onError(String error, int statusCode) {
		if(statusCode == TrackFetcher.UNREADABLE || statusCode == TrackFetcher.NOT_FOUND) {
			// A later qualifying error overwrites the earlier text; nothing here clears it.
			owner.trackLookupError = error;
		}
	}
}
