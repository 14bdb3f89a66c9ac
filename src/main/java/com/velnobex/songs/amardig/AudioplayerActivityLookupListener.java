/*
 * Listens to TrackFetcher for one tapped AudioplayerActivity track. It keeps certain error
 * messages on the activity and passes each result, with its track, to handleLookupResult, which
 * moves the work to the UI thread.
 */
package com.velnobex.songs.amardig;

final class AudioplayerActivityLookupListener
    implements TrackFetcher.Listener
{

    AudioplayerActivityLookupListener(AudioplayerActivity activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onError(String message, int status)
    {
        // Only statuses -3 and -1 keep their message; any other status leaves lookupErrorMessage
        // unchanged.
        if(status == TrackFetcher.UNREADABLE || status == TrackFetcher.NOT_FOUND)
        {
            // A later matching error overwrites the message, and nothing here clears it.
            outer.lookupErrorMessage = message;
        }
    }

    @Override
    public final void onResult(TrackLookupResult trackLookupResult)
    {
        // Hands the result on together with the item this listener was created for.
        outer.handleLookupResult(item, trackLookupResult);
    }

    final AudioplayerActivity outer;
	final AudioItem item;
}
