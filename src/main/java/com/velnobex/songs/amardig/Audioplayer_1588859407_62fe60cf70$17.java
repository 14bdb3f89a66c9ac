package com.velnobex.songs.amardig;

final class Audioplayer_1588859407_62fe60cf70$17 implements TrackDetailsListener {
	final Audioplayer_1588859407_62fe60cf70 owner;
	final AudioItem val$item;
	Audioplayer_1588859407_62fe60cf70$17(Audioplayer_1588859407_62fe60cf70 owner, final AudioItem val$item) {
	 this.owner = owner;
	 this.val$item = val$item;
	}
	@Override
	public final void onTrackDetails(TrackDetails details) {
		// Removes dialog 3 and sets every trackInfo field before showing dialog 2. Null details
		// leave artist, album and year empty rather than null.
		owner.removeDialog(3);
		Audioplayer_1588859407_62fe60cf70.access$5300(owner);
		owner.trackInfoTitle = val$item.title;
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
		owner.trackInfoComment = "";
		owner.trackInfoPath = val$item.path;
		Audioplayer_1588859407_62fe60cf70.access$5100(owner);
		// Set before showDialog(2) so the dialog finds the fields filled.
		owner.trackInfoReady = true;
		Audioplayer_1588859407_62fe60cf70.access$5500(owner);
		owner.showDialog(2);
	}
}
