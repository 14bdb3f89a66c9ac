/*
 * Runnable that the screen's lookupFailed hands out. It does not call endLookup and leaves the
 * track fields and dialogReady untouched.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588859484_46ceb5bfdf_LookupFailed
  implements Runnable
{
  final Audioplayer_1588859484_46ceb5bfdf player;

  Audioplayer_1588859484_46ceb5bfdf_LookupFailed(Audioplayer_1588859484_46ceb5bfdf player)
  {
    this.player = player;
  }

  /**
   * Closes dialog 3 and shows the unable_to_get_track_info message.
   */
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
