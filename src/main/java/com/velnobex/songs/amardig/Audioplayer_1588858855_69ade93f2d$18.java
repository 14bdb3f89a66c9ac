package com.velnobex.songs.amardig;

/**
 * Shows the same info with every field except title and location empty. access$5500 runs here
 * before the fields are set rather than after.
 */
final class Audioplayer_1588858855_69ade93f2d$18
    implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1588858855_69ade93f2d.access$5300(outer);
        Audioplayer_1588858855_69ade93f2d.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoLocation = item.path;
        Audioplayer_1588858855_69ade93f2d.access$5100(outer);
        outer.showingInfo = true;
        outer.showDialog(2);
    }

    Audioplayer_1588858855_69ade93f2d$18(Audioplayer_1588858855_69ade93f2d parramAudioplayer, AudioItem paramAudioItem)
    {
        outer = parramAudioplayer;
        item = paramAudioItem;
    }

    final Audioplayer_1588858855_69ade93f2d outer;
    final AudioItem item;
}
