/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained, with the owner
 * as the toast's context.
 */
package com.velnobex.songs.amardig;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
			{
				final Audioplayer_1588858948_73d01338f2 owner;

				TrackInfoErrorRunnable(Audioplayer_1588858948_73d01338f2 owner)
				{
					this.owner = owner;
				}
				
				@Override
				public final void run()
				{
					owner.removeDialog(3);
					
					Toast t = Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
					t.show();
				}
			}
