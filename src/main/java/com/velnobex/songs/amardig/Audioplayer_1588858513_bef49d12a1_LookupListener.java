/*
 * Callback handed to TrackFetcher for a single AudioItem. A result is routed back to the activity
 * with that item. An error can only update the activity's lookupErrorMessage.
 */
package com.velnobex.songs.amardig;

final class Audioplayer_1588858513_bef49d12a1_LookupListener
    implements TrackFetcher.Listener {

  final Audioplayer_1588858513_bef49d12a1 outer;
  /**
   * Fixed at construction, so each lookup reports for the item it was started with.
   */
  final AudioItem item;

  Audioplayer_1588858513_bef49d12a1_LookupListener(Audioplayer_1588858513_bef49d12a1 activity, AudioItem audioItem) {
    super();
    outer = activity;
    item = audioItem;
  }

  @Override
  public void onResult(TrackLookupResult results) {
    // Hands the results to the activity together with the item this lookup was for.
    outer.handleLookupResult(item, results);
  }

  @Override
  public void onError(String message, int errorCode) {
    // Only codes -3 and -1 record a message; any other error leaves lookupErrorMessage unchanged.
    if (errorCode != TrackFetcher.UNREADABLE && errorCode != TrackFetcher.NOT_FOUND) {
        return;
    }

    // The field is shared by every lookup on the activity, so a later error replaces an earlier
    // message.
    outer.lookupErrorMessage = message;
  }

}
