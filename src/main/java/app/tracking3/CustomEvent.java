/*
 * Event that passes a required category and optional label straight to the base event data.
 */
package app.tracking3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.EventData;

/**
 * Custom event.
 */
public final class CustomEvent extends EventData {

    public CustomEvent(@NonNull String category, @Nullable Object label) {
        super(category, label);
    }
}
