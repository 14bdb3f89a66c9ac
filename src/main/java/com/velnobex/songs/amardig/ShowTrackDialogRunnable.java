package com.velnobex.songs.amardig;

final class ShowTrackDialogRunnable implements Runnable
					{
						final Audioplayer_1588858948_73d01338f2 owner;
						final AudioItem item;
					
						ShowTrackDialogRunnable(Audioplayer_1588858948_73d01338f2 owner, AudioItem item)
						{
							this.owner = owner;
							this.item = item;
						}
						
						@Override
						public final void run()
						{
							owner.removeDialog(3);
					
							owner.endLookup();
							// Unlike TrackInfoCallback, the row is marked right after the lookup
							// ends, before the title and path are set; only writeInfo sees the
							// new values.
							owner.markSelected();
							
							owner.detailsTitle = item.title;
							owner.detailsArtist = "";
							owner.detailsAlbum = "";
							owner.detailsYear = "";
							owner.detailsComment = "";
		
							owner.detailsPath = item.path;

							owner.writeInfo();
							
							owner.detailsRequested = true;
							
							owner.showDialog(2);
						}
					}
