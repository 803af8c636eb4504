/*
 * Binds DFP unified native ads (subtype 1 only) into a list item and keeps the ad's media area
 * sized to the media's aspect ratio. The constructor registers the holder's title, body, icon,
 * rating, action and media views with a NativeAdView. bindView then sizes the cover, attaches the
 * NativeAd and passes control to the base class. Sizing always goes through
 * DeferredContainerSizeRequest. When the entry knows its video or image ratio, that ratio is used
 * directly. Otherwise a hierarchy listener on the MediaView watches the images added to it and
 * requests a new height whenever their drawable's ratio changes.
 */
package com.zennezo.ad.viewholders;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zennezo.R;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.DeferredViewAction;

import app.error.MappingUtils;

import app.log.CrashLog;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

public class UnifiedNativeAdViewHolder extends NativeAdViewHolder {

    public final NativeAdView nativeAdView;
    public final MediaView mediaView;
    public final ViewGroup mediaContainer;

    public UnifiedNativeAdViewHolder(@NonNull View itemView) {
        super(itemView);
        mediaContainer = itemView.findViewById(R.id.ad_media_container);
        mediaView = itemView.findViewById(R.id.ad_media);

        NativeAdView adView;
        try {
            adView = findView(itemView, NativeAdView.class);
            // Blocking descendant focus keeps focus on the ad view as a whole rather than on its
            // inner asset views.
            adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            adView.setIconView(getIconView());
            adView.setHeadlineView(getTitleView());
            adView.setBodyView(getDescriptionView());
            adView.setCallToActionView(getActionView());
            adView.setStarRatingView(getRatingView());
            adView.setMediaView(mediaView);
        } catch (Exception ex) {
            CrashLog.logErrorWithCause("UnifiedNativeAdViewHolder", "(): Unable to initialize views", ex);
            adView = null;
            setInitialized(false);
        }
        nativeAdView = adView;
    }

    @Override
    public void bindView(@NonNull AbstractAdEntry<?> adEntry, @NonNull NativeAdStrategy strategy) {
        if (!isInitialized()) {
            return;
        }

        if (mediaContainer != null) {
            mediaContainer.setAddStatesFromChildren(false);
        }

        // The cast and the subtype check run outside the try below, so a non-DFP entry or any
        // subtype other than 1 propagates to the caller instead of being logged.
        final DFPAdEntry dfpAdEntry = (DFPAdEntry) adEntry;
        int subtype = dfpAdEntry.getSubType();
        switch (subtype) {
            case 1:
                break;
            default:
                throw new IllegalArgumentException(
                        MappingUtils.concatIntAndString(subtype, "Ad subtype is not supported: "));
        }

        try {
            NativeAd nativeAd = (NativeAd) dfpAdEntry.getAdSource().getAd();

            // Cover sizing is set up before the NativeAd is attached; V4's bindCoverView fills a
            // MediaView only for subtype 0, so for this subtype the strategy leaves the MediaView
            // untouched.
            if (mediaView != null) {
                setupCoverView(mediaView, dfpAdEntry);
            }

            nativeAdView.setNativeAd(nativeAd);
            // super.bindView runs only after setNativeAd succeeds; any Throwable in these steps is
            // logged and the remaining steps are skipped, leaving the item partly bound.
            super.bindView(adEntry, strategy);
        } catch (Throwable ex) {
            CrashLog.logErrorWithCause("UnifiedNativeAdViewHolder", "bindView():", ex);
        }
    }

    @Override
    public String getLongDebugInfo() {
        if (getAd() != null) {
            getAd().getClass();
        }
        return null;
    }

    @Override
    public String getShortDebugInfo() {
        return "DFP Unified";
    }

    /**
     * Returning the MediaView makes it the strategy's cover view; in V4-based strategies a
     * non-null cover view also hides the icon.
     */
    @Override
    public View getCoverView() {
       return mediaView;
    }

