package com.zennezo.tracking;

/**
 * A tracker backed by an analytics SDK that may run only while the user allows it (consent).
 * updateSdkInitializationState starts the SDK when it is allowed and not running, and stops it
 * when it runs and is no longer allowed; the SDK hooks report back through setInitialized and
 * setDestroyed.
 */
public abstract class BaseAnalyticsTracker extends BaseTracker {

    private boolean initialized;

    /** Whether the SDK may run now. */
    public abstract boolean isInitializationAllowed();

    /** Starts the SDK; calls setInitialized once it runs. */
    public abstract void onInitSdk();

    /** Stops the SDK; calls setDestroyed once it is stopped. */
    public abstract void onDestroySdk();

    public final void updateSdkInitializationState() {
        boolean allowed = isInitializationAllowed();
        if (allowed && !initialized) {
            onInitSdk();
        } else if (!allowed && initialized) {
            onDestroySdk();
        }
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final void setInitialized() {
        initialized = true;
    }

    public final void setDestroyed() {
        initialized = false;
    }
}
