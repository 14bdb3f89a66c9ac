/*
 * Shows a looked-up local track on AudioplayerActivity. handleLookupResult runs it on the UI
 * thread when the lookup found a file; it copies the title, path and any details into the info
 * fields, rebuilds the text, highlights the row and opens dialog 2.
 */
package com.velnobex.songs.amardig;

final class AudioplayerActivityDetailsListener
    implements TrackDetailsListener
{

    AudioplayerActivityDetailsListener(AudioplayerActivity activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails)
    {
        outer.removeDialog(3);
        // Clearing the lookup means that neither onDestroy nor the next tap cancels this finished
        // fetcher.
        outer.endLookup();
        outer.infoTitle = item.title;
        // With no details, artist, album and genre become empty strings; the comment is always
        // empty.
        if(trackDetails != null)
        {
            outer.infoArtist = trackDetails.artist;
            outer.infoAlbum = trackDetails.album;
            outer.infoGenre = trackDetails.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoPath = item.path;
        outer.writeInfo();
        // Set only after every info field has been filled.
        outer.infoReady = true;
        // Here markSelected runs after infoReady is set; writeInfo runs before it.
        outer.markSelected();
        outer.showDialog(2);
    }

    final AudioplayerActivity outer;
	final AudioItem item;
}
