/*
 * Handles details, or null, for one item. It closes dialog 3 and ends the lookup, rewrites all six
 * info fields, calls writeInfo, then sets showingInfo, marks the selection and opens dialog 2. The
 * fields are declared after the methods, but they are final and set in the constructor.
 */
package com.velnobex.songs.amardig;

/**
 * Fills the info fields and shows dialog 2. Title and location always come from the item. Artist,
 * album and year are blanked when trackDetails is null.
 */
final class Audioplayer_1588858855_69ade93f2d_DetailsListener
    implements TrackDetailsListener
{
    @Override
    public final void onTrackDetails(TrackDetails trackDetails)
    {
        outer.removeDialog(3);
        // Ends the lookup before any field changes, as the no-details path does.
        outer.endLookup();
        outer.infoTitle = item.title;
        if (trackDetails != null)
        {
            outer.infoArtist = trackDetails.artist;
            outer.infoAlbum = trackDetails.album;
            // This screen reads year from TrackDetails where the genre screens read genre.
            outer.infoYear = trackDetails.year;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        // The comment is always cleared, even when details were found.
        outer.infoComment = "";
        // The location is the item's path, so it is filled whatever the details say.
        outer.infoLocation = item.path;
        outer.writeInfo();
        outer.showingInfo = true;
        // Selection comes after the field writes here, unlike NoDetails.
        outer.markSelected();
        outer.showDialog(2);
    }

    Audioplayer_1588858855_69ade93f2d_DetailsListener(Audioplayer_1588858855_69ade93f2d audioplayer, AudioItem audioItem)
    {
        outer = audioplayer;
        item = audioItem;
    }

    /**
     * Set once in the constructor, so callbacks always act on the same activity and item.
     */
    final Audioplayer_1588858855_69ade93f2d outer;
    final AudioItem item;
}
