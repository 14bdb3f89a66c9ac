/*
 * The path for a lookup that found no details. It shows dialog 2 with the item's title and
 * description and blanks every looked-up field.
 */
package com.velnobex.songs.amardig;

// Shows the track info dialog without looked-up details.
final class Audioplayer_1588859230_eba7e0f98c_NoDetails implements Runnable {

    Audioplayer_1588859230_eba7e0f98c_NoDetails(Audioplayer_1588859230_eba7e0f98c audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same steps as the details listener, but every looked-up field is cleared so nothing from
        // an earlier track shows. Title and description come from the item.
        audioplayer.removeDialog(3);
        audioplayer.endLookup();
        // markSelected runs before the field writes here, the reverse of the details listener.
        audioplayer.markSelected();
        audioplayer.trackTitle = item.title;
        audioplayer.trackArtist = "";
        audioplayer.trackAlbum = "";
        audioplayer.trackGenre = "";
        audioplayer.trackComment = "";
        // On this screen the last field holds the description, not a path.
        audioplayer.trackDescription = item.description;
        audioplayer.writeInfo();
        // Set before showDialog(2), so dialog creation sees it as true.
        audioplayer.trackInfoDialogShown = true;
        audioplayer.showDialog(2);
    }

    final Audioplayer_1588859230_eba7e0f98c audioplayer;
    final AudioItem item;
}
