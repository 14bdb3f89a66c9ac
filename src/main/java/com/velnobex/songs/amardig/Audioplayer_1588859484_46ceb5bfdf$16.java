package com.velnobex.songs.amardig;

/**
 * Passes the lookup result for one item back to the player that started the fetch.
 */
final class Audioplayer_1588859484_46ceb5bfdf$16
  implements TrackFetcher.Listener
{
  final Audioplayer_1588859484_46ceb5bfdf player;
  final AudioItem item;

  Audioplayer_1588859484_46ceb5bfdf$16(Audioplayer_1588859484_46ceb5bfdf paramPlayer, AudioItem paramItem)
  {
    this.player = paramPlayer;
    this.item = paramItem;
  }

  @Override
  public final void onResult(TrackLookupResult paramTrackLookupResult)
  {
    this.player.handleTrackLoaded(this.item, paramTrackLookupResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 store the message; any other code has no effect.
    if ((paramInt == -3) || (paramInt == -1))
      this.player.errorMessage = paramString;
  }
}
