/*
 * Callback for custom handling of a JSON name during parsing; handleName reports whether it
 * handled the name, and EMPTY handles none, always returning false.
 */
package com.zennezo.net.commands;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ReaderNameHandler {
    ReaderNameHandler EMPTY = new ReaderNameHandler() {
        @Override
        public boolean handleName(@NonNull JsonReader reader, @NonNull String name) {
            return false;
        }
    };

    /**
     * @return true if handled, false otherwise.
     */
    boolean handleName(@NonNull JsonReader reader,
                       @NonNull String name) throws IOException;
}
