package com.velnobex.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588859484_46ceb5bfdf$19
  implements Runnable
{
  final Audioplayer_1588859484_46ceb5bfdf player;

  Audioplayer_1588859484_46ceb5bfdf$19(Audioplayer_1588859484_46ceb5bfdf paramPlayer)
  {
    this.player = paramPlayer;
  }

  /**
   * Closes dialog 3 and shows the unable_to_get_track_info message.
   */
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
