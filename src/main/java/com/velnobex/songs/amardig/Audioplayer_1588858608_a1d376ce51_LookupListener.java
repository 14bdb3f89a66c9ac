/*
 * Bridges TrackFetcher callbacks to the owner. Results reach handleLookupResult with the bound
 * item, and errors can at most set lookupErrorMessage.
 */
package com.velnobex.songs.amardig;

/**
 * Track lookup callback bound to one owner and item. It forwards results to the owner.
 */
final class Audioplayer_1588858608_a1d376ce51_LookupListener implements TrackFetcher.Listener {
    final Audioplayer_1588858608_a1d376ce51 owner;
    /**
     * Fixed at construction, so results are always reported for the item this listener was created
     * with.
     */
    final AudioItem item;

    Audioplayer_1588858608_a1d376ce51_LookupListener(Audioplayer_1588858608_a1d376ce51 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(TrackLookupResult result) {
        this.owner.handleLookupResult(this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; all other codes are ignored.
        if((code == TrackFetcher.UNREADABLE) || (code == TrackFetcher.NOT_FOUND)) {
            // Replaces any earlier message, because the field is shared across lookups on this
            // owner.
            this.owner.lookupErrorMessage = message;
        }
    }
}
