/*
 * Null-filtering predicate whose type code picks the cast done before the check: 0 casts to
 * DFPAdEntry, any other value casts to BannerAdRequest.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.BannerAdRequest;

import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

import java.util.Objects;
import java.util.function.Predicate;

public final class NonNullPredicate implements Predicate {
    public final int type;

    public NonNullPredicate(int type) {
        this.type = type;
    }

    @Override
    public final boolean test(Object o) {
        switch (type) {
            case 0:
                // Null passes every cast, but a non-null object of the other class throws
                // ClassCastException here.
                return Objects.nonNull((DFPAdEntry) o);
            default:
                return Objects.nonNull((BannerAdRequest) o);
        }
    }
}
