package com.velnobex.songs.amardig;

final class AudioplayerActivity$16
    implements TrackFetcher.Listener
{

    AudioplayerActivity$16(AudioplayerActivity inAudiblePlayerActivity, AudioItem audioItem)
    {
        outer = inAudiblePlayerActivity;
        item = audioItem;
    }

    @Override
    public final void onError(String message, int status)
    {
        // Only statuses -3 and -1 keep their message; any other status leaves lookupErrorMessage
        // unchanged.
        if(status == -3 || status == -1)
        {
            outer.lookupErrorMessage = message;
        }
    }

    @Override
    public final void onResult(TrackLookupResult trackLookupResult)
    {
        // Hands the result on together with the item this listener was created for.
        AudioplayerActivity.access$3300(outer, item, trackLookupResult);
    }

    final AudioplayerActivity outer;
	final AudioItem item;
}
