/*
 * Model of a playlist, plus two helpers that produce one. PlaylistLoader reads it from or writes
 * it to a properties file, and PlaylistExpander assembles one from parallel string arrays. Text
 * fields are carried across by reflection, so a String field added to Playlist, PlaylistInfo or
 * AudioItem is saved and loaded with no further change. Each helper keeps a volatile step, so
 * another thread can poll its progress or ask it to stop.
 */
package com.velnobex.songs.amardig;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A named list of tracks.
 */
final class Playlist extends PlaylistInfo {
    /**
     * id and name are String fields declared in this class, so the loader saves them under the
     * keys "id" and "name".
     */
    String id;
    String name;
    /** Never null. */
    List<AudioItem> tracks = new ArrayList<>();

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Saves a playlist to a file in the app's files directory and loads it back. The file is plain
     * text in java.util.Properties form (UTF-8): "timestamp" (when it was saved, in milliseconds),
     * the playlist's id, name and other text fields under their own names, "tracks" (the number of
     * tracks) and each track's fields as "track.N.field", N counting from 1. Absent values are left
     * out.
     */
    static final class PlaylistLoader {
        /**
         * CANCELLED is the only mode; while mode is null the load runs on.
         */
        enum LoadMode { CANCELLED }

        private enum Step { PENDING, LOADING, SAVING, DONE }

        private static final String TIMESTAMP = "timestamp";
        private static final String TRACKS = "tracks";
        /**
         * With this prefix, track 2's title is stored as "track.2.title".
         */
        private static final String TRACK = "track.";

        /** Set to CANCELLED from another thread to stop a load. */
        volatile LoadMode mode;
        /** When the loaded or saved file was saved, in milliseconds since 1970. */
        long timestamp;
        private volatile Step step = Step.PENDING;
        private Playlist playlist;
        private boolean failed;
        private boolean empty;

        PlaylistLoader() {
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file. A cancel leaves no playlist; a file that holds no saved playlist leaves
         * none either and counts as failed.
         *
         * @throws java.io.FileNotFoundException when there is no such file
         */
        void load(Context context, String filename) throws IOException {
            step = Step.LOADING;
            try (Reader in = new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8)) {
                Properties file = new Properties();
                file.load(in);
                // Recorded before the cancel check, so isEmpty holds even for a cancelled load.
                empty = file.isEmpty();
                // Cancellation is checked once, after the whole file is parsed; setting mode after
                // this point does not stop the load.
                if (isCancelled()) {
                    return;
                }
                // A file with no timestamp key fails here. parseLong(null) throws
                // NumberFormatException, which is an IllegalArgumentException, so an empty file
                // ends up failed.
                long savedAt = Long.parseLong(file.getProperty(TIMESTAMP));
                // id and name start null and are filled by readFields; a key absent from the file
                // leaves its field null.
                Playlist loaded = new Playlist(null, null);
                readFields(file, "", loaded, Playlist.class);
                readFields(file, "", loaded, PlaylistInfo.class);
                // A missing "tracks" key means no tracks. Tracks are read from 1 to count, each
                // under its own prefix.
                int count = Integer.parseInt(file.getProperty(TRACKS, "0"));
                for (int i = 1; i <= count; i++) {
                    AudioItem track = new AudioItem();
                    readFields(file, TRACK + i + ".", track, AudioItem.class);
                    loaded.tracks.add(track);
                }
                // timestamp and playlist change only after every track is read, so a failed or
                // cancelled load keeps the previous values.
                timestamp = savedAt;
                playlist = loaded;
            } catch (IllegalArgumentException e) {
                // A missing or malformed number, or a malformed escape in the file.
                failed = true;
            } finally {
                // DONE is reached on success, cancel and failure, and also on an IOException such
                // as FileNotFoundException from openFileInput.
                step = Step.DONE;
            }
        }

        /** Writes the playlist given to the constructor, stamped with the current time. */
        void save(Context context, String filename) throws IOException {
            step = Step.SAVING;
            try {
                Properties file = new Properties();
                long savedAt = System.currentTimeMillis();
                file.setProperty(TIMESTAMP, Long.toString(savedAt));
                writeFields(file, "", playlist, Playlist.class);
                writeFields(file, "", playlist, PlaylistInfo.class);
                // The count and the keys agree: 3 tracks give "tracks"=3 and prefixes track.1. to
                // track.3., where track i is taken from list index i - 1.
                file.setProperty(TRACKS, Integer.toString(playlist.tracks.size()));
                for (int i = 1; i <= playlist.tracks.size(); i++) {
                    writeFields(file, TRACK + i + ".", playlist.tracks.get(i - 1), AudioItem.class);
                }
                // MODE_PRIVATE replaces any existing file. The writer is closed before timestamp
                // is set, so a failed write leaves timestamp unchanged.
                try (Writer out = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE),
                        StandardCharsets.UTF_8)) {
                    file.store(out, null);
                }
                timestamp = savedAt;
            } finally {
                step = Step.DONE;
            }
        }

        /**
         * The context is not used. The result is null after a failed or cancelled load on a loader
         * built without a playlist.
         */
        Playlist getPlaylist(Context context) {
            return playlist;
        }

        boolean isCancelled() {
            return mode == LoadMode.CANCELLED;
        }

        /** The file was read but holds no saved playlist. */
        boolean hasFailed() {
            return failed;
        }

        /** The file was read and had nothing in it. */
        boolean isEmpty() {
            return empty;
        }

        /** Neither loading nor saving has started. */
        boolean isPending() {
            return step == Step.PENDING;
        }

        /** A load or a save is under way. */
        boolean isRunning() {
            return step == Step.LOADING || step == Step.SAVING;
        }

        boolean isLoading() {
            return step == Step.LOADING;
        }

        boolean isSaving() {
            return step == Step.SAVING;
        }

        /**
         * A key missing from the file sets the field to null, overwriting any earlier value.
         */
        private static void readFields(Properties file, String prefix, Object to, Class<?> type) {
            for (Field field : textFields(type)) {
                setText(field, to, file.getProperty(prefix + field.getName()));
            }
        }

        /**
         * Null fields are skipped, so a value that was null when saved comes back null on load.
         */
        private static void writeFields(Properties file, String prefix, Object from, Class<?> type) {
            for (Field field : textFields(type)) {
                String value = getText(field, from);
                if (value != null) {
                    file.setProperty(prefix + field.getName(), value);
                }
            }
        }
    }

    /**
     * Builds a playlist from string arrays of track files, titles, descriptions and types, one
     * track per index, after the tracks it is given to start with. Each track's id is its position
     * in the playlist, counting from 1.
     */
    static final class PlaylistExpander extends PlaylistInfo {
        private enum Step { PENDING, RUNNING, FINISHED }

        /** The tracks the playlist starts with. */
        List<AudioItem> tracks = new ArrayList<>();
        private final String id;
        private final String name;
        /**
         * Tracks made by addTracks, kept apart from the starting tracks and appended after them by
         * build.
         */
        private final List<AudioItem> added = new ArrayList<>();
        private volatile boolean cancelled;
        private volatile Step step = Step.PENDING;

        PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds a track per index of the arrays, up to a cancel. */
        PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // All four arrays are indexed up to files.length, so each must be at least that long;
            // a shorter one throws ArrayIndexOutOfBoundsException.
            step = Step.RUNNING;
            for (int i = 0; i < files.length && !cancelled; i++) {
                AudioItem track = new AudioItem();
                // Ids continue from the tracks already present. With 2 starting tracks and none
                // added yet, the first new track gets "3", and a second call to addTracks carries
                // the count on.
                track.id = Integer.toString(tracks.size() + added.size() + 1);
                track.path = files[i];
                track.title = titles[i];
                track.description = descriptions[i];
                track.type = types[i];
                added.add(track);
            }
            return this;
        }

        /**
         * Copies this expander's PlaylistInfo fields, then the starting tracks followed by the
         * added ones; the new playlist's list holds the same AudioItem objects.
         */
        Playlist build() {
            Playlist playlist = new Playlist(id, name);
            copyInfoTo(playlist);
            playlist.tracks.addAll(tracks);
            playlist.tracks.addAll(added);
            // build never sets RUNNING, so calling it without addTracks moves the step straight
            // from PENDING to FINISHED.
            step = Step.FINISHED;
            return playlist;
        }

        void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        /** No tracks added yet. */
        boolean isPending() {
            return step == Step.PENDING;
        }

        /** Adding tracks or building. */
        boolean isRunning() {
            return step == Step.RUNNING;
        }

        /** The playlist is built. */
        boolean isFinished() {
            return step == Step.FINISHED;
        }
    }
}
