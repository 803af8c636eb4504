/*
 * Binds a custom-format native ad into a recycler item, choosing between a video media view and a
 * cover image, and passes clicks and impressions to the ad object. The constructor finds the
 * views, sends clicks from the shared and cover views to onClick, and starts a visibility tracker
 * that reports to onVisibilityChange. bindView picks the cover view, hides and clears the other
 * one, and lets the base class and the strategy fill the rest. It then records an impression at
 * once if the tracker already sees the item. lookupContainer caches the enclosing layout until
 * recycle clears it.
 */
package com.zennezo.ad.viewholders;

import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.zennezo.R;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.utils.CommonUtils;

import app.error.MappingUtils;

import app.tracking4.AdViewHandler;

import app.log.CrashLog;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

/**
 * View holder for DFP custom template native ads
 */
public class CustomTemplateNativeAdViewHolder extends NativeAdViewHolder
        implements View.OnClickListener, VisibilityListener, ContainerLocator {
    private static final String TAG = "CustomTemplateNativeAdViewHolder";

    public final MediaView mediaView;
    public final ImageView coverImageView;
    /**
     * Filled lazily by lookupContainer and reset to null in recycle, so a reused holder searches
     * for its container again.
     */
    public View parentLayout;
    public final View headerView;
    public final VisibilityTracker visibilityTracker;

    /**
     * Set in bindView to mediaView for video ads and to coverImageView otherwise; onClick compares
     * clicks against it to report "CoverImage".
     */
    public View coverView;

    public CustomTemplateNativeAdViewHolder(@NonNull View containerView) {
        super(containerView);
        View frame = containerView;
        headerView = frame.findViewById(R.id.title);

        coverImageView = frame.findViewById(R.id.cover_image_view);
        mediaView = frame.findViewById(R.id.video_view);
        // Being private, this call runs this class's version even when a subclass declares a
        // method with the same name.
        prepareClickListener();

        // This holder is passed as the second argument and also set as the listener; it implements
        // both ContainerLocator and VisibilityListener.
        VisibilityTracker tracker = new VisibilityTracker(containerView, this);
        // The item counts as visible once a tenth of it is on screen.
        tracker.setMinVisibleRatio(0.1f);
        tracker.listener = this;
        tracker.start();

        visibilityTracker = tracker;
    }

    /**
     * Each view may be missing from a given layout, so every one is null-checked before a listener
     * is attached.
     */
    private void prepareClickListener() {
        View v = getTitleView();
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = getDescriptionView();
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = getIconView();
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = getActionView();
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = mediaView;
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = coverImageView;
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Clears the old content so a reused view does not keep showing the previous ad; null or other
     * view types match neither branch and are left alone.
     */
    private static void recycleCoverView(@Nullable View coverView) {
        if (coverView instanceof MediaView) {
            MediaView mediaView = (MediaView)coverView;
            mediaView.setMediaContent(null);
        }
        else if (coverView instanceof ImageView) {
            ImageView imageView = (ImageView)coverView;
            imageView.setImageDrawable(null);
        }
    }

    private void recycleMediaView() {
        recycleCoverView(getCoverView());
    }

    @Override
    public void bindView(@NonNull AbstractAdEntry<?> entry, @NonNull NativeAdStrategy strategy) {
        // A holder marked as not initialized binds nothing and keeps its previous state.
        if (isInitialized()) {
            DFPAdEntry adEntry = (DFPAdEntry)entry;
            int source = adEntry.getSubType();
            // Only the custom template subtype is supported
            if (source == 0) {
                // Failures while binding are logged and swallowed, so one bad ad does not break
                // the list.
                try {
                    boolean videoContent = adEntry.hasVideo;
                    View coverView;
                    View invisibleView;
                    // Example: hasVideo true gives mediaView as the cover, while coverImageView is
                    // set to GONE and its drawable cleared; false does the reverse.
                    if (videoContent) {
                        coverView = mediaView;
                        invisibleView = coverImageView;
                    } else {
                        coverView = coverImageView;
                        invisibleView = mediaView;
                    }
                    this.coverView = coverView;
                    if (invisibleView != null) {
                        invisibleView.setVisibility(View.GONE);
                        recycleCoverView(invisibleView);
                    }
                    coverView = getCoverView();
                    if (coverView != null) {
                        coverView.setVisibility(View.VISIBLE);
                        UnifiedNativeAdViewHolder.setupCoverView(coverView, adEntry);
                    }
                    // The base bindView stores the ad, destroys the old tracker, runs the strategy
                    // and builds a new tracker, in that order.
                    super.bindView(entry, strategy);
                    // onVisibilityChange ignores visibility while no ad is set, so an item already
                    // on screen before binding would otherwise get no impression.
                    if (visibilityTracker.visibleState.isVisible()) {
                        recordImpression();
                    }
                } catch (Throwable error) {
                    CrashLog.logErrorWithCause(TAG, "bindView():", error);
                }
            } else {
                // Thrown outside the try block, so an unsupported subtype reaches the caller
                // instead of being logged.
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(
                        source, "DFP subtype is not supported: "
                ));
            }
        }
    }

    @Override
    public View getCoverView() {
        return coverView;
    }

    @Nullable
    @Override
    public String getLongDebugInfo() {
        return null;
    }

    @Nullable
    @Override
    public String getShortDebugInfo() {
        return "DFP Custom Template";
    }

    @Override
    public View lookupContainer(View initialView) {
        View parentLayout = this.parentLayout;
        // Falls back to the direct parent when no ancestor carries the ad_layout id, and caches
        // whichever view was found.
        if (parentLayout == null) {
            parentLayout = CommonUtils.findAncestorWithId(R.id.ad_layout, initialView);
            if (parentLayout == null) {
                Log.e(TAG, "Parent layout not found");
                parentLayout = (View)initialView.getParent();
            }
            this.parentLayout = parentLayout;
        }
        return parentLayout;
    }

    @Override
    public void onClick(View view) {
        AbstractAdEntry<?> adEntry;
        if (isInitialized() && (adEntry = getAd()) != null) {
            try {
                NativeCustomFormatAd ad = (NativeCustomFormatAd) ((DFPAdEntry) adEntry).getAdSource().getAd();
                String formatId = ad.getCustomFormatId();
                // Only ads with one of these two format ids get clicks forwarded; any other format
                // ignores the click.
                if ("10129933".equals(formatId)
                        || "12022452".equals(formatId)) {
                    String actionType;
                    if (view == getTitleView()) {
                        actionType = "Title";
                    } else if (view == getIconView()) {
                        actionType = "Logo";
                    } else if (view == getActionView()) {
                        // The action view is reported as "Calltoaction" when the ad has
                        // call-to-action text, and as "Advertiser" when that text is empty or
                        // null.
                        boolean hasCallToAction = !TextUtils.isEmpty(getAd().callToAction);
                        actionType =  hasCallToAction ? "Calltoaction" :
                                "Advertiser";
                    } else if (view == getCoverView()) {
                        actionType = "CoverImage";
                    } else {
                        // Any other registered view, such as the description, reports "Body".
                        actionType = "Body";
                    }
                    performClick(view, actionType);
                }
            } catch (Exception error) {
                CrashLog.logErrorWithCause(TAG, "onClick():", error);
            }
        }
    }

    @Override
    public void onVisibilityChange(@NonNull View view, boolean visible) {
        // Only changes to visible count; becoming hidden does nothing, and each new visible change
        // records another impression.
        if (visible) {
            if (isInitialized() && getAd() != null) {
                recordImpression();
            }
        }
    }

    /**
     * The click goes to the ad object first; the composite tracker is bound to the view even if
     * that call failed.
     */
    public void performClick(@NonNull View view, @NonNull String actionType) {
        try {
            ((NativeCustomFormatAd)((DFPAdEntry)getAd()).getAdSource().getAd())
                    .performClick(actionType);
        } catch (Exception error) {
            CrashLog.logErrorWithCause(TAG, "performClick():", error);
        }
        // Null when no tracker was built for the current ad, for example after recycle.
        AdViewHandler tracker = getAdsTracker();
        if (tracker != null) {
            tracker.bind(view);
        }
    }

    public void recordImpression() {
        try {
            ((NativeCustomFormatAd)((DFPAdEntry)getAd()).getAdSource().getAd())
                    .recordImpression();
        } catch (Exception error) {
            CrashLog.logErrorWithCause(TAG, "recordImpression():", error);
        }
    }

    @Override
    public void recycle() {
        // The base recycle destroys the tracker and drops the ad before the cover content is
        // cleared here.
        super.recycle();

        recycleMediaView();

        parentLayout = null;
    }
}
