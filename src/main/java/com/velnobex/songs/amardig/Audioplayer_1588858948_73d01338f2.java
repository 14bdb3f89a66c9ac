/*
 * A player screen built on AudioplayerPlaylistScreen rather than AudioplayerScreen. It passes no
 * extra-key prefix and overrides no playlist access, so both come from the base class. Its
 * factories return TrackFetchCallback, TrackInfoCallback, ShowTrackDialogRunnable and
 * TrackInfoErrorRunnable, each bound to this activity. writeInfo hands on the six details fields,
 * with year in the fourth slot.
 */
package com.velnobex.songs.amardig;

/**
 * Audio player screen paired with AudioplayerPlaylistManager; its helpers fill the info fields below.
 */
public class Audioplayer_1588858948_73d01338f2 extends AudioplayerPlaylistScreen {
    /**
     * Nothing in this class reads or writes it.
     */
    String trackLookupError;
    String detailsTitle, detailsArtist, detailsAlbum, detailsYear, detailsComment, detailsPath;
    boolean detailsRequested;

    public Audioplayer_1588858948_73d01338f2() {
        super(R.array.audioplayer_1588858948_73d01338f2_files, R.array.audioplayer_1588858948_73d01338f2_titles,
                R.array.audioplayer_1588858948_73d01338f2_descriptions, R.array.audioplayer_1588858948_73d01338f2_track_types, R.string.label_year, R.string.label_path);
    }

    @Override
    TrackFetcher.Listener lookupListener(AudioItem item) {
        // A fresh callback per call keeps each lookup tied to its own item.
        return new TrackFetchCallback(this, item);
    }

    @Override
    TrackDetailsListener detailsListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    Runnable noDetails(AudioItem item) {
        return new ShowTrackDialogRunnable(this, item);
    }

    @Override
    Runnable lookupFailed() {
        return new TrackInfoErrorRunnable(this);
    }

    void writeInfo() {
        // The order is title, artist, album, year, comment, path, matching the year and path
        // labels passed to the constructor.
        writeInfo(detailsTitle, detailsArtist, detailsAlbum, detailsYear, detailsComment, detailsPath);
    }
}
