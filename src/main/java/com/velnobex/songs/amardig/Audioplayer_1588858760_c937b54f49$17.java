package com.velnobex.songs.amardig;

/**
 * Fills the owner's track fields for one item and then shows dialog 2.
 */
final class Audioplayer_1588858760_c937b54f49$17 implements TrackDetailsListener {
	final Audioplayer_1588858760_c937b54f49 owner;
	final AudioItem val$audioItem;

	Audioplayer_1588858760_c937b54f49$17(final Audioplayer_1588858760_c937b54f49 owner, final AudioItem val$audioItem) {
		this.owner = owner;
		this.val$audioItem = val$audioItem;
	}

	@Override
	public final void onTrackDetails(final TrackDetails trackDetails) {
		this.owner.removeDialog(3);
		Audioplayer_1588858760_c937b54f49.access$5300(this.owner);
		this.owner.trackTitle = this.val$audioItem.title;
		// Null details leave artist, album and genre as empty strings rather than null.
		if (trackDetails != null) {
			this.owner.trackArtist = trackDetails.artist;
			this.owner.trackAlbum = trackDetails.album;
			this.owner.trackGenre = trackDetails.genre;
		} else {
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackGenre = "";
		}
		this.owner.trackComment = "";
		this.owner.trackPath = this.val$audioItem.path;
		Audioplayer_1588858760_c937b54f49.access$5100(this.owner);
		// showingTrackInfo is set before showDialog(2), so the dialog sees it as true.
		this.owner.showingTrackInfo = true;
		Audioplayer_1588858760_c937b54f49.access$5500(this.owner);
		this.owner.showDialog(2);
	}
}
