/*
 * Supplies the fragment's tracking info on each get call, reading it from the fragment every time
 * instead of keeping a copy.
 */
package com.zennezo.ui.fragment;

import supplier.AccountSupplier;

public final class AnalyticsEventSupplier implements AccountSupplier {

    public final BaseFragment fragment;

    public AnalyticsEventSupplier(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object get() {
        return this.fragment.getTrackingInfo();
    }
}
