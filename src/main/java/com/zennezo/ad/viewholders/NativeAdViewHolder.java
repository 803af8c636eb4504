/*
 * Base recycler view holder for native ads that looks up the shared text, icon, rating and close
 * views by id, keeps the bound ad entry and owns a composite view tracker. bindView stores the ad,
 * which destroys any earlier tracker, then lets the NativeAdStrategy fill the views, and finally
 * trackAdAppear builds a new tracker and reports the ad as shown. recycle destroys the tracker and
 * drops the ad. The close button hands the current ad to the registered close listener, and it is
 * visible only while a listener is set.
 */
package com.zennezo.ad.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.zennezo.R;
import com.zennezo.ad.AdsDebugInfoHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.utils.Recyclable;

import java.util.ArrayList;

import java.util.Objects;
import app.tracking4.AdViewHandler;
import app.tracking4.CompositeViewTracker;
import app.tracking4.OpenMeasurementTracker;
import app.tracking4.Trackers;
import app.tracking4.TrackingManager;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

public abstract class NativeAdViewHolder extends RecyclerView.ViewHolder implements
        Recyclable,
        AdsDebugInfoHolder {

    public final TextView titleView;
    public final TextView descriptionView;
    public final ImageView iconView;
    public final TextView attributionView;
    public final TextView actionView;
    public final RatingBar ratingView;
    public final View closeButton;
    public final TrackingManager trackingManager;
    /**
     * The click is ignored when the holder is not initialized, no listener is set, or no ad is
     * bound.
     */
    public final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isInitialized()) {
                OnNativeAdCloseListener closeListener = NativeAdViewHolder.this.closeListener;
                if (closeListener != null) {
                    AbstractAdEntry<?> ad = NativeAdViewHolder.this.ad;
                    if (ad != null) {
                        closeListener.onCloseAd(ad);
                    }
                }
            }
        }
    };

    public AbstractAdEntry<?> ad;
    public CompositeViewTracker adTracker;
    public OnNativeAdCloseListener closeListener;

    /**
     * Starts true; while false, the bind, click and close handlers that check isInitialized do
     * nothing.
     */
    public boolean initialized = true;

    /**
     * Any of these views is null when the layout lacks its id, and the matching getter then
     * returns null.
     */
    public NativeAdViewHolder(@NonNull View containerView) {
        super(containerView);
        View frame = containerView;
        // Get the ad view objects.
        titleView = (TextView)frame.findViewById(android.R.id.text1);
        descriptionView = (TextView)frame.findViewById(android.R.id.text2);
        iconView = (ImageView)frame.findViewById(android.R.id.icon1);
        attributionView = (TextView)frame.findViewById(R.id.native_ad_attribute);
        actionView = (TextView)frame.findViewById(R.id.action);
        ratingView = (RatingBar)frame.findViewById(R.id.rating_bar);
        trackingManager = TrackingManager.getInstance(frame.getContext());
        closeButton = frame.findViewById(R.id.dismiss_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(closeClickListener);
        }
    }

    /**
     * Nulling the field after destroy makes a repeated call a no-op.
     */
    private void destroyAdTracker() {
        CompositeViewTracker adTracker = this.adTracker;
        if (adTracker != null) {
            adTracker.destroy();
            this.adTracker = null;
        }
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match or
     * null. Example: for a root holding a FrameLayout with a TextView inside, then a second
     * TextView, a TextView search returns the one in the FrameLayout.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, Class<T> viewClass) {
        if (viewClass.isInstance(view)) {
            return (T)view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)view;
            T result;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                result = findView(parent.getChildAt(i), viewClass);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * trackAdAppear must come after setAd: it reads the ad, and setAd destroys trackers, so
     * reversing the order would destroy the new one.
     */
    public void bindView(@NonNull AbstractAdEntry<?> ad, @NonNull NativeAdStrategy adapter) {
        setAd(ad);
        adapter.bind(this, ad);
        trackAdAppear();
    }

    public TextView getActionView() {
        return actionView;
    }

    public final AbstractAdEntry<?> getAd() {
        return ad;
    }

    public final AdViewHandler getAdsTracker() {
        return adTracker;
    }

    public TextView getAttributionView() {
        return attributionView;
    }

    public View getCloseButton() {
        return closeButton;
    }

    public View getContainer() {
        return itemView;
    }

    /**
     * Subclasses decide which view shows the ad's main media; it may be null.
     */
    public abstract View getCoverView();

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public RatingBar getRatingView() {
        return ratingView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public @NonNull TrackingManager getTrackingManager() {
        return trackingManager;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    public void recycle() {
        destroyAdTracker();
        ad = null;
    }

    /**
     * Any change of ad, even to null or to the same entry, discards the tracker built for the
     * previous ad.
     */
    public final void setAd(AbstractAdEntry<?> ad) {
        this.ad = ad;
        destroyAdTracker();
    }

    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * A null listener hides the close button and a non-null one shows it.
     */
    public void setOnCloseListener(OnNativeAdCloseListener listener) {
        closeListener = listener;
        View closeButton = this.closeButton;
        if (closeButton != null) {
            closeButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        }
    }

    public void trackAdAppear() {
        AbstractAdEntry<?> ad = getAd();
        if (ad != null) {
            TrackingManager manager = getTrackingManager();
            View view = itemView;
            // The tag trackers are set when the manager is initialized.
            Trackers[] factories = Objects.requireNonNull(manager.getTagTrackers());
            // The list gets exactly one entry per factory.
            ArrayList<AdViewHandler> trackers = new ArrayList<>(factories.length);
            // One tracker per registered factory; custom format ads get a dedicated tracker
            for (Trackers factory : factories) {
                AdViewHandler tracker;
                // The factory itself is not used. With three factories, a custom format ad gets
                // three OpenMeasurementTrackers on itemView, and any other ad gets three no-op
                // entries.
                if (ad instanceof DFPAdEntry && ((DFPAdEntry) ad).getSubType() == 0) {
                    NativeCustomFormatAd customFormatAd =
                            (NativeCustomFormatAd) ((DFPAdEntry) ad).getAdSource().getAd();
                    OpenMeasurementTracker customTracker = new OpenMeasurementTracker();
                    tracker = customTracker;
                    customTracker.adView = view;
                    customTracker.nativeAd = customFormatAd;
                } else {
                    tracker = Trackers.baseTracker;
                }
                trackers.add(tracker);
            }
            // Callers in this document call setAd first, which has already destroyed the previous
            // tracker before this one replaces it.
            adTracker = new CompositeViewTracker(trackers);
            // Each built tracker is told the ad is shown as soon as it is created.
            adTracker.onAdShown();
        }
    }
}
