/*
 * An observer registry of FragmentLifecycleListener objects that broadcasts shared action objects
 * to its registered listeners. Each run method passes one action with a null argument to
 * notifyObservers, and the ItemCallback methods add and remove listeners.
 */
package com.zennezo.ui.fragment;

import com.zennezo.utils.ObserverRegistry;

import app.json.JsonMapper;
import app.ad.webbridge.AppHelper;
import app.ad.webbridge.AppUiHelper;
import app.ad.webbridge.WebBridgeHelper;

public final class RequestActionsFragment extends ObserverRegistry implements ItemCallback {

    /**
     * The action objects are static, so every instance of this class broadcasts the very same
     * objects.
     */
    public static final AppUiHelper refreshAction = new AppUiHelper(13);
    public static final AppHelper reloadAction = new AppHelper(13);
    public static final JsonMapper retryAction = new JsonMapper();
    public static final com.lansano.otpublishers.headless.Internal.Helper.f_2 privacyAction =
            new com.lansano.otpublishers.headless.Internal.Helper.f_2();
    public static final WebBridgeHelper clearAction = new WebBridgeHelper(14);

    public RequestActionsFragment() {
        super(FragmentLifecycleListener.class);
    }

    public final void runRetry() {
        // runRetry broadcasts clearAction, and runRetryAlt broadcasts retryAction.
        notifyObservers(clearAction, null);
    }

    public final void runRetryAlt() {
        notifyObservers(retryAction, null);
    }

    public final void runReload() {
        notifyObservers(reloadAction, null);
    }

    public final void runRefresh() {
        notifyObservers(refreshAction, null);
    }

    public final void runPrivacy() {
        notifyObservers(privacyAction, null);
    }

    /**
     * As the ad holders' ItemCallback: a holder registers its lifecycle listener when it is bound
     * and removes it when released.
     */
    @Override
    public void onItemSelected(FragmentLifecycleListener item) {
        register(item);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener item) {
        // This is the counterpart of onItemSelected and removes the listener that was registered
        // there.
        unregister(item);
    }
}
