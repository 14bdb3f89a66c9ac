/*
 * Receives the fetched details for one AudioItem and turns them into the activity's details
 * fields, then shows dialog 2. Title and location always come from the item. Artist, album and
 * genre come from the details when there are any.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588858513_bef49d12a1_DetailsListener
    implements TrackDetailsListener {

  final Audioplayer_1588858513_bef49d12a1 outer;
  final AudioItem item;

  /**
   * Binds the listener to one activity and one item, so the fields it fills belong to the track
   * that started the lookup.
   */
  Audioplayer_1588858513_bef49d12a1_DetailsListener(Audioplayer_1588858513_bef49d12a1 activity, AudioItem audioItem) {
    super();
    outer = activity;
    item = audioItem;
  }

  @Override
  public void onTrackDetails(TrackDetails details) {
    // Dialog 3 is removed before dialog 2 is shown below.
    outer.removeDialog(3);

    // The lookup is ended before any field changes, in the same order as the no-details path.
    outer.endLookup();

    // Populate the fields shown by the track details dialog
    outer.detailsTitle=item.title;
    // Null details still open the dialog, with artist, album and genre left empty.
    if(details!=null) {
      outer.detailsArtist=details.artist;
      outer.detailsAlbum=details.album;
      outer.detailsGenre=details.genre;
    } else {
      outer.detailsArtist="";
      outer.detailsAlbum="";
      outer.detailsGenre="";
    }
    outer.detailsComment="";
    outer.detailsLocation=item.path;

    // writeInfo runs only after all six fields are set, so it never mixes this item's values with
    // the previous track's.
    outer.writeInfo();

    // Show the track details dialog
    outer.showingTrackDetails=true;
    // Here markSelected follows the field writes, while the no-details runnable calls it before
    // them.
    outer.markSelected();
    outer.showDialog(2);
  }
}
