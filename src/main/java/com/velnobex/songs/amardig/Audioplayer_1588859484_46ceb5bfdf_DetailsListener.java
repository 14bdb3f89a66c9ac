/*
 * Helper that the screen's detailsListener makes for one item. It carries that item's details into
 * the screen's track fields and ends the lookup before the details dialog is shown.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588859484_46ceb5bfdf_DetailsListener
  implements TrackDetailsListener
{
  final Audioplayer_1588859484_46ceb5bfdf player;
  final AudioItem item;

  Audioplayer_1588859484_46ceb5bfdf_DetailsListener(Audioplayer_1588859484_46ceb5bfdf player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  /**
   * Fills the player's track fields from the details, using empty strings when none came back. It
   * then opens dialog 2 in place of dialog 3.
   */
  @Override
  public final void onTrackDetails(TrackDetails details)
  {
    this.player.removeDialog(3);
    // endLookup runs before any field changes, as in the NoDetails runnable.
    this.player.endLookup();
    this.player.trackTitle = this.item.title;
    if (details != null)
    {
      this.player.trackAlbum = details.album;
      this.player.trackArtist = details.artist;
      this.player.trackYear = details.year;
    }
    else {
      this.player.trackAlbum = "";this.player.trackArtist = "";this.player.trackYear = "";
    }
    this.player.trackNotes = "";
    // The item's id, not its path, goes into trackId and so fills writeInfo's last slot.
    this.player.trackId = this.item.id;
    
    // The fields are all set before writeInfo and dialogReady, so the dialog is built from
    // this item's values.
    this.player.writeInfo();
    this.player.dialogReady = true;
    this.player.markSelected();
    this.player.showDialog(2);
  }
}
