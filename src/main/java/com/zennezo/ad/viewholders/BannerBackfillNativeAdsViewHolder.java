/*
 * Places an Ad Manager banner view that arrives through a native ad entry into the row's
 * container, for rows where a banner fills a native ad slot. bindView stores the entry, and when
 * the entry's subtype is 2 it swaps the previous banner out and adds the new one. recycleBanner
 * only removes the banner from its parent and does not destroy it.
 */
package com.zennezo.ad.viewholders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.zennezo.R;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

public class BannerBackfillNativeAdsViewHolder
        extends NativeAdViewHolder {

    @Nullable
    public com.google.android.gms.ads.admanager.AdManagerAdView bannerAdView;
    public final FrameLayout container;

    /**
     * The placeholder is hidden at once, and the holder is marked initialized without any loading
     * step of its own.
     */
    public BannerBackfillNativeAdsViewHolder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.ad_container);
        View placeholder = itemView.findViewById(R.id.ad_placeholder);
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        setInitialized(true);
    }

    @Override
    public void recycle() {
        super.recycle();
    }

    /**
     * Clears bannerAdView before detaching, so a later bind of the same view is treated as new and
     * the view is added again.
     */
    public void recycleBanner() {
        if (bannerAdView != null) {
            com.google.android.gms.ads.admanager.AdManagerAdView adView = bannerAdView;
            bannerAdView = null;
            detach(adView);
        }
    }

    private static void detach(@NonNull AdManagerAdView view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            view.clearFocus();
            ((ViewGroup) parent).removeView(view);
        }
    }

    @Override
    public void bindView(@NonNull AbstractAdEntry<?> nativeAd, @NonNull NativeAdStrategy strategy) {
        setAd(nativeAd);
        // The cast expects the entry bound here to be a DFPAdEntry; any other type throws
        // ClassCastException.
        DFPAdEntry entry = (DFPAdEntry) nativeAd;
        // Only sources of type 2 carry an AdManagerAdView
        if (entry.getSubType() == 2) {
            AdManagerAdView ad = (AdManagerAdView) entry.getAdSource().getAd();
            // Binding the same view again does nothing. Otherwise the old banner is removed, and
            // the new one is detached from any earlier parent first, because addView throws for a
            // view that still has a parent.
            if (bannerAdView != ad) {
                FrameLayout container = this.container;
                Context context = container.getContext();
                recycleBanner();
                detach(ad);
                bannerAdView = ad;
                ad.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                AdSize adSize = ad.getAdSize();
                ViewGroup.LayoutParams lp = ad.getLayoutParams();
                // Centered FrameLayout params, sized in pixels from the AdSize, are built only
                // when the view has no params of its own.
                if (lp == null && adSize != null) {
                    lp = new FrameLayout.LayoutParams(
                            adSize.getWidthInPixels(context),
                            adSize.getHeightInPixels(context), Gravity.CENTER
                    );
                }
                container.addView(ad, lp);
            }
        }
    }

    @Nullable
    @Override
    public View getCoverView() {
        return null;
    }

    @Override
    public String getShortDebugInfo() {
        return "Banner Ad: Native Ad Backfill";
    }

    @Override
    public String getLongDebugInfo() {
        return null;
    }
}
