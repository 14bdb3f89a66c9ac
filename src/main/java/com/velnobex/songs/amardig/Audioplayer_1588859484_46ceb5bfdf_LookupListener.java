/*
 * Each fetch gets its own instance from the screen's lookupListener, so the item stored here is
 * the one its result belongs to. Errors land in the screen's errorMessage.
 */
package com.velnobex.songs.amardig;

/**
 * Passes the lookup result for one item back to the player that started the fetch.
 */
final class Audioplayer_1588859484_46ceb5bfdf_LookupListener
  implements TrackFetcher.Listener
{
  final Audioplayer_1588859484_46ceb5bfdf player;
  final AudioItem item;

  Audioplayer_1588859484_46ceb5bfdf_LookupListener(Audioplayer_1588859484_46ceb5bfdf player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onResult(TrackLookupResult result)
  {
    // Every result is forwarded unchanged, with no check here.
    this.player.handleLookupResult(this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message; any other code has no effect.
    if ((code == TrackFetcher.UNREADABLE) || (code == TrackFetcher.NOT_FOUND))
      this.player.errorMessage = message;
  }
}
