package com.velnobex.songs.amardig;

// Listener for track info.
final class Audioplayer_1588859230_eba7e0f98c$16 implements TrackFetcher.Listener {

    Audioplayer_1588859230_eba7e0f98c$16(Audioplayer_1588859230_eba7e0f98c audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackLookupResult trackLookupResult) {
        audioplayer.show_track_info_dialog(item, trackLookupResult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -1 and -3 keep the message on the player; any other code is dropped without
        // effect.
        switch (i) {
            case -1:
            case -3:
                audioplayer.trackInfoErrorMessage = s;
                break;
        }
    }

    final Audioplayer_1588859230_eba7e0f98c audioplayer;
    final AudioItem item;
}
