/*
 * Contract for items that carry a start date, an end date and an optional list of allowed
 * countries.
 */
package com.zennezo.promomodule;

import androidx.annotation.Nullable;

import java.util.List;

public interface Schedulable {
    long getStartDate();
    long getEndDate();
    @Nullable List<String> getAllowedCountries();
}
