package com.velnobex.songs.amardig;

/**
 * Listener tied to one AudioItem. Every fetch result is passed back to the outer class together
 * with that item.
 */
final class Audioplayer_1588858855_69ade93f2d$16
    implements TrackFetcher.Listener
{
    @Override
    public final void onResult(TrackLookupResult paramTrackLookupResult)
    {
        Audioplayer_1588858855_69ade93f2d.access$3300(outer, item, paramTrackLookupResult);
    }

    @Override
    public final void onError(String paramString, int paramInt)
    {
        // keep the message for status codes -3 and -1
        if (paramInt == -3 || paramInt == -1)
            outer.fetchStatusMessage = paramString;
    }

    /**
     * Both references are fixed at construction. Each fetch needs its own instance.
     */
    Audioplayer_1588858855_69ade93f2d$16(Audioplayer_1588858855_69ade93f2d parramAudioplayer, AudioItem paramAudioItem)
    {
        outer = parramAudioplayer;
        item = paramAudioItem;
    }

    final Audioplayer_1588858855_69ade93f2d outer;
    final AudioItem item;
}
