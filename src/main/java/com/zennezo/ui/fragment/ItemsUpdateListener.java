/*
 * Forwards loaded products to the fragment's completeness helper only while the fragment reports
 * itself bound; products arriving at other times are dropped.
 */
package com.zennezo.ui.fragment;

import app.consent.Product;
import app.consent.SelectionObserver;

public final class ItemsUpdateListener implements SelectionObserver {
    public final UserProfileHeaderFragment fragment;

    public ItemsUpdateListener(UserProfileHeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemsLoaded(Product[] products) {
        final UserProfileHeaderFragment f = fragment;
        if (f.isBound) {
            f.completenessHelper.update(products);
        }
    }
}
