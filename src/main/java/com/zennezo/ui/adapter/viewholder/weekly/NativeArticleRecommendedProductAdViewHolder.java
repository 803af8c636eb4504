/*
 * Shows one ad entry as a recommended-product card with a sponsored label, a title or product
 * name, an image and a call to action. It reports impressions, visibility changes and taps to a
 * tracking manager. The constructor builds tracking info from the optional provider, wires the
 * four content views to onClick, and attaches a VisibilityMeasurer with this holder as container
 * lookup and listener. bind stores the ad, refreshes the tracking info, fills the views, then
 * records the appearance and the impression. Taps pass through performClick, which runs the base
 * handling and then logs a tap; the inherited bindView entry point throws, so bind is the way to
 * fill this holder.
 */
package com.zennezo.ui.adapter.viewholder.weekly;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ad.viewholders.CustomTemplateNativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.RecommendedProductsTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class NativeArticleRecommendedProductAdViewHolder extends CustomTemplateNativeAdViewHolder
        implements ContainerLookup, com.zennezo.utils.visibility.VisibilityListener {
    @NonNull
    public final VisibilityMeasurer visibilityMeasurer;
    @NonNull
    public final RecommendedProductsTrackingManager trackingManager;
    @Nullable
    public final AdsTrackingInfoProvider trackingInfoProvider;
    /**
     * Null when no provider was given; every tracking call checks it, so the ad then shows without
     * product tracking.
     */
    @Nullable
    public RecommendedProductsTrackingInfo trackingInfo;

    public final TextView titleView;
    public final TextView nameView;
    public final ImageView imageView;
    public final TextView actionView;

    public NativeArticleRecommendedProductAdViewHolder(@NonNull View itemView, @Nullable AdsTrackingInfoProvider trackingInfoProvider) {
        super(itemView);

        View sponsoredView = itemView.findViewById(R.id.sponsored);
        // The sponsored label is made visible for every card of this type.
        sponsoredView.setVisibility(View.VISIBLE);

        trackingManager = RecommendedProductsTrackingManager.getInstance(itemView.getContext());
        this.trackingInfoProvider = trackingInfoProvider;
        if (trackingInfoProvider != null) {
            // Section, screen, ad unit and the "Carousel" display format are set once here; bind
            // later updates products, name, position and ad unit.
            trackingInfo = new RecommendedProductsTrackingInfo(trackingInfoProvider.getSection(), trackingInfoProvider.getScreen())
                    .setAdUnitId(trackingInfoProvider.getAdUnitId())
                    .setDisplayFormat("Carousel");
        }
        titleView = itemView.findViewById(com.comscore.R.id.title);
        nameView = itemView.findViewById(R.id.name);
        imageView = itemView.findViewById(R.id.image);
        actionView = itemView.findViewById(R.id.action);

        // Must come after the four views are found, since it sets listeners on them.
        prepareClickListener();

        /*
         * This holder acts as its own container lookup, see lookupContainer
         */
        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibilityListener(this);
    }

    public void bind(@Nullable NativeArticle nativeArticle, @NonNull PregnancyFeed.DFPAdEntry selectedAdvertisement) {
        // setAd runs first, so once bind returns, onClick's getAd check sees this ad.
        setAd(selectedAdvertisement);
        // trackingInfo is non-null only when a provider was given, because both are set together
        // in the constructor, so getAdUnitId is reached only with a provider. The position
        // recorded is the adapter position at bind time.
        if (trackingInfo != null) {
            trackingInfo.setProducts(nativeArticle)
                    .setName(selectedAdvertisement.getData("ProductName"))
                    .setDisplayPosition(getBindingAdapterPosition())
                    .setAdUnitId(trackingInfoProvider.getAdUnitId());
        }
        // A product name wins over the title: with a name, the title is hidden and the name shown.
        // Without one, the name is hidden and the title shows only if it is non-empty, so both can
        // end up hidden.
        String productName = selectedAdvertisement.getData("ProductName");
        if (TextUtils.isEmpty(productName)) {
            nameView.setVisibility(View.GONE);
            String title = selectedAdvertisement.getTitle();
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        } else {
            titleView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(productName);
        }
        actionView.setText(selectedAdvertisement.getCallToAction());
        // A drawable already on the ad is used directly; otherwise the cover URL is loaded, with
        // the placeholder shown only on error.
        Drawable coverImageDrawable = selectedAdvertisement.getCoverImageDrawable();
        if (coverImageDrawable != null) {
            imageView.setImageDrawable(coverImageDrawable);
        } else {
            UIUtils.getImageLoader(itemView.getContext())
                    .load(selectedAdvertisement.getCoverImageUrl())
                    .error(R.drawable.placeholder_community_rect)
                    .into(imageView);
        }
        // Both calls run on every bind, including a rebind of the same ad.
        trackAdAppear();
        recordImpression();
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Visible and invisible events are sent only when tracking info exists.
        if (trackingInfo != null) {
            if (visible) {
                trackingManager.trackProductAdVisible(trackingInfo);
            } else {
                trackingManager.trackProductAdInvisible(trackingInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps before the base holder is initialized, or while no ad is set, are ignored.
        if (!isInitialized() || getAd() == null) {
            return;
        }
        // Each tapped view maps to the asset key passed on: title, name, image or CTA.
        if (view == titleView) {
            performClick(view, "ProductTitle");
        } else if (view == nameView) {
            performClick(view, "ProductName");
        } else if (view == imageView) {
            performClick(view, "ProductImage");
        } else if (view == actionView) {
            performClick(view, "CTA");
        }
    }

    @Override
    public void performClick(@NonNull View view, @NonNull String assetKey) {
        // The base click handling runs before the tap is tracked.
        super.performClick(view, assetKey);
        if (trackingInfo != null) {
            trackingManager.trackProductAdTap(trackingInfo);
        }
    }

    public final void prepareClickListener() {
        titleView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }

    @Override
    public void bindView(@NonNull PregnancyFeed.AbstractAdEntry<?> ad, @NonNull NativeAdStrategy nativeAdStrategy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public View lookupContainer(View child) {
        return (View)child.getParent();
    }
}
