/*
 * Base class holding a playlist's optional text properties as String fields. It also has the
 * reflective helpers that list, read, write and copy those fields without naming them one by one.
 */
package com.velnobex.songs.amardig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The properties a playlist carries besides its id, name and tracks. Each playlist manager copies
 * its own few of them from the playlist onto its expander, which passes them on to the playlist
 * it builds; the loader saves and loads them with the playlist. All are kept as text.
 */
class PlaylistInfo {
    String description;
    String creator;
    String version;
    String category;
    String annotation;
    String info;
    /** The playlist's picture. */
    String image;
    String metadata;
    String options;
    String extras;
    String type;
    String language;
    String artist;
    String genre;
    String descriptions;
    String titles;
    String types;
    String folder;
    String prefix;
    String suffix;
    String extension;
    String fadeTime;
    String waitTime;
    String shuffleMode;
    String repeatMode;

    /** The instance String fields a class declares itself. */
    static List<Field> textFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields returns only this class's own fields, not inherited ones, which is why
        // the loader reads Playlist and PlaylistInfo separately.
        for (Field field : type.getDeclaredFields()) {
            // Fields of other types, such as a List, and static constants are left out.
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    /** The fields are package-private, so access from this package is never refused. */
    static String getText(Field field, Object from) {
        try {
            return (String) field.get(from);
        } catch (IllegalAccessException e) {
            // Wrapped as unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    static void setText(Field field, Object to, String value) {
        try {
            field.set(to, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies every PlaylistInfo field, nulls included, so a null here clears that property on the
     * other object. Subclass fields such as id and name are not touched.
     */
    void copyInfoTo(PlaylistInfo other) {
        for (Field field : textFields(PlaylistInfo.class)) {
            setText(field, other, getText(field, this));
        }
    }
}
