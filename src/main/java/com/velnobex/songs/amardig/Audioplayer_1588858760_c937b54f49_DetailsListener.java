/*
 * Finishes a lookup that produced details, or null, for one item. Dialog 3 is closed and the
 * lookup ended before the owner's six track fields are rewritten. writeInfo, the selection and
 * dialog 2 follow.
 */
package com.velnobex.songs.amardig;

/**
 * Fills the owner's track fields for one item and then shows dialog 2.
 */
final class Audioplayer_1588858760_c937b54f49_DetailsListener implements TrackDetailsListener {
	final Audioplayer_1588858760_c937b54f49 owner;
	final AudioItem item;

	Audioplayer_1588858760_c937b54f49_DetailsListener(final Audioplayer_1588858760_c937b54f49 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(final TrackDetails trackDetails) {
		this.owner.removeDialog(3);
		// Ends the lookup before the fields change, matching the no-details runnable.
		this.owner.endLookup();
		this.owner.trackTitle = this.item.title;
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
		// The comment is blanked on both branches. TrackDetails supplies nothing for it here.
		this.owner.trackComment = "";
		// Taken from the item, so the path is present even when trackDetails is null.
		this.owner.trackPath = this.item.path;
		this.owner.writeInfo();
		// showingTrackInfo is set before showDialog(2), so the dialog sees it as true.
		this.owner.showingTrackInfo = true;
		// Selection happens after the fields are written here, while NoDetails selects first.
		this.owner.markSelected();
		this.owner.showDialog(2);
	}
}
