/*
 * Static helpers that read the gallery-mode flag and the standard grid width, in pixels, from the
 * app's resources. The class is never instantiated.
 */
package com.velnobex.songs.amardig;

import android.content.Context;

/**
 * Layout settings read from resources.
 */
final class Utilities {

    private Utilities() {
    }

    static boolean isGalleryMode(Context context) {
        return context.getResources().getBoolean(R.bool.gallery_mode);
    }

    static int getStandardGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.standard_grid_width);
    }
}
