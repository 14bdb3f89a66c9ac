package com.velnobex.songs.amardig;

final class Audioplayer_1588859484_46ceb5bfdf$17
  implements TrackDetailsListener
{
  final Audioplayer_1588859484_46ceb5bfdf player;
  final AudioItem item;

  Audioplayer_1588859484_46ceb5bfdf$17(Audioplayer_1588859484_46ceb5bfdf paramPlayer, AudioItem paramItem)
  {
    this.player = paramPlayer;
    this.item = paramItem;
  }

  /**
   * Fills the player's track fields from the details, using empty strings when none came back. It
   * then opens dialog 2 in place of dialog 3.
   */
  @Override
  public final void onTrackDetails(TrackDetails paramTrackDetails)
  {
    this.player.removeDialog(3);
    this.player.clearTrackDetails();
    this.player.trackTitle = this.item.title;
    if (paramTrackDetails != null)
    {
      this.player.trackAlbum = paramTrackDetails.album;
      this.player.trackArtist = paramTrackDetails.artist;
      this.player.trackYear = paramTrackDetails.year;
    }
    else {
      this.player.trackAlbum = "";this.player.trackArtist = "";this.player.trackYear = "";
    }
    this.player.trackNotes = "";
    this.player.trackId = this.item.id;
    
    // The fields are all set before prepareDialog and dialogReady, so the dialog is built from
    // this item's values.
    this.player.prepareDialog();
    this.player.dialogReady = true;
    this.player.refreshTrackView();
    this.player.showDialog(2);
  }
}
