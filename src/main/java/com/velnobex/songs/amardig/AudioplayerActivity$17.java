package com.velnobex.songs.amardig;

final class AudioplayerActivity$17
    implements TrackDetailsListener
{

    AudioplayerActivity$17(AudioplayerActivity inAudiblePlayerActivity, AudioItem item)
    {
        outer = inAudiblePlayerActivity;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails)
    {
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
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
        AudioplayerActivity.access$5100(outer);
        // Set only after every info field has been filled.
        outer.infoReady = true;
        // Here access$5500 runs after infoReady is set; access$5100 runs before it.
        AudioplayerActivity.access$5500(outer);
        outer.showDialog(2);
    }

    final AudioplayerActivity outer;
	final AudioItem item;
}
