/*
 * Worker-thread contract that turns a suggestion, together with an Autocomplete, into a Place; it
 * may return null or throw.
 */
package com.zennezo.address;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public abstract class Resolver {
    @Nullable
    @WorkerThread
    public abstract Place getPlace(@NonNull Autocomplete autocomplete, @NonNull AddressSuggestion suggestion) throws Exception;
}
