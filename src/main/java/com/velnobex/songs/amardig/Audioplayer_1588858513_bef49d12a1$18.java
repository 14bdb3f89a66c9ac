package com.velnobex.songs.amardig;

final class Audioplayer_1588858513_bef49d12a1$18
    implements Runnable {

  final Audioplayer_1588858513_bef49d12a1 outer;
  final AudioItem item;

  Audioplayer_1588858513_bef49d12a1$18(Audioplayer_1588858513_bef49d12a1 activity, AudioItem audioItem) {
    super();
    outer = activity;
    item = audioItem;
  }

  @Override
  public void run() {
    // Same flow as a successful retrieval, but access$5500 is called before the fields are filled.
    outer.removeDialog(3);

    Audioplayer_1588858513_bef49d12a1.access$5300(outer);
    Audioplayer_1588858513_bef49d12a1.access$5500(outer);

    // Populate the fields shown by the track details dialog
    outer.detailsTitle=item.title;
    // Only title and location are known on this path, so the other fields are empty.
    outer.detailsArtist="";
    outer.detailsAlbum="";
    outer.detailsGenre="";
    outer.detailsComment="";
    outer.detailsLocation=item.path;

    Audioplayer_1588858513_bef49d12a1.access$5100(outer);

    // Show the track details dialog
    outer.showingTrackDetails=true;
    outer.showDialog(2);
  }

}
