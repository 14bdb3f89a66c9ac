/*
 * Runnable that opens the details dialog for one item from the item alone. It closes dialog 3,
 * ends the lookup and marks the item, then fills the player's dialog fields, writes them and shows
 * dialog 2. The result matches the details listener given null, except that markSelected runs
 * before the fields are set rather than after.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588859328_6b352f44a1_NoDetails implements Runnable
{
    final AudioItem item;

    @Override
    public final void run() {
        // Dialog 3 is closed before the details dialog is opened.
        this.audioPlayer.removeDialog(3);
        this.audioPlayer.endLookup();
        this.audioPlayer.markSelected();
        // Only title and file name are known here; artist, album, year and comment are shown
        // blank.
        this.audioPlayer.dialogTitle = this.item.title;
        this.audioPlayer.dialogArtist = "";
        this.audioPlayer.dialogAlbum = "";
        this.audioPlayer.dialogYear = "";
        this.audioPlayer.dialogComment = "";
        this.audioPlayer.dialogFileName = this.item.path;
        this.audioPlayer.writeInfo();
        this.audioPlayer.trackInfoReady = true;
        // The fields and trackInfoReady are set first, so the dialog shows them.
        this.audioPlayer.showDialog(2);
    }
    private final Audioplayer_1588859328_6b352f44a1 audioPlayer;
    Audioplayer_1588859328_6b352f44a1_NoDetails(final Audioplayer_1588859328_6b352f44a1 audioPlayer, final AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }
}
