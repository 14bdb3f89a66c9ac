/*
 * Closes a successful lookup for one item. The order is: close dialog 3, end the lookup, write all
 * six info fields, pass them on with writeInfo, then set the flag and the selection, then open
 * dialog 2.
 */
package com.velnobex.songs.amardig;

/**
 * Fills the owner's info fields from the fetched details, then shows dialog 2.
 */
final class Audioplayer_1588858608_a1d376ce51_DetailsListener implements TrackDetailsListener {
    final Audioplayer_1588858608_a1d376ce51 owner;
    final AudioItem item;

    Audioplayer_1588858608_a1d376ce51_DetailsListener(Audioplayer_1588858608_a1d376ce51 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        this.owner.removeDialog(3);
        // endLookup runs before any field is written, as in the no-details path.
        this.owner.endLookup();
        this.owner.infoTitle = this.item.title;
        // With no details, artist, album and genre are blanked, so values from an earlier track
        // are not shown.
        if(details != null) {
            this.owner.infoArtist = details.artist;
            this.owner.infoAlbum = details.album;
            this.owner.infoGenre = details.genre;
        }
        else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }

        // infoExtra is blanked on both branches, because TrackDetails supplies nothing for it
        // here.
        this.owner.infoExtra = "";
        // The path comes from the item, not the details, so it is filled even when details is
        // null.
        this.owner.infoPath = this.item.path;
        this.owner.writeInfo();
        // All fields are set before showDialog(2), so the dialog shows this item's values.
        this.owner.showingTrackInfo = true;
        // markSelected runs after the fields here, the reverse of the NoDetails runnable.
        this.owner.markSelected();
        this.owner.showDialog(2);
    }
}
