package com.zennezo.ui.fragment.registrations.newflow;

import androidx.annotation.NonNull;

import com.zennezo.utils.log.Log;

public enum Country {
    US,
    GB,
    AU,
    CA,
    DEFAULT;

    /**
     * Returns the country with the given name, or {@link #DEFAULT} if there is none.
     */
    public static Country getLanguage(@NonNull String name) {
        Country language = null;
        try {
            // valueOf matches exact constant names only, so "us" or an unlisted code logs an error
            // and yields DEFAULT.
            language = Country.valueOf(name);
        } catch (IllegalArgumentException e) {
            Log.e("Country", e.getMessage());
        }
        return language == null ? Country.DEFAULT : language;
    }
}
