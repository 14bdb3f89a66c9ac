package com.velnobex.songs.amardig;

/**
 * Audio player screen paired with AudioplayerPlaylistManager; its helpers fill the info fields below.
 */
public class AudioplayerActivity extends AudioplayerPlaylistScreen {
    String lookupErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    boolean infoReady;

    public AudioplayerActivity() {
        super(R.array.audioplayeractivity_files, R.array.audioplayeractivity_titles,
                R.array.audioplayeractivity_descriptions, R.array.audioplayeractivity_track_types, R.string.label_genre, R.string.label_path);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new AudioplayerActivity$16(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new AudioplayerActivity$19(this);
    }

    static void access$3300(AudioplayerActivity screen, AudioItem item, TrackLookupResult result) {
        screen.handleLookupResult(item, result);
    }

    static void access$5300(AudioplayerActivity screen) {
        screen.endLookup();
    }

    static void access$5100(AudioplayerActivity screen) {
        screen.writeInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoComment, screen.infoPath);
    }

    static void access$5500(AudioplayerActivity screen) {
        screen.markSelected();
    }
}
