/*
 * Serves banners through the Amazon ads SDK on behalf of the legacy Google ads mediation API.
 * requestBannerAd stores the mediation listener and maps the requested size to an Amazon size and
 * layout dimensions. It then builds the AdLayout, adds targeting taken from the signed-in account
 * when the host is a BaseActivity, and starts the load. The Amazon load callbacks are relayed to
 * the stored listener, and destroy releases the layout.
 */
package com.zennezo.ad;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.zennezo.auth.AccountInfo;
import com.zennezo.ui.BaseActivity;
import com.zennezo.utils.AdTargetingUtils;
import com.qualalia.view.R;

public class DfpAmazonCustomEvent implements AdListener, CustomEventBanner {

    private AdLayout adLayout;
    private CustomEventBannerListener listener;

    /**
     * Without account info the options stay empty. "age" goes through setAge as an integer and is
     * then removed so the loop below does not send it again as an advanced option. The age string
     * must parse as an integer, or Integer.valueOf throws.
     */
    private void buildAdOptions(BaseActivity activity, AdTargetingOptions options) {
        AccountInfo accountInfo = activity.authManager.getAccountInfo();
        if (accountInfo != null) {
            Bundle adv = AdTargetingUtils.buildTargeting(accountInfo, "bottom");
            if (adv.containsKey("age")) {
                options.setAge(Integer.valueOf(adv.getString("age")));
                adv.remove("age");
            }
            for (String key : adv.keySet()) {
                // String.valueOf turns each remaining Bundle value into text, so a null value is
                // sent as "null".
                options.setAdvancedOption(key, String.valueOf(adv.get(key)));
            }
        }
    }

    @Override
    public void destroy() {
        if (adLayout != null) {
            adLayout.destroy();
        }
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
    }

    @Override
    public void onAdExpanded(Ad ad) {
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        // Amazon error details are dropped; the legacy listener only learns that the request
        // failed.
        listener.onFailedToReceiveAd();
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties props) {
        // Forwards only when a layout exists, since the listener needs a view to show.
        if (adLayout != null) {
            listener.onReceivedAd(adLayout);
        }
    }

    @Override
    public void requestBannerAd(
            CustomEventBannerListener listener,
            Activity activity,
            String label, String serverParameter,
            AdSize adSize,
            MediationAdRequest mediationAdRequest, Object customEventExtra) {
        // A null or empty parameter leaves any previously registered app key in place.
        if (!TextUtils.isEmpty(serverParameter)) {
            AdRegistration.setAppKey(serverParameter);
        }

        // Stored before the size check because the unsupported-size branch reports failure through
        // this listener.
        this.listener = listener;

        com.amazon.device.ads.AdSize as;
        int w;
        int h;

        // Compared by reference, so only the library's own constant instances match. BANNER
        // becomes SIZE_320x50 with the weekly dimensions, and IAB_MRECT becomes SIZE_300x250 with
        // the article dimensions.
        if (adSize == com.google.ads.AdSize.BANNER) {
            as = com.amazon.device.ads.AdSize.SIZE_320x50;
            w = R.dimen.weekly_ad_width;
            h = R.dimen.weekly_ad_height;
        } else if (adSize == com.google.ads.AdSize.IAB_MRECT) {
            as = com.amazon.device.ads.AdSize.SIZE_300x250;
            w = R.dimen.article_ad_width;
            h = R.dimen.article_ad_height;
        } else {
            // The null arguments are ignored by onAdFailedToLoad, which only notifies the
            // listener.
            onAdFailedToLoad(null, null);
            return;
        }

        adLayout = new AdLayout(activity, as);
        // Timeout in milliseconds: 20 * 1000 = 20 seconds.
        adLayout.setTimeout(20 * 1000);
        adLayout.setListener(this);

        Resources resources = activity.getResources();
        // getDimensionPixelSize converts the dimension resources into whole pixels for the current
        // screen density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                resources.getDimensionPixelSize(w),
                resources.getDimensionPixelSize(h));

        adLayout.setLayoutParams(layoutParams);

        AdTargetingOptions options = new AdTargetingOptions();

        if (activity instanceof BaseActivity) {
            buildAdOptions((BaseActivity) activity, options);
        }

        adLayout.loadAd(options);
    }
}
