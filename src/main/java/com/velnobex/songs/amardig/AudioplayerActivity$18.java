package com.velnobex.songs.amardig;

final class AudioplayerActivity$18
    implements Runnable
{

    AudioplayerActivity$18(AudioplayerActivity inAudiblePlayerActivity, AudioItem audioItem)
    {
        outer = inAudiblePlayerActivity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
        AudioplayerActivity.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        AudioplayerActivity.access$5100(outer);
        // Set after all info fields have been filled, as in the details listener.
        outer.infoReady = true;
        outer.showDialog(2);
    }

    final AudioplayerActivity outer;
	final AudioItem item;
}
