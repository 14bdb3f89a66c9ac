/*
 * Holds one service object for its whole lifetime; getService always returns that same instance,
 * already typed as T.
 */
package com.velnobex.songs.amardig;

import android.os.Binder;

/**
 * Hands a service to a client bound to it in the same process.
 */
final class LocalBinder<T> extends Binder {
    private final T service;

    LocalBinder(T service) {
        this.service = service;
    }

    T getService() {
        return service;
    }
}
