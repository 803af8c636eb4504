// Stand-in for the Google Mobile Ads SDK's AdLoader: requests native ads and backfill banners.
// The ad service is not part of this project, so a load is answered, on the main thread, with a
// plain ad made from the request (PlainAds), in the first format that the loader was built for:
// a unified native ad, else a custom-format ad of the first format id, else a backfill banner of
// the first size. A test's own PlainAds.setNoFill(true) makes every load fail with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdLoader {
    private final Builder builder;
    private boolean loading;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        load(PlainAds.answer(request), request);
    }

    private void load(final LoadAdError error, final AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            AdListener listener = builder.listener;
            if (error == null && deliver(request)) {
                return;
            }
            if (listener != null) {
                listener.fail(error != null ? error : LoadAdError.noFill());
            }
        });
    }

    /** Hands a plain ad to the first format asked for; false when no format is served. */
    private boolean deliver(AdRequest request) {
        if (builder.nativeListener != null) {
            builder.nativeListener.onNativeAdLoaded(new PlainAds.PlainNativeAd(builder.listener));
            return true;
        }
        if (!builder.customFormats.isEmpty()) {
            Map.Entry<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> format =
                    builder.customFormats.entrySet().iterator().next();
            format.getValue().onCustomFormatAdLoaded(new PlainAds.PlainCustomFormatAd(format.getKey(),
                    builder.listener, builder.customClickListeners.get(format.getKey())));
            return true;
        }
        if (builder.bannerListener != null && builder.bannerSizes.length > 0) {
            final AdManagerAdView view = new AdManagerAdView(builder.context);
            view.setAdUnitId(builder.adUnitId);
            view.setAdSizes(builder.bannerSizes);
            view.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    builder.bannerListener.onAdManagerAdViewLoaded(view);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    if (builder.listener != null) {
                        builder.listener.fail(error);
                    }
                }
            });
            view.loadAd(request);
            return true;
        }
        return false;
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        AdListener listener;
        NativeAd.OnNativeAdLoadedListener nativeListener;
        final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customFormats = new LinkedHashMap<>();
        final Map<String, NativeCustomFormatAd.OnCustomClickListener> customClickListeners = new LinkedHashMap<>();
        OnAdManagerAdViewLoadedListener bannerListener;
        AdSize[] bannerSizes = new AdSize[0];

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String formatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customFormats.put(formatId, listener);
            customClickListeners.put(formatId, clickListener);
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... sizes) {
            this.bannerListener = listener;
            this.bannerSizes = sizes.clone();
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
