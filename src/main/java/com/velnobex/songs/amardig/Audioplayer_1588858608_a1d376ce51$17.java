package com.velnobex.songs.amardig;

/**
 * Fills the owner's info fields from the fetched details, then shows dialog 2.
 */
final class Audioplayer_1588858608_a1d376ce51$17 implements TrackDetailsListener {
    final Audioplayer_1588858608_a1d376ce51 owner;
    final /* synthetic */ AudioItem item;

    Audioplayer_1588858608_a1d376ce51$17(Audioplayer_1588858608_a1d376ce51 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        this.owner.removeDialog(3);
        Audioplayer_1588858608_a1d376ce51.access$5300(this.owner);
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

        this.owner.infoExtra = "";
        this.owner.infoPath = this.item.path;
        Audioplayer_1588858608_a1d376ce51.access$5100(this.owner);
        // All fields are set before showDialog(2), so the dialog shows this item's values.
        this.owner.showingTrackInfo = true;
        Audioplayer_1588858608_a1d376ce51.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
