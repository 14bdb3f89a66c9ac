package com.velnobex.songs.amardig;

final class Audioplayer_1588859328_6b352f44a1$17 implements TrackDetailsListener
{
    final AudioItem item;
    
    @Override
    public final void onTrackDetails(final TrackDetails trackDetails) {
        // Dialog 3 is closed before the details dialog 2 is opened.
        this.audioPlayer.removeDialog(3);
        Audioplayer_1588859328_6b352f44a1.access$5300(this.audioPlayer);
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
        Audioplayer_1588859328_6b352f44a1.access$5100(this.audioPlayer);
        // The fields and trackInfoReady are set before showDialog(2), so they are in place when
        // the dialog is shown.
        this.audioPlayer.trackInfoReady = true;
        Audioplayer_1588859328_6b352f44a1.access$5500(this.audioPlayer);
        this.audioPlayer.showDialog(2);
    }
    private final Audioplayer_1588859328_6b352f44a1 audioPlayer;
    Audioplayer_1588859328_6b352f44a1$17(final Audioplayer_1588859328_6b352f44a1 audioPlayer, final AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }
}
