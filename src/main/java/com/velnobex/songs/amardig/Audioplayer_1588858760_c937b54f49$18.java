package com.velnobex.songs.amardig;

/**
 * Shows the track info dialog with only the title and path, and all other fields blank.
 */
final class Audioplayer_1588858760_c937b54f49$18 implements Runnable {
	final Audioplayer_1588858760_c937b54f49 owner;
	final AudioItem val$audioItem;

	Audioplayer_1588858760_c937b54f49$18(final Audioplayer_1588858760_c937b54f49 owner, final AudioItem val$audioItem) {
		this.owner = owner;
		this.val$audioItem = val$audioItem;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Audioplayer_1588858760_c937b54f49.access$5300(this.owner);
		// Unlike the details listener, access$5500 runs here before the track fields are set.
		Audioplayer_1588858760_c937b54f49.access$5500(this.owner);
		this.owner.trackTitle = this.val$audioItem.title;
		this.owner.trackArtist = "";
		this.owner.trackAlbum = "";
		this.owner.trackGenre = "";
		this.owner.trackComment = "";
		this.owner.trackPath = this.val$audioItem.path;
		Audioplayer_1588858760_c937b54f49.access$5100(this.owner);
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
