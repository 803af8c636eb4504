/*
 * Mutable result of resolving a suggestion, holding postal code, street, city, region, country and
 * attribution credits; it is returned by Resolver.getPlace and delivered through
 * PlaceResolveLoader. Equality and hashing cover all six fields, and any of them may be null.
 */
package com.zennezo.address;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.List;

public class Place {
    @Nullable
    public String postalCode;
    public String street;
    public String city;
    public String region;
    public String country;
    /**
     * Attribution entries compare by text, so two lists are equal when they hold equal texts in
     * the same order.
     */
    public List<Attribution> attributions;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Place place = (Place)o;

        // Each comparison is null-safe, so two places whose fields are all null are equal.
        return ObjectsCompat.equals(postalCode, place.postalCode)
            && ObjectsCompat.equals(street, place.street)
            && ObjectsCompat.equals(city, place.city)
            && ObjectsCompat.equals(region, place.region)
            && ObjectsCompat.equals(country, place.country)
            && ObjectsCompat.equals(attributions, place.attributions);
    }

    /**
     * Returns the stored list itself; changes made through it alter this place's equality and
     * hash.
     */
    @Nullable
    public List<Attribution> getAttribution() {
        return attributions;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    @Nullable
    public String getPostalCode() {
        return postalCode;
    }

    public String getRegion() {
        return region;
    }

    /**
     * The hash depends on mutable fields, so a Place kept in a hash-based collection must not be
     * changed while it is stored there.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(postalCode, street, city, region, country, attributions);
    }

    public void setAttributions(@Nullable List<Attribution> attributions) {
        this.attributions = attributions;
    }

    public void setCity(@Nullable String city) {
        this.city = city;
    }

    public void setCountry(@Nullable String country) {
        this.country = country;
    }

    public void setPostalCode(@Nullable String postalCode) {
        this.postalCode = postalCode;
    }

    public void setRegion(@Nullable String region) {
        this.region = region;
    }

    public void setStreet(@Nullable String street) {
        this.street = street;
    }
}