    /**
     * A positive video or image ratio is applied directly. For example, videoAspectRatio 1.78 on a
     * 1080 px wide view asks for ceil(1080 / 1.78) = 607 px of height. Otherwise the size is
     * derived later from what the view shows.
     */
    public static void setupCoverView(@NonNull View coverView, @NonNull DFPAdEntry dfpAdEntry) {
        float aspectRatio = dfpAdEntry.hasVideo ? dfpAdEntry.videoAspectRatio : dfpAdEntry.coverImageAspectRatio;
        if (aspectRatio > 0) {
            new DeferredContainerSizeRequest(coverView, aspectRatio).post();
            return;
        }
        // Set appropriate layout params in runtime for the MediaView.
        DeferredViewAction.cancel(coverView);
        // After the cancel, a MediaView gets a CoverSizeListener so it can size itself from its
        // child images. Any other view keeps its own current width/height ratio via the sentinel
        // below.
        if (coverView instanceof MediaView) {
            ((MediaView) coverView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            ((MediaView) coverView).setOnHierarchyChangeListener(new CoverSizeListener());
        } else {
            // Fall back to the view's current aspect ratio.
            new DeferredContainerSizeRequest(coverView, Float.MIN_VALUE).post();
        }
    }

    /**
     * Watches each child added to the MediaView. An ImageView child gets one
     * ImageRatioChangeListener. Any other child triggers a request that keeps the container's
     * current ratio.
     */
    public static class CoverSizeListener implements ViewGroup.OnHierarchyChangeListener {

        public static class ImageRatioChangeListener extends BaseRatioChangeListener {

            @Override
            public float onResolveRatio(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Assumes the layout-change source is the ImageView it was attached to in
                // onChildViewAdded; the ratio comes from that view's current drawable.
                Drawable drawable = ((ImageView) v).getDrawable();
                return DFPAdEntry.getAspectRatio(drawable);
            }
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                // The tag marks an image that already carries a listener, so a child added again
                // does not get a second listener stacked on it.
                if (!(imageView.getTag(R.id.ad_image_on_layout_change_listener_tag) instanceof ImageRatioChangeListener)) {
                    // adjustViewBounds lets the ImageView fit its bounds to its drawable's
                    // proportions.
                    imageView.setAdjustViewBounds(true);
                    ImageRatioChangeListener listener = new ImageRatioChangeListener();
                    imageView.setTag(R.id.ad_image_on_layout_change_listener_tag, listener);
                    imageView.addOnLayoutChangeListener(listener);
                }
            } else {
                // Fall back to the view's current aspect ratio.
                new DeferredContainerSizeRequest(parent, Float.MIN_VALUE).post();
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        public static abstract class BaseRatioChangeListener implements View.OnLayoutChangeListener {

            /**
             * Starts at 0, so a first resolved ratio nearly equal to 0 does nothing; afterwards it
             * holds the last ratio acted on.
             */
            public float lastRatio;

            public abstract float onResolveRatio(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom);

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                float ratio = onResolveRatio(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

                // The change check stops a loop: the resize posted here lays the view out again,
                // and the unchanged ratio then posts nothing further. Note that the request
                // targets the image view v, not its container. A non-positive new ratio cancels
                // v's deferred action instead.
                if (!CommonUtils.isNearlyEqualFloat(ratio, lastRatio)) {
                    lastRatio = ratio;
                    if (ratio > 0) {
                        new DeferredContainerSizeRequest(v, ratio).post();
                    } else {
                        DeferredViewAction.cancel(v);
                    }
                }
            }
        }
    }

    /**
     * Posted against one view. On execute it sets that view's layout height to width / ratio,
     * rounded up and capped at the shorter screen side. Float.MIN_VALUE acts as a sentinel meaning
     * use the view's current width/height ratio.
     */
    public static class DeferredContainerSizeRequest extends DeferredViewAction {

        public final float ratio;

        public DeferredContainerSizeRequest(@NonNull View view, float ratio) {
            super(view);
            this.ratio = ratio;
        }

        /**
         * Shorter display side in pixels, for example 1080 on a 1080x2340 screen in either
         * orientation.
         */
        private static int getMinScreenSize(@NonNull View view) {
            DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
            return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        public float getRatio() {
            return ratio;
        }

        @Override
        public void execute(@NonNull View view) {
            float aspectRatio = getRatio();
            // Float.MIN_VALUE is positive, so the first test already admits it. A zero, negative
            // or NaN ratio leaves the view unchanged.
            if (aspectRatio > 0 || aspectRatio == Float.MIN_VALUE) {
                int width = view.getWidth();
                int height = view.getHeight();

                if (aspectRatio == Float.MIN_VALUE) {
                    // Keep the view's current aspect ratio.
                    aspectRatio = (float) width / (float) height;
                }

                // For example, width 1080 with ratio 0.5 gives ceil(2160) = 2160, capped to 1080
                // on a 1080x2340 screen; ratio 1.5 gives 720.
                int newHeight = Math.min(getMinScreenSize(view), (int) Math.ceil(width / aspectRatio));

                // Layout params are written only when the height really changes, so an
                // already-correct view is not laid out again.
                if (height != newHeight) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = newHeight;
                    view.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
