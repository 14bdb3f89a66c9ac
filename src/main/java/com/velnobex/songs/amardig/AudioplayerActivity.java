/*
 * A concrete player screen: it supplies its resource arrays and labels, and creates the helpers
 * that write a track lookup's results into the fields here.
 */
package com.velnobex.songs.amardig;

/**
 * Audio player screen paired with AudioplayerPlaylistManager; its helpers fill the info fields below.
 */
public class AudioplayerActivity extends AudioplayerPlaylistScreen {
    /**
     * The lookup listener sets this only for the statuses UNREADABLE and NOT_FOUND.
     */
    String lookupErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    boolean infoReady;

    public AudioplayerActivity() {
        super(R.array.audioplayeractivity_files, R.array.audioplayeractivity_titles,
                R.array.audioplayeractivity_descriptions, R.array.audioplayeractivity_track_types, R.string.label_genre, R.string.label_path);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        return new AudioplayerActivityLookupListener(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new AudioplayerActivityDetailsListener(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new AudioplayerActivityNoDetails(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new AudioplayerActivityLookupFailed(this);
    }

    void writeInfo() {
        // Genre and path fill the third and last lines, matching the labels passed to the
        // constructor.
        writeInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }
}
