/*
 * Hands out the InAppConsentLoader it was built with through AccountSupplier.get; selector 0 and
 * every other value return the same loader, so the result does not depend on selector.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;

import app.consent4.InAppConsentLoader;
import supplier.AccountSupplier;

public final class ConsentSupplier implements AccountSupplier {

    public final InAppConsentLoader holder;
    public final int selector;

    public ConsentSupplier(@NonNull InAppConsentLoader configLoader, int selector) {
        this.selector = selector;
        this.holder = configLoader;
    }

    @Override
    public Object get() {
        InAppConsentLoader h = this.holder;
        switch (selector) {
            case 0: {
                return h;
            }
            default: {
                return h;
            }
        }
    }

}
