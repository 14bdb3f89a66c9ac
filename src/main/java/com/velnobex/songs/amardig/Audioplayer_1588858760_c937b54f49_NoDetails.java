/*
 * The path for a lookup that yields no details. It closes dialog 3, ends the lookup, selects,
 * fills the title and path, and opens dialog 2.
 */
package com.velnobex.songs.amardig;

/**
 * Shows the track info dialog with only the title and path, and all other fields blank.
 */
final class Audioplayer_1588858760_c937b54f49_NoDetails implements Runnable {
	final Audioplayer_1588858760_c937b54f49 owner;
	final AudioItem item;

	Audioplayer_1588858760_c937b54f49_NoDetails(final Audioplayer_1588858760_c937b54f49 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		this.owner.endLookup();
		// Unlike the details listener, markSelected runs here before the track fields are set.
		this.owner.markSelected();
		this.owner.trackTitle = this.item.title;
		// Blanking the looked-up fields keeps values from an earlier track out of the dialog.
		this.owner.trackArtist = "";
		this.owner.trackAlbum = "";
		this.owner.trackGenre = "";
		this.owner.trackComment = "";
		this.owner.trackPath = this.item.path;
		// writeInfo reads all six fields, so it comes after the last assignment.
		this.owner.writeInfo();
		// Set before showDialog(2), so dialog creation already sees the flag as true.
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
