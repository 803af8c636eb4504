/*
 * Contract for a places backend: initialize it with a Context, then create Autocomplete and
 * Resolver instances from it.
 */
package com.zennezo.address;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class PlacesProvider {
    public abstract void initialize(@NonNull Context context);

    @NonNull
    public abstract Autocomplete newAutocomplete();

    @NonNull
    public abstract Resolver newResolver();
}
