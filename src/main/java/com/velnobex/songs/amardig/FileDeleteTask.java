/*
 * AsyncTask that deletes the one file named by the first execute argument and passes File.delete's
 * result to the callback.
 */
package com.velnobex.songs.amardig;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread, then tells its callback on the UI thread whether it went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    interface DeleteCallback {
        void onDeleted(boolean deleted);
    }

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only paths[0] is used. delete returns false when nothing was removed, for example when
        // the file does not exist.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onDeleted(result);
    }
}
