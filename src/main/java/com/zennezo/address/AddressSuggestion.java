/*
 * Immutable value holding one autocomplete suggestion as a primary line, a secondary line and the
 * full text; suggestions pass from Autocomplete through AddressSuggestionFilter to
 * PlaceResolveLoader.
 */
package com.zennezo.address;

import androidx.annotation.NonNull;

public class AddressSuggestion {
    @NonNull
    public final String primaryText;
    @NonNull
    public final String secondaryText;
    @NonNull
    public final String fullText;
    
    public AddressSuggestion(
            @NonNull String primaryText,
            @NonNull String secondaryText,
            @NonNull String fullText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
    }
    
    @NonNull
    public String getFullText() {
        return fullText;
    }

    @NonNull
    public String getPrimaryText() {
        return primaryText;
    }

    @NonNull
    public String getSecondaryText() {
        return secondaryText;
    }

    /**
     * Returns the full text, so adapters that render items by toString show the whole suggestion,
     * not just the primary line.
     */
    @Override
    public String toString() {
        return fullText;
    }
}
