/*
 * Used when no details are available. It closes dialog 3, ends the lookup, selects, fills the
 * title and path from the item, and opens dialog 2.
 */
package com.velnobex.songs.amardig;

/**
 * Fallback that shows track info with only the title and path filled in.
 */
final class Audioplayer_1588858608_a1d376ce51_NoDetails implements Runnable {
    final Audioplayer_1588858608_a1d376ce51 owner;
    final AudioItem item;

    Audioplayer_1588858608_a1d376ce51_NoDetails(Audioplayer_1588858608_a1d376ce51 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.endLookup();
        // markSelected runs before the fields are set, the reverse order of the details listener.
        this.owner.markSelected();
        this.owner.infoTitle = this.item.title;
        // These fields are blanked so that values from an earlier track are not shown.
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoExtra = "";
        // The path is taken from the item, so it is known even without details.
        this.owner.infoPath = this.item.path;
        // writeInfo sends all six fields to the base class, so it must follow every assignment
        // above.
        this.owner.writeInfo();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
