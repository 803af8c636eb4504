/*
 * Supplies the search method and a flag recording whether autocorrect tracking fired.
 */
package com.zennezo.tracking;

public interface SearchInfoProvider {
    boolean isAutocorrectTrackingEventFired();

    String getSearchMethod();

    void setAutocorrectTrackingEventFired(boolean fired);
}
