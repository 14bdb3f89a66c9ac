package com.velnobex.songs.amardig;

/**
 * Fallback that shows dialog 2 with only the item's title and path; artist, album, year and
 * comment are empty strings.
 */
final class Audioplayer_1588859407_62fe60cf70$18 implements Runnable {
	final Audioplayer_1588859407_62fe60cf70 owner;
	final AudioItem val$item;
	Audioplayer_1588859407_62fe60cf70$18(Audioplayer_1588859407_62fe60cf70 owner, final AudioItem val$item) {
	 this.owner = owner;
	 this.val$item = val$item;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1588859407_62fe60cf70.access$5300(owner);
		Audioplayer_1588859407_62fe60cf70.access$5500(owner);
		owner.trackInfoTitle = val$item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoComment = "";
		owner.trackInfoPath = val$item.path;
		Audioplayer_1588859407_62fe60cf70.access$5100(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
