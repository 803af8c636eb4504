/*
 * Exposes an int position; ListingItem returns its mutable position field here.
 */
package app.adapter2;

public interface IdProvider {
    int getPosition();
}
