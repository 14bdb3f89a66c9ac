/*
 * Turns the details found for one item into its owner screen's trackInfo fields and opens the
 * details dialog. The screen's detailsListener makes one instance per item.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588859407_62fe60cf70_DetailsListener implements TrackDetailsListener {
	final Audioplayer_1588859407_62fe60cf70 owner;
	final AudioItem item;
	Audioplayer_1588859407_62fe60cf70_DetailsListener(Audioplayer_1588859407_62fe60cf70 owner, final AudioItem item) {
	 this.owner = owner;
	 this.item = item;
	}
	@Override
	public final void onTrackDetails(TrackDetails details) {
		// Removes dialog 3 and sets every trackInfo field before showing dialog 2. Null details
		// leave artist, album and year empty rather than null.
		owner.removeDialog(3);
		// The lookup is ended before the fields change, as in the NoDetails runnable.
		owner.endLookup();
		owner.trackInfoTitle = item.title;
		if(details != null) {
			owner.trackInfoArtist = details.artist;
			owner.trackInfoAlbum = details.album;
			owner.trackInfoYear = details.year;
			}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
			}
		// trackInfoComment is always empty, with or without details.
		owner.trackInfoComment = "";
		owner.trackInfoPath = item.path;
		owner.writeInfo();
		// Set before showDialog(2) so the dialog finds the fields filled.
		owner.trackInfoReady = true;
		owner.markSelected();
		owner.showDialog(2);
	}
}
