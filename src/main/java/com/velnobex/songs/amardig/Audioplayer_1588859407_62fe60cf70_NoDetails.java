/*
 * Opens the details dialog from the item alone. The steps match the details listener given null,
 * except that markSelected runs before the fields are filled.
 */
package com.velnobex.songs.amardig;

/**
 * Fallback that shows dialog 2 with only the item's title and path; artist, album, year and
 * comment are empty strings.
 */
final class Audioplayer_1588859407_62fe60cf70_NoDetails implements Runnable {
	final Audioplayer_1588859407_62fe60cf70 owner;
	final AudioItem item;
	Audioplayer_1588859407_62fe60cf70_NoDetails(Audioplayer_1588859407_62fe60cf70 owner, final AudioItem item) {
	 this.owner = owner;
	 this.item = item;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.endLookup();
		owner.markSelected();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoComment = "";
		owner.trackInfoPath = item.path;
		owner.writeInfo();
		// Set only after writeInfo has been given every field, and before showDialog(2).
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
