/*
 * Lists the states a playlist manager's last request can be in: loading, expanding and saving,
 * each with its possible outcomes.
 */
package com.velnobex.songs.amardig;

/**
 * The state of a playlist manager's last request. The managers store name() in their preferences
 * and read it back with valueOf, so the names must not change.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
