package com.velnobex.songs.amardig;

final class Audioplayer_1588859484_46ceb5bfdf$18
  implements Runnable
{
  final Audioplayer_1588859484_46ceb5bfdf player;
  final AudioItem item;

  Audioplayer_1588859484_46ceb5bfdf$18(Audioplayer_1588859484_46ceb5bfdf paramPlayer, AudioItem paramItem)
  {
    this.player = paramPlayer;
    this.item = paramItem;
  }

  /**
   * Gives the same result as the details listener receiving null: title and id come from the item
   * and the other fields are empty.
   */
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    this.player.clearTrackDetails();
    // This refresh runs before the fields are set, unlike in the listener.
    this.player.refreshTrackView();
    this.player.trackTitle = this.item.title;
    this.player.trackAlbum = ""; this.player.trackArtist = ""; this.player.trackYear = ""; this.player.trackNotes = "";
    this.player.trackId = this.item.id;
    
    this.player.prepareDialog();
    this.player.dialogReady = true;
    this.player.showDialog(2);
  }
}
