/*
 * Immutable key and optional value for ad targeting, with an expiration time that is stored as
 * given and not checked here.
 */
package com.zennezo.ui.survey;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdTargetingParam {

    public final long expirationDate;

    @NonNull
    public final String key;

    @Nullable
    public final String value;

    public AdTargetingParam(long expirationDate,
                            @NonNull String key,
                            @Nullable String value) {
        this.expirationDate = expirationDate;
        this.key = key;
        this.value = value;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The expiration is labelled expDate, and a null value prints as the text null inside
        // quotes.
        return "AdTargetingParam{" +
                "expDate=" + expirationDate +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
