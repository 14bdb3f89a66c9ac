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
					
							owner.resetDetails();
							// Unlike TrackInfoCallback, the dialog is refreshed right after the
							// reset, before the title and path are set; only applyDetails sees the
							// new values.
							owner.updateDetailsDialog();
							
							owner.detailsTitle = item.title;
							owner.detailsArtist = "";
							owner.detailsAlbum = "";
							owner.detailsYear = "";
							owner.detailsComment = "";
		
							owner.detailsPath = item.path;

							owner.applyDetails();
							
							owner.detailsRequested = true;
							
							owner.showDialog(2);
						}
					}
