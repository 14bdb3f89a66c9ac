/*
 * Bridges TrackFetcher callbacks to the activity. A result is passed to handleLookupResult with
 * the bound item, and an error can only update fetchStatusMessage.
 */
package com.velnobex.songs.amardig;

/**
 * Listener tied to one AudioItem. Every fetch result is passed back to the outer class together
 * with that item.
 */
final class Audioplayer_1588858855_69ade93f2d_LookupListener
    implements TrackFetcher.Listener
{
    @Override
    public final void onResult(TrackLookupResult result)
    {
        // The bound item goes with the result, so the activity knows which track it belongs to.
        outer.handleLookupResult(item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // keep the message for status codes -3 and -1
        if (code == TrackFetcher.UNREADABLE || code == TrackFetcher.NOT_FOUND)
            outer.fetchStatusMessage = message;
    }

    /**
     * Both references are fixed at construction. Each fetch needs its own instance.
     */
    Audioplayer_1588858855_69ade93f2d_LookupListener(Audioplayer_1588858855_69ade93f2d audioplayer, AudioItem audioItem)
    {
        // Set once, and both fields are final.
        outer = audioplayer;
        item = audioItem;
    }

    /**
     * The activity whose fetchStatusMessage and handleLookupResult every callback targets.
     */
    final Audioplayer_1588858855_69ade93f2d outer;
    final AudioItem item;
}
