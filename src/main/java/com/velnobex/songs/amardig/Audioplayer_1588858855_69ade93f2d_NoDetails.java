/*
 * The no-details path for one item. It closes dialog 3, ends the lookup, selects, writes the six
 * info fields from the item alone, and opens dialog 2.
 */
package com.velnobex.songs.amardig;

/**
 * Shows the same info with every field except title and location empty. markSelected runs here
 * before the fields are set rather than after.
 */
final class Audioplayer_1588858855_69ade93f2d_NoDetails
    implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // endLookup directly follows the dialog removal, as in the details listener.
        outer.endLookup();
        outer.markSelected();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        // The path comes from the item, so the location is known even without details.
        outer.infoLocation = item.path;
        outer.writeInfo();
        // Set before showDialog(2), so dialog creation sees it as true.
        outer.showingInfo = true;
        outer.showDialog(2);
    }

    Audioplayer_1588858855_69ade93f2d_NoDetails(Audioplayer_1588858855_69ade93f2d audioplayer, AudioItem audioItem)
    {
        outer = audioplayer;
        item = audioItem;
    }

    final Audioplayer_1588858855_69ade93f2d outer;
    final AudioItem item;
}
