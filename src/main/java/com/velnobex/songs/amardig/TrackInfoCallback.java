/*
 * Fills the owner's details fields for one AudioItem from a TrackDetails lookup, writes them out,
 * then swaps dialog 3 for dialog 2.
 */
package com.velnobex.songs.amardig;

final class TrackInfoCallback implements TrackDetailsListener
					{
						final Audioplayer_1588858948_73d01338f2 owner;
						final AudioItem item;
					
						TrackInfoCallback(Audioplayer_1588858948_73d01338f2 owner, AudioItem item)
						{
							this.owner = owner;
							this.item = item;
						}
						
						@Override
						public final void onTrackDetails(TrackDetails details)
						{
							owner.removeDialog(3);
					
							owner.endLookup();
							
							owner.detailsTitle = item.title;
							
							// A null details result blanks artist, album and year instead of
							// keeping values left from an earlier track.
							if (details != null)
							{
								owner.detailsArtist = details.artist;
								owner.detailsAlbum = details.album;
								owner.detailsYear = details.year;
							}
							else
							{
								owner.detailsArtist = "";
								owner.detailsAlbum = "";
								owner.detailsYear = "";
							}
							
							owner.detailsComment = "";
							
							owner.detailsPath = item.path;
							
							owner.writeInfo();
							
							owner.detailsRequested = true;
							
							// The row is marked only after writeInfo and detailsRequested are set,
							// unlike ShowTrackDialogRunnable, which marks it before the fields
							// change.
							owner.markSelected();
							
							owner.showDialog(2);
						}
					}
