/*
 * Single static entry point for HTTP downloads. It opens a connection and checks the status and
 * content type, then copies the body into the target file in listener-sized chunks, reporting the
 * running total after each one. The listener chooses the chunk size and can stop the copy. The
 * connection is always disconnected, and a copy that does not run to its end leaves no file
 * behind.
 */
package com.velnobex.songs.amardig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches one URL into a file over HTTP.
 */
final class HttpDownloader {

    /**
     * Told the size of the download and each chunk of it.
     */
    interface Listener {
        /** The response's content length, -1 when the server gives none. */
        void setTotalBytes(long totalBytes);

        /** Bytes written so far; true stops the download. */
        boolean onProgress(long progressBytes);

        /** Bytes to a chunk, read after setTotalBytes. */
        int getBufferSize();
    }

    private HttpDownloader() {
    }

    /**
     * GETs fromUri (following redirects) into target. A response that is not 2xx, or whose MIME
     * type is one of unacceptableMimeTypes, throws before the file is opened. Progress is
     * reported after each chunk and at the end; a stop request, like a failed transfer, deletes
     * what was written.
     */
    static void download(String fromUri, File target, String acceptHeader, Collection<String> unacceptableMimeTypes, Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Only codes 200 to 299 pass. A 3xx can still arrive when a redirect is not followed,
            // for example to another protocol, and it throws here.
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters after ';' are dropped and the case is folded, so "Audio/MPEG;
                // charset=x" is checked as "audio/mpeg" and the collection must hold lower-case
                // types.
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable MIME type " + mimeType + ": " + fromUri);
                }
            }
            // getContentLength returns an int, so a body larger than Integer.MAX_VALUE is also
            // reported as -1.
            listener.setTotalBytes(connection.getContentLength());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            boolean complete = false;
            try {
                byte[] buffer = new byte[listener.getBufferSize()];
                long progress = 0;
                boolean stop;
                int filled;
                do {
                    filled = 0;
                    int count;
                    // The inner loop reads until the buffer is full or the stream ends, so every
                    // chunk except the last is exactly the buffer size.
                    while (filled < buffer.length && (count = in.read(buffer, filled, buffer.length - filled)) != -1) {
                        filled += count;
                    }
                    out.write(buffer, 0, filled);
                    progress += filled;
                    stop = listener.onProgress(progress);
                } while (filled == buffer.length && !stop);
                complete = !stop;
            } finally {
                out.close();
                // An exception thrown during the copy also leaves complete false, so the partial
                // file is deleted before the exception propagates.
                if (!complete) {
                    target.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
