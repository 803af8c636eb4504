/*
 * Builds a readable failure message for an HTTP connection, or returns null when the response code
 * is in the 2xx range. The message joins the URL, the status code and the lines of the error
 * stream. Reading is done first, and close() disconnects the connection, so callers read the
 * message before closing.
 */
package app.delegate2;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import logging.Logger;

public final class HttpErrorReader
        implements Closeable {
    public final HttpURLConnection connection;

    public HttpErrorReader(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Check connection and read error message
     *
     * @return null if connection OK,
     * otherwise - error message.
     */
    public final String readErrorMessage() {

        HttpURLConnection connection = this.connection;

        // check connection
        boolean ok = false;
        try {
            // Integer division maps codes 200 to 299 to 2. If getting the code throws an
            // IOException, ok stays false and the code goes on to build a message.
            ok = (connection.getResponseCode() / 100 == 2);
        } catch (IOException ignored) {
        }

        if (ok) {
            return null;
        }
        String message;
        try {
            // The response code is fetched again here, so if it fails a second time the catch
            // below supplies the message instead.
            StringBuilder sb = new StringBuilder()
                    .append("Unable to fetch ").append(connection.getURL())
                    .append(". Failed with ").append(connection.getResponseCode())
                    .append('\n');

            InputStream errorStream = connection.getErrorStream();
            // Some responses have no error body; the message then ends after the status line and
            // its newline.
            if (errorStream == null) {
                return sb.toString();
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(errorStream)
            );

            StringBuilder body = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so each line gets a newline added back and
                    // the body always ends with one.
                    body.append(line).append('\n');
                }
            } finally {
                // The reader is closed even when reading fails, and any exception from closing is
                // ignored so it cannot hide the read result.
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
            sb.append(body.toString());
            message = sb.toString();
        } catch (IOException e) {
            // On failure the message becomes the exception's own message, which may be null.
            Logger.error("get error failed ", e);
            message = e.getMessage();
        }
        return message;
    }

    @Override
    public final void close() {
        // disconnect connection
        this.connection.disconnect();
    }
}
