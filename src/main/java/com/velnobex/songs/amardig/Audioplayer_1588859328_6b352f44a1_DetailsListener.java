/*
 * Receives the track details for one item and turns them into the player's details dialog. It
 * closes dialog 3 and ends the lookup, then fills the player's dialog fields: title and path come
 * from the item, and artist, album and year come from the details. It then has the player write
 * the fields, marks the item and opens dialog 2. One instance is made per item, so the item it
 * holds is the one the details belong to.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588859328_6b352f44a1_DetailsListener implements TrackDetailsListener
{
    final AudioItem item;
    
    @Override
    public final void onTrackDetails(final TrackDetails trackDetails) {
        // Dialog 3 is closed before the details dialog 2 is opened.
        this.audioPlayer.removeDialog(3);
        // The lookup is ended before any field changes, just as in the NoDetails runnable.
        this.audioPlayer.endLookup();
        this.audioPlayer.dialogTitle = this.item.title;
        // Null details still show the dialog, with artist, album and year blank; the comment is
        // always blank.
        if (trackDetails != null) {
            this.audioPlayer.dialogArtist = trackDetails.artist;
            this.audioPlayer.dialogAlbum = trackDetails.album;
            this.audioPlayer.dialogYear = trackDetails.year;
        }
        else {
            this.audioPlayer.dialogArtist = "";
            this.audioPlayer.dialogAlbum = "";
            this.audioPlayer.dialogYear = "";
        }
        this.audioPlayer.dialogComment = "";
        this.audioPlayer.dialogFileName = this.item.path;
        this.audioPlayer.writeInfo();
        // The fields and trackInfoReady are set before showDialog(2), so they are in place when
        // the dialog is shown.
        this.audioPlayer.trackInfoReady = true;
        this.audioPlayer.markSelected();
        this.audioPlayer.showDialog(2);
    }
    private final Audioplayer_1588859328_6b352f44a1 audioPlayer;
    Audioplayer_1588859328_6b352f44a1_DetailsListener(final Audioplayer_1588859328_6b352f44a1 audioPlayer, final AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }
}
