/*
 * Mutable holder for the address parts that PlaceDetailsFetcher reads from a place's components.
 * Any field stays null when the place has no component of the matching type. Equality and hash
 * cover all seven fields, and attributions are compared as lists, so their order matters.
 */
package app.address2;

import java.util.List;
import java.util.Objects;

public final class PlaceAddress {
    public String streetAddress;
    public String postalCode;
    public String locality;
    public String adminArea;
    /**
     * Filled from the same component as adminArea, using its short name rather than its full name.
     */
    public String adminAreaShortName;
    public String country;
    public List<Attribution> attributions;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlaceAddress that = (PlaceAddress) o;
        return Objects.equals(postalCode, that.postalCode)
                && Objects.equals(streetAddress, that.streetAddress)
                && Objects.equals(locality, that.locality)
                && Objects.equals(adminArea, that.adminArea)
                && Objects.equals(adminAreaShortName, that.adminAreaShortName)
                && Objects.equals(country, that.country)
                && Objects.equals(attributions, that.attributions);
    }

    @Override
    public int hashCode() {
        // The hash is computed from the current field values, so changing a field after storing
        // the object in a hash-based collection changes its hash.
        return java.util.Objects.hash(postalCode, streetAddress, locality, adminArea, adminAreaShortName, country, attributions);
    }
}
