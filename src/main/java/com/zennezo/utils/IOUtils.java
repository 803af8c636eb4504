package com.zennezo.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class IOUtils {

    /**
     * Closes each non-null closeable, ignoring the errors of closing.
     */
    public static void closeQuietly(@Nullable Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                    // Nothing to do: the stream is finished with either way.
                }
            }
        }
    }

    /**
     * Reads the whole stream as text in the given charset. The stream is left open.
     */
    @NonNull
    public static String streamToString(@NonNull InputStream is, @NonNull String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString(charsetName);
    }
}
