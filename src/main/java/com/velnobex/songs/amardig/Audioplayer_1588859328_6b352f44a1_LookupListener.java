/*
 * Listener handed to the track fetch for one item. A result goes back to the player's
 * handleLookupResult together with that item, and an error is kept in lookupError only for the
 * not-found and unreadable codes.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588859328_6b352f44a1_LookupListener implements TrackFetcher.Listener
{
    private final Audioplayer_1588859328_6b352f44a1 audioPlayer;
    /**
     * Fixed at construction, so each result is paired with the item its fetch was made for.
     */
    final AudioItem item;

    @Override
    public final void onResult(final TrackLookupResult trackLookupResult) {
        // The lookup result is forwarded together with the item it was requested for.
        this.audioPlayer.handleLookupResult(this.item, trackLookupResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -1 and -3 store the message in lookupError; any other code is dropped.
        switch (code) {
            case TrackFetcher.NOT_FOUND:
            case TrackFetcher.UNREADABLE: {
                this.audioPlayer.lookupError = message;
                break;
            }
        }
    }
    Audioplayer_1588859328_6b352f44a1_LookupListener(final Audioplayer_1588859328_6b352f44a1 audioPlayer, final AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }
}
