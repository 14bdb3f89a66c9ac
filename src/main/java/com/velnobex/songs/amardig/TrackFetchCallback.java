/*
 * Relays one AudioItem's track fetch outcome to the owner: a result goes to handleLookupResult,
 * while an error only records its message.
 */
package com.velnobex.songs.amardig;

final class TrackFetchCallback implements TrackFetcher.Listener
		{
			final Audioplayer_1588858948_73d01338f2 owner;
			final AudioItem item;

			TrackFetchCallback(Audioplayer_1588858948_73d01338f2 owner, AudioItem item)
			{
				this.owner = owner;
				this.item = item;
			}
			
			@Override
			public final void onResult(TrackLookupResult result)
			{
				owner.handleLookupResult(item, result);
			}
			
			@Override
			public final void onError(String message, int code)
			{
				// Only UNREADABLE and NOT_FOUND store the message in trackLookupError; any other
				// code is dropped without effect.
				if ((code == TrackFetcher.UNREADABLE) ||
					(code == TrackFetcher.NOT_FOUND))
				{
					owner.trackLookupError = message;
				}
			}
		}
