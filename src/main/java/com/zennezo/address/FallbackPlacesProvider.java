package com.zennezo.address;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * The provider while address suggestions are off (or Places can't start): no suggestions, and no
 * place to resolve, so the address is typed in full.
 */
final class FallbackPlacesProvider extends PlacesProvider {

    @Override
    public void initialize(@NonNull Context context) {
    }

    @NonNull
    @Override
    public Autocomplete newAutocomplete() {
        return new Autocomplete() {
            @NonNull
            @Override
            public List<AddressSuggestion> getAutocompleteSuggestions(@NonNull String query) {
                return Collections.emptyList();
            }

            @Override
            public void invalidate(@NonNull AddressSuggestion suggestion) {
            }
        };
    }

    @NonNull
    @Override
    public Resolver newResolver() {
        return new Resolver() {
            @Nullable
            @Override
            public Place getPlace(@NonNull Autocomplete autocomplete, @NonNull AddressSuggestion suggestion) {
                return null;
            }
        };
    }
}
