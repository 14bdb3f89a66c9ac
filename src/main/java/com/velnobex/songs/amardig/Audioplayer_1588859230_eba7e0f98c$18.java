package com.velnobex.songs.amardig;

// Shows the track info dialog without looked-up details.
final class Audioplayer_1588859230_eba7e0f98c$18 implements Runnable {

    Audioplayer_1588859230_eba7e0f98c$18(Audioplayer_1588859230_eba7e0f98c audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same steps as the details listener, but every looked-up field is cleared so nothing from
        // an earlier track shows. Title and description come from the item.
        audioplayer.removeDialog(3);
        audioplayer.stopTrackInfoLookup();
        audioplayer.update_selected_text();
        audioplayer.trackTitle = item.title;
        audioplayer.trackArtist = "";
        audioplayer.trackAlbum = "";
        audioplayer.trackGenre = "";
        audioplayer.trackComment = "";
        audioplayer.trackDescription = item.description;
        audioplayer.updateTrackInfoDialog();
        audioplayer.trackInfoDialogShown = true;
        audioplayer.showDialog(2);
    }

    final Audioplayer_1588859230_eba7e0f98c audioplayer;
    final AudioItem item;
}
