/*
 * Shows a custom-template DFP product ad as a row. bindAd sets the ad, fills the tracking key and
 * chooses between product name and headline. It then loads the cover image and calls trackAdAppear
 * and recordImpression. Clicks on four asset views go through performClick with fixed asset names
 * and are counted as DFP clicks. Visibility changes from the VisibilityTracker schedule or cancel
 * a delayed track. lookupContainer finds an ancestor banner container and caches it until recycle
 * clears it.
 */
package app.ads.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennezo.R;
import com.zennezo.ad.viewholders.CustomTemplateNativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.utils.CommonUtils;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;
import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.ItemKey;
import app.tracking4.TrackingHub;
import app.visibility.VisibilityTracker;

import content.articles.Article;

/**
 * ViewHolder for a custom template product ad shown as a part of the list.
 */
public final class TemplateProductAdViewHolder extends CustomTemplateNativeAdViewHolder {

    /**
     * Cache for lookupContainer; cleared in recycle so that a reused holder searches again.
     */
    public View containerView;
    public final TextView titleView;
    public final TextView nameView;
    public final ImageView imageView;
    public final TextView ctaView;

    public final TrackingHub analytics;
    public final DelegatingListener trackable;
    /**
     * Null when no trackable was given; bindAd then skips the key updates, and no visibility or
     * click tracking is sent.
     */
    public ItemKey trackingEvent;

    public final ImageLoader imageLoader;

    /**
     * Constructor
     *
     * @param trackable   The trackable item. Can contains info for the analytics.
     * @param container   the view container
     * @param imageLoader the image loader
     */
    public TemplateProductAdViewHolder(DelegatingListener trackable, View container, ImageLoader imageLoader) {
        super(container);
        this.imageLoader = imageLoader;
        container.findViewById(R.id.item_sponsored_by).setVisibility(View.VISIBLE);
        analytics = TrackingHub.getSecondaryInstance(container.getContext());
        this.trackable = trackable;
        if (trackable != null) {
            ItemKey itemKey = new ItemKey(trackable.getSubtitle2(), trackable.getLabel2());
            itemKey.category = trackable.getTrackingName();
            // The region is set to "Carousel" for this holder as well.
            itemKey.region = "Carousel";
            this.trackingEvent = itemKey;
        }
        titleView = (TextView) container.findViewById(R.id.article_title);
        nameView = (TextView) container.findViewById(R.id.item_attr);
        imageView = (ImageView) container.findViewById(R.id.image);
        ctaView = (TextView) container.findViewById(R.id.learn_more_btn);
        titleView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        ctaView.setOnClickListener(this);
        VisibilityTracker tracker = new VisibilityTracker(container, this);
        container.getContext();
        tracker.listener = this;
        // The tracker starts at the end of construction, after the key and the views are ready.
        tracker.start();
    }

    @Override
    public void recycle() {
        // The superclass recycle runs first; the cached container is then dropped.
        super.recycle();
        this.containerView = null;
    }

    @Override
    public View lookupContainer(View befView) {
        // Searches up from befView for the ancestor with id bot_banner_container_inner and reuses
        // the result afterwards. If none is found, null is returned and the search repeats on the
        // next call.
        View t = this.containerView;
        if (t == null) {
            this.containerView = t = CommonUtils.findAncestorWithId(R.id.bot_banner_container_inner, befView);
        }
        return t;
    }

    @Override
    public void bindView(AbstractAdEntry<?> wrapper, NativeAdStrategy strategy) {
        // Always throws; this holder is bound through bindAd instead.
        throw new UnsupportedOperationException();
    }

    /**
     * Method call to bind ads.
     *
     * @param article the article item.
     * @param ad      the ad model.
     */
    public void bindAd(Article article, DFPAdEntry ad) {
        // The ad is set first, so onClick finds it through getAd() once bound.
        setAd(ad);
        if (trackingEvent != null) {
            trackingEvent.metadata = article;
            trackingEvent.extra = ad.getData("ProductName");
            // Rank is the one-based adapter position; metadata, extra and category are refreshed
            // on every bind.
            trackingEvent.rank = getBindingAdapterPosition() + 1;
            trackingEvent.category = trackable.getTrackingName();
        }
        String subtitle = ad.getData("ProductName");
        // The product name takes priority over the headline. With a name, only the name view
        // shows; without one, the headline shows if present. With neither, both text views are
        // hidden.
        if (TextUtils.isEmpty(subtitle)) {
            nameView.setVisibility(View.GONE);
            String title = ad.headline;
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        } else {
            titleView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(subtitle);
        }
        String cta = ad.callToAction;
        // The CTA text is set even when it is null or empty.
        ctaView.setText(cta);
        Drawable productImg = ad.coverImageDrawable;
        final ImageLoader loader = this.imageLoader;
        final ImageView view = imageView;
        // A ready cover drawable is shown directly after loadInto is called on the view. Otherwise
        // the cover URL is loaded into it, with the product placeholder.
        if (productImg != null) {
            ImageLoaderImpl loaderImpl = (ImageLoaderImpl) loader;
            loaderImpl.loadInto(view);
            view.setImageDrawable(productImg);
        } else {
            String productImgUrl = ad.coverImageUrl;
            ImageRequest request = ((ImageLoaderImpl) loader).loadUrl(productImgUrl);
            request.placeholder(R.drawable.app_placeholder_product);
            request.into(view);
        }
        // Appearance and impression are recorded on every bind, after the views are filled.
        trackAdAppear();
        recordImpression();
    }

    /*
    * Click capture
    */

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the ad is initialized and present; each of the four views maps
        // to a fixed asset name.
        if (isInitialized() && getAd() != null) {
            if (v == this.titleView) {
                performClick(v, "ProductTitle");
            } else if (v == this.nameView) {
                performClick(v, "ProductName");
            } else if (v == this.imageView) {
                performClick(v, "ProductImage");
            } else if (v == this.ctaView) {
                performClick(v, "CTA");
            }
        }
    }

    /*
    * Visibility listener
    */

    @Override
    public void onVisibilityChange(View view, boolean visible) {
        ItemKey eventKey = this.trackingEvent;
        if (eventKey != null) {
            final TrackingHub analytics = this.analytics;
            if (visible) {
                // Becoming visible schedules a delayed track on the key, and becoming hidden
                // cancels the pending one.
                analytics.scheduleDelayedTrack(eventKey);
            } else {
                analytics.cancelPending(eventKey);
            }
        }
    }

    /*
    * Track actions
    */

    @Override
    public void performClick(View clickedView, String clickedAssetName) {
        // The superclass click handling runs first; the DFP click is tracked only when a key
        // exists.
        super.performClick(clickedView, clickedAssetName);
        ItemKey eventKey = this.trackingEvent;
        if (eventKey != null) {
            this.analytics.trackDfpClick(eventKey);
        }
    }
}
