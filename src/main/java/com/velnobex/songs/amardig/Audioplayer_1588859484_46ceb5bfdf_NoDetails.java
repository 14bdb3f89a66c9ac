/*
 * Runnable that the screen's noDetails makes for one item. It closes dialog 3, ends the lookup and
 * fills the track fields with only the item's title and id before showing dialog 2.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588859484_46ceb5bfdf_NoDetails
  implements Runnable
{
  final Audioplayer_1588859484_46ceb5bfdf player;
  final AudioItem item;

  Audioplayer_1588859484_46ceb5bfdf_NoDetails(Audioplayer_1588859484_46ceb5bfdf player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  /**
   * Gives the same result as the details listener receiving null: title and id come from the item
   * and the other fields are empty.
   */
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    this.player.endLookup();
    // markSelected runs here before the fields are set, unlike in the listener.
    this.player.markSelected();
    this.player.trackTitle = this.item.title;
    this.player.trackAlbum = ""; this.player.trackArtist = ""; this.player.trackYear = ""; this.player.trackNotes = "";
    this.player.trackId = this.item.id;
    
    this.player.writeInfo();
    // dialogReady is set after writeInfo and before showDialog(2), the same order the details
    // listener keeps.
    this.player.dialogReady = true;
    this.player.showDialog(2);
  }
}
