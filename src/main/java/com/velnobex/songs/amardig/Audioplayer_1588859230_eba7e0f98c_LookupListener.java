/*
 * Bridges TrackFetcher callbacks to the player. Results are passed on with the bound item, and
 * errors can only set trackInfoErrorMessage.
 */
package com.velnobex.songs.amardig;

// Listener for track info.
final class Audioplayer_1588859230_eba7e0f98c_LookupListener implements TrackFetcher.Listener {

    Audioplayer_1588859230_eba7e0f98c_LookupListener(Audioplayer_1588859230_eba7e0f98c audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackLookupResult trackLookupResult) {
        // Passing the bound item lets the player match the result to the track that started the
        // lookup.
        audioplayer.handleLookupResult(item, trackLookupResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -1 and -3 keep the message on the player; any other code is dropped without
        // effect.
        switch (code) {
            // NOT_FOUND falls through to the UNREADABLE case, so both store the message.
            case TrackFetcher.NOT_FOUND:
            case TrackFetcher.UNREADABLE:
                audioplayer.trackInfoErrorMessage = message;
                break;
        }
    }

    /**
     * Final, so every callback acts on the same player and item.
     */
    final Audioplayer_1588859230_eba7e0f98c audioplayer;
    final AudioItem item;
}
