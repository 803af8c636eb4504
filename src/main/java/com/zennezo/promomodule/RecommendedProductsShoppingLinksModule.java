/*
 * Holds an optional secondary promo text and URL on top of the scheduling data inherited from
 * ScheduledModule. RecommendedProductsShoppingLinksScheduleReader builds these objects and adds
 * them to its result list. Equality and hashing combine the inherited scheduling fields with these
 * two strings.
 */
package com.zennezo.promomodule;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

public class RecommendedProductsShoppingLinksModule extends ScheduledModule {
    public final String secondaryPromoText;
    public final String secondaryPromoUrl;

    public RecommendedProductsShoppingLinksModule(@Nullable String secondaryPromoText, @Nullable String secondaryPromoUrl) {
        this.secondaryPromoText = secondaryPromoText;
        this.secondaryPromoUrl = secondaryPromoUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a plain ScheduledModule or any subclass
        // instance never equals this module, even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        RecommendedProductsShoppingLinksModule that = (RecommendedProductsShoppingLinksModule) o;
        return ObjectsCompat.equals(secondaryPromoText, that.secondaryPromoText)
            && ObjectsCompat.equals(secondaryPromoUrl, that.secondaryPromoUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the parent's hash together with both strings, so objects that are equal under
        // equals produce the same hash.
        return ObjectsCompat.hash(
            super.hashCode(),
            secondaryPromoText,
            secondaryPromoUrl
        );
    }

    @Nullable
    public String getSecondaryPromoText() {
        return secondaryPromoText;
    }

    @Nullable
    public String getSecondaryPromoUrl() {
        return secondaryPromoUrl;
    }
}
