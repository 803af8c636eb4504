/*
 * Renders a sponsored product ad inside the recommended-products carousel and forwards taps and
 * visibility to the shared tracking manager. bind gives the ad to the base class through setAd,
 * updates the single tracking record built in the constructor, fills the views, and then calls
 * trackAdAppear and recordImpression. Taps on the title, name, image or CTA go through onClick,
 * which maps each view to an asset name for performClick. performClick runs the base click
 * handling and then records a tap. bindView always throws, so this holder has to be bound through
 * bind(article, ad).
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
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class RecommendedProductAdViewHolder extends CustomTemplateNativeAdViewHolder {

    @NonNull
    public final RecommendedProductsTrackingManager trackingManager;

    @Nullable
    public final AdsTrackingInfoProvider adsInfoProvider;
    @Nullable
    public RecommendedProductsTrackingInfo trackingInfo;

    @NonNull
    public final VisibilityMeasurer visibilityMeasurer;

    public final ImageView imageView;
    public final TextView titleView;
    public final TextView nameView;
    public final TextView actionView;

    public RecommendedProductAdViewHolder(@NonNull View itemView, @Nullable AdsTrackingInfoProvider adsProvider) {
        super(itemView);
        // The sponsored label is switched on once for the holder's whole life and is never hidden
        // again.
        itemView.findViewById(R.id.sponsored).setVisibility(View.VISIBLE);

        this.trackingManager = RecommendedProductsTrackingManager.getInstance(itemView.getContext());
        this.adsInfoProvider = adsProvider;
        // This record is created once and reused across rebinds. bind only overwrites its
        // products, name, display position and ad unit.
        if (adsProvider != null) {
            this.trackingInfo = new RecommendedProductsTrackingInfo(
                    adsProvider.getSection(), adsProvider.getScreen()
            )
                    .setAdUnitId(adsProvider.getAdUnitId())
                    .setDisplayFormat("Carousel");
        }
        this.titleView = itemView.findViewById(com.comscore.R.id.title);
        this.nameView = itemView.findViewById(R.id.name);
        this.imageView = itemView.findViewById(R.id.image);
        this.actionView = itemView.findViewById(R.id.action);
        // Being final, prepareClickListener cannot be overridden, so the call from the constructor
        // always runs this version.
        prepareClickListener();
        this.visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        this.visibilityMeasurer.setVisibilityListener(this);
    }

    /**
     * Unlike the product holders, bind has no same-item guard: each call refills the views and
     * calls trackAdAppear and recordImpression again.
     */
    public void bind(@Nullable NativeArticle article, @NonNull PregnancyFeed.DFPAdEntry ad) {
        setAd(ad);
        RecommendedProductsTrackingInfo trackingInfo = this.trackingInfo;
        if (trackingInfo != null) {
            trackingInfo
                    .setProducts(article)
                    .setName(ad.getData("ProductName"))
                    .setDisplayPosition(getBindingAdapterPosition())
                    .setAdUnitId(adsInfoProvider.getAdUnitId());
        }

        // Names come from the ad's "ProductName" field. A non-empty name hides the title,
        // otherwise the title is used, and both are hidden when both are empty.
        String name = ad.getData("ProductName");
        if (TextUtils.isEmpty(name)) {
            nameView.setVisibility(View.GONE);
            String title = ad.getTitle();
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        } else {
            titleView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        }

        actionView.setText(ad.getCallToAction());
        Drawable drawable;
        // A cover drawable already held by the ad is used directly. Only when it is null is the
        // cover URL loaded, with the placeholder shown on error.
        if ((drawable = ad.getCoverImageDrawable()) != null) {
            imageView.setImageDrawable(drawable);
        } else {
            UIUtils.getImageLoader(itemView.getContext())
                    .load(ad.getCoverImageUrl())
                    .error(R.drawable.placeholder_community_rect)
                    .into(imageView);
        }

        trackAdAppear();
        recordImpression();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the base class reports it is not initialized or while no ad is
        // set.
        if (!isInitialized() || getAd() == null) {
            return;
        }

        // Each listened view maps to its asset name, for example a tap on the image sends
        // "ProductImage". Views without a match do nothing.
        if (v == titleView) {
            performClick(v, "ProductTitle");
        } else if (v == nameView) {
            performClick(v, "ProductName");
        } else if (v == imageView) {
            performClick(v, "ProductImage");
        } else if (v == actionView) {
            performClick(v, "CTA");
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        RecommendedProductsTrackingInfo trackingInfo = this.trackingInfo;
        if (trackingInfo != null) {
            if (visible) {
                trackingManager.trackProductAdVisible(trackingInfo);
            } else {
                trackingManager.trackProductAdInvisible(trackingInfo);
            }
        }
    }

    @Override
    public void bindView(@NonNull PregnancyFeed.AbstractAdEntry<?> entry, @NonNull NativeAdStrategy strategy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public View lookupContainer(View holder) {
        return (View) holder.getParent();
    }

    @Override
    public void performClick(@NonNull View clickable, @NonNull String type) {
        super.performClick(clickable, type);
        RecommendedProductsTrackingInfo trackingInfo = this.trackingInfo;
        if (trackingInfo != null) {
            trackingManager.trackProductAdTap(trackingInfo);
        }
    }

    public final void prepareClickListener() {
        // The title, name, image and CTA all route to onClick. The card root is not registered, so
        // taps elsewhere on the card are not handled here.
        titleView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }
}
