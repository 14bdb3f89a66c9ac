/*
 * Shows dialog 2 for one AudioItem when no details were retrieved, with artist, album, genre and
 * comment cleared.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588858513_bef49d12a1_NoDetails
    implements Runnable {

  final Audioplayer_1588858513_bef49d12a1 outer;
  final AudioItem item;

  Audioplayer_1588858513_bef49d12a1_NoDetails(Audioplayer_1588858513_bef49d12a1 activity, AudioItem audioItem) {
    super();
    outer = activity;
    item = audioItem;
  }

  @Override
  public void run() {
    // Same flow as a successful retrieval, but markSelected is called before the fields are filled.
    outer.removeDialog(3);

    // endLookup follows the removal of dialog 3 directly, as in the details listener.
    outer.endLookup();
    outer.markSelected();

    // Populate the fields shown by the track details dialog
    outer.detailsTitle=item.title;
    // Only title and location are known on this path, so the other fields are empty.
    outer.detailsArtist="";
    outer.detailsAlbum="";
    outer.detailsGenre="";
    outer.detailsComment="";
    outer.detailsLocation=item.path;

    // writeInfo reads all six details fields, so it must come after every assignment above.
    outer.writeInfo();

    // Show the track details dialog
    outer.showingTrackDetails=true;
    // The flag is set before showDialog(2), so code run while the dialog is created already sees
    // true.
    outer.showDialog(2);
  }

}
