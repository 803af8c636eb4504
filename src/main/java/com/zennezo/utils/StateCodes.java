/*
 * Checks a code against a fixed set of 51 two-letter codes built once at class load.
 */
package com.zennezo.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The two-letter codes of the US states and the District of Columbia.
 */
public final class StateCodes {
    public static final Set<String> CODES = new HashSet<>(Arrays.asList(
            "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN",
            "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH",
            "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT",
            "VT", "VA", "WA", "WV", "WI", "WY"));

    private StateCodes() {
    }

    public static boolean isValid(String code) {
        // Null gives false rather than failing; matching is case-sensitive, so "ca" is rejected
        // while "CA" is accepted.
        return code != null && CODES.contains(code);
    }
}
