/*
 * Adds nothing to WeakTransientCallback; subclasses implement onBarDismissed for a host that is
 * still reachable.
 */
package com.zennezo.ui;

public abstract class SimpleTransientCallback extends WeakTransientCallback {

    public SimpleTransientCallback(Object target) {
        super(target);
    }

}
