/*
 * Immutable expiry, key and value triple; toString prints all three under the label
 * AdTargetingParam.
 */
package com.zennezo.ui.survey;

import androidx.annotation.NonNull;

public final class SurveyItem {
    public final long expDate;
    @NonNull
    public final String key;
    @NonNull
    public final String value;

    public SurveyItem(long expDate, @NonNull String key, @NonNull String value) {
        this.expDate = expDate;
        this.key = key;
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdTargetingParam{" +
                "expDate=" + expDate +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
