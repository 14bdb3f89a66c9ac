/*
 * Handles details, or null, for one item. It closes dialog 3, ends the lookup, rewrites the six
 * track fields, calls writeInfo, sets trackInfoDialogShown, selects, then opens dialog 2.
 */
package com.velnobex.songs.amardig;

/**
 * Fills the player's track fields from the lookup and shows dialog 2 after removing dialog 3.
 */
final class Audioplayer_1588859230_eba7e0f98c_DetailsListener implements TrackDetailsListener {


    Audioplayer_1588859230_eba7e0f98c_DetailsListener(Audioplayer_1588859230_eba7e0f98c audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackdetails)
    {
        audioplayer.removeDialog(3);
        // Ends the lookup before the fields change, as the NoDetails runnable does.
        audioplayer.endLookup();
        audioplayer.trackTitle = item.title;
        // The fields live on the player and outlast each lookup, so a null result clears them
        // instead of keeping the previous track's values.
        if(trackdetails != null)
        {
            audioplayer.trackArtist = trackdetails.artist;
            audioplayer.trackAlbum = trackdetails.album;
            audioplayer.trackGenre = trackdetails.genre;
        } else
        {
            audioplayer.trackArtist = "";
            audioplayer.trackAlbum = "";
            audioplayer.trackGenre = "";
        }
        // The comment is blanked on both branches, because TrackDetails supplies nothing for it
        // here.
        audioplayer.trackComment = "";
        // On this screen the last field is the item's description, not its path.
        audioplayer.trackDescription = item.description;
        audioplayer.writeInfo();
        audioplayer.trackInfoDialogShown = true;
        // Selection happens after the field writes here, while NoDetails selects before them.
        audioplayer.markSelected();
        audioplayer.showDialog(2);
    }

    /**
     * Both fields are final and set only in the constructor.
     */
    final Audioplayer_1588859230_eba7e0f98c audioplayer;
    final AudioItem item;
}
