/*
 * When an interstitial ad is shown, this callback records the showing with the schedule manager.
 * It then destroys the loader with id 20 on the fragment, if that fragment still exists and is
 * attached. The fragment is held weakly, so a pending ad callback does not keep it in memory.
 */
package com.zennezo.ui.fragment;

import androidx.fragment.app.Fragment;

import com.zennezo.ad.InterstitialAd;
import com.zennezo.ad.InterstitialScheduleManager;
import com.zennezo.ui.NavigationUtils;

import androidx.loader.app.LoaderManager;

import java.lang.ref.WeakReference;

public final class InterstitialShownCallback implements InterstitialAd.Callback {

    public final InterstitialScheduleManager scheduleManager;
    public final WeakReference<Fragment> fragmentRef;
    public final int requestCode;

    public InterstitialShownCallback(InterstitialScheduleManager scheduleManager, PregnancySummaryFragment fragment) {
        this.scheduleManager = scheduleManager;
        this.fragmentRef = new WeakReference<>(fragment);
        this.requestCode = 20;
    }

    @Override
    public final void onAdShowed() {
        // Tracking runs before the fragment check, so the showing is counted even when the
        // fragment is gone.
        scheduleManager.trackShown();
        Fragment fragment = fragmentRef.get();
        // LoaderManager is only used while the fragment is still attached.
        if (fragment != null && fragment.getHost() != null) {
            NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), requestCode);
        }
    }
}
