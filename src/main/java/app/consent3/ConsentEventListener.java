/*
 * Bridges the headless consent SDK's UI events to the app's observer registries. Show and hide
 * events for the banner and the preference center publish Boolean.TRUE or Boolean.FALSE on the
 * store's visibility registry, keyed by the ConsentManager's bannerVisibility and
 * preferenceCenterVisibility fields. When all SDK views are dismissed, both are published as
 * hidden, the manager's SDK client is replaced with its event listener re-attached, and stored
 * consents are re-sent to per-id observers. Click and vendor-list events are ignored.
 */
package app.consent3;

import android.util.SparseArray;

import com.lansano.otpublishers.headless.Public.OTEventListener;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.zennezo.utils.ObserverRegistry;

import kotlin.Pair;

public final class ConsentEventListener extends OTEventListener {

    /**
     * Every callback publishes through this manager's store and its two visibility keys.
     */
    public final ConsentManager state;

    public ConsentEventListener(ConsentManager state) {
        this.state = state;
    }

    @Override
    public void allSDKViewsDismissed(String s) {
        ConsentManager state = this.state;
        ObserverRegistry visibility = state.getStore().getVisibilityRegistry();
        // The preference center is marked hidden before the banner, and both are published before
        // the client is rebuilt.
        visibility.notifyObservers(state.preferenceCenterVisibility, Boolean.FALSE);
        ListenerManager store = state.getStore();
        store.getVisibilityRegistry().notifyObservers(state.bannerVisibility, Boolean.FALSE);
        // A fresh client built from the store's context replaces the manager's field; without the
        // next line the new instance would have no listener attached by this code.
        state.oneTrustClient = new OTPublishersHeadlessSDK(store.getContext());
        state.getOneTrustClient().addEventListener(state.eventListener);
        // Consents are read from the store's ConsentManager and sent through the store's per-id
        // table, with sink passed as the first argument of every notifyObservers call.
        ConsentManager manager = store.getCallbacks();
        SparseArray observers = store.getListenersByType();
        com.vungle.ads.internal.util.e_2 sink = store.getSecondaryExecutor();
        // Re-publish the current consent of id 268435457 and of ids 1 to 6 to their observers.
        Boolean consent = manager.getConsent(268435457);
        ObserverRegistry observer = (ObserverRegistry) observers.get(268435457);
        // Ids with no registry in the SparseArray are skipped; the Boolean from getConsent is
        // forwarded unchanged, paired with its id.
        if (observer != null) {
            observer.notifyObservers(sink, new Pair<>(268435457, consent));
        }
        // Covers ids 1 through 6 inclusive, in ascending order, after id 268435457.
        for (int id = 1; id <= 6; id++) {
            Boolean idConsent = manager.getConsent(id);
            ObserverRegistry idObserver = (ObserverRegistry) observers.get(id);
            if (idObserver != null) {
                idObserver.notifyObservers(sink, new Pair<>(id, idConsent));
            }
        }
    }

    @Override
    public void onHideBanner() {
        state.getStore().getVisibilityRegistry().notifyObservers(state.bannerVisibility, Boolean.FALSE);
    }

    @Override
    public void onHidePreferenceCenter() {
        state.getStore().getVisibilityRegistry().notifyObservers(state.preferenceCenterVisibility, Boolean.FALSE);
    }

    @Override
    public void onShowBanner(OTUIDisplayReason otuiDisplayReason) {
        state.getStore().getVisibilityRegistry().notifyObservers(state.bannerVisibility, Boolean.TRUE);
    }

    @Override
    public void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason) {
        state.getStore().getVisibilityRegistry().notifyObservers(state.preferenceCenterVisibility, Boolean.TRUE);
    }

    /**
     * These overrides do nothing, so these SDK events publish no notifications.
     */
    @Override public void onBannerClickedAcceptAll() {}
    @Override public void onBannerClickedRejectAll() {}
    @Override public void onHideVendorList() {}
    @Override public void onPreferenceCenterAcceptAll() {}
    @Override public void onPreferenceCenterConfirmChoices() {}
    @Override public void onPreferenceCenterPurposeConsentChanged(String s, int i) {}
    @Override public void onPreferenceCenterPurposeLegitimateInterestChanged(String s, int i) {}
    @Override public void onPreferenceCenterRejectAll() {}
    @Override public void onShowVendorList() {}
    @Override public void onVendorConfirmChoices() {}
    @Override public void onVendorListVendorConsentChanged(String s, int i) {}
    @Override public void onVendorListVendorLegitimateInterestChanged(String s, int i) {}
}
