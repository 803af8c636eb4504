/*
 * Serves banners through the Amazon ads SDK for the Google Play services mediation API.
 * requestBannerAd records the listener, maps the requested size to an Amazon size and layout
 * dimensions, and creates the AdLayout. It copies targeting from the custom-event extras bundle
 * and starts the load. Amazon callbacks come back as onAdLoaded and onAdFailedToLoad, and Amazon
 * error codes are translated to AdRequest error codes. onDestroy releases the layout, while pause
 * and resume do nothing.
 */
package com.zennezo.ad;

import android.app.Activity;
import android.content.Context;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.qualalia.view.R;

public class NewDfpAmazonCustomEvent implements AdListener, CustomEventBanner {

    private AdLayout adLayout;
    private CustomEventBannerListener listener;

    /**
     * The body is empty, so the two calls in requestBannerAd have no visible effect.
     */
    private void showDebugToast(Context context, String message) {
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
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        // Mapping: NO_FILL, INTERNAL_ERROR and REQUEST_ERROR become NO_FILL, INTERNAL_ERROR and
        // INVALID_REQUEST. Any other Amazon code, such as a network or timeout failure, falls
        // through to ERROR_CODE_NETWORK_ERROR. adError is dereferenced, so it must not be null.
        AdError.ErrorCode errorCode = adError.getCode();
        int code = AdRequest.ERROR_CODE_NETWORK_ERROR;

        if (errorCode == AdError.ErrorCode.NO_FILL) {
            code = AdRequest.ERROR_CODE_NO_FILL;
        } else if (errorCode == AdError.ErrorCode.INTERNAL_ERROR) {
            code = AdRequest.ERROR_CODE_INTERNAL_ERROR;
        } else if (errorCode == AdError.ErrorCode.REQUEST_ERROR) {
            code = AdRequest.ERROR_CODE_INVALID_REQUEST;
        }

        listener.onAdFailedToLoad(code);
    }

    @Override
    public void onAdLoaded(Ad ad, com.amazon.device.ads.AdProperties adProperties) {
        // Only reports a load when a layout has been built.
        if (adLayout != null) {
            listener.onAdLoaded(adLayout);
        }
    }

    @Override
    public void onDestroy() {
        if (adLayout != null) {
            adLayout.destroy();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestBannerAd(
            Context context,
            CustomEventBannerListener listener,
            String serverParameter,
            AdSize adSize,
            MediationAdRequest mediationAdRequest, Bundle customEventExtra) {

        showDebugToast(context, "Amazon CustomEvent");

        if (!TextUtils.isEmpty(serverParameter)) {
            AdRegistration.setAppKey(serverParameter);
        }

        // Set before the size check because the unsupported-size branch reports through this
        // listener.
        this.listener = listener;

        com.amazon.device.ads.AdSize as;
        int w;
        int h;

        // Compared by reference, so an AdSize built separately with the same 320x50 dimensions
        // does not match and goes to the failure branch.
        if (adSize == com.google.android.gms.ads.AdSize.BANNER) {
            as = com.amazon.device.ads.AdSize.SIZE_320x50;
            w = R.dimen.weekly_ad_width;
            h = R.dimen.weekly_ad_height;
        } else if (adSize == com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE) {
            as = com.amazon.device.ads.AdSize.SIZE_300x250;
            w = R.dimen.article_ad_width;
            h = R.dimen.article_ad_height;
        } else {
            showDebugToast(context, "Fail to load: unknown ad size");
            // An unsupported size is reported as no fill, and no layout is created for it.
            this.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            return;
        }

        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        adLayout = new AdLayout((Activity) context, as);
        adLayout.setTimeout(20 * 1000);
        adLayout.setListener(this);

        Resources resources = context.getResources();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                resources.getDimensionPixelSize(w),
                resources.getDimensionPixelSize(h));

        adLayout.setLayoutParams(layoutParams);

        // Working on a copy keeps the removal of "age" from changing the caller's extras. Null
        // extras give an empty bundle and no targeting.
        Bundle bundle = customEventExtra != null ? new Bundle(customEventExtra) : new Bundle();
        com.amazon.device.ads.AdTargetingOptions options = new com.amazon.device.ads.AdTargetingOptions();

        if (bundle.containsKey("age")) {
            // Bundle.getString returns null when "age" is not stored as a String. The value must
            // be a numeric string, or Integer.valueOf throws.
            options.setAge(Integer.valueOf(bundle.getString("age")));
            bundle.remove("age");
        }
        for (String key : bundle.keySet()) {
            // Every other extra is sent as an advanced option, using String.valueOf to turn the
            // value into text.
            options.setAdvancedOption(key, String.valueOf(bundle.get(key)));
        }

        adLayout.loadAd(options);
    }
}
