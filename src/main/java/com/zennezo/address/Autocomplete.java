/*
 * Base for provider-specific suggestion lookups: subclasses return suggestions for a query on a
 * worker thread and receive an integer type that narrows results to addresses, cities or regions.
 */
package com.zennezo.address;

import androidx.annotation.AnyThread;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class Autocomplete {
    /**
     * Source retention means lint checks the allowed values only at compile time; setType accepts
     * any int at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef( {
            TYPE_ADDRESS,
            TYPE_CITIES,
            TYPE_REGIONS,
    } )
    public @interface Type {
    }

    public static final int TYPE_ADDRESS = 0x0;
    public static final int TYPE_CITIES = 0x1;
    public static final int TYPE_REGIONS = 0x2;

    @Type
    public int type = TYPE_ADDRESS;

    @WorkerThread
    @NonNull
    public abstract List<AddressSuggestion> getAutocompleteSuggestions(@NonNull String query) throws Exception;

    @AnyThread
    public abstract void invalidate(@NonNull AddressSuggestion suggestion);

    @Type
    public int getType() {
        return type;
    }

    public void setType(@Type int type) {
        this.type = type;
    }
}
