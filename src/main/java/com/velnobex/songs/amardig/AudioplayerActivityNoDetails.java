/*
 * Shows dialog 2 with only the title and path when the lookup found no local file, after dropping
 * dialog 3 and ending the finished lookup.
 */
package com.velnobex.songs.amardig;

final class AudioplayerActivityNoDetails
    implements Runnable
{

    AudioplayerActivityNoDetails(AudioplayerActivity activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.endLookup();
        // Unlike in the details listener, the row is highlighted here before the info fields are
        // filled.
        outer.markSelected();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        outer.writeInfo();
        // Set after all info fields have been filled, as in the details listener.
        outer.infoReady = true;
        outer.showDialog(2);
    }

    final AudioplayerActivity outer;
	final AudioItem item;
}
