/*
 * Builds the whole card for one product in a roundup article. It inflates sub-layouts into its own
 * container and binds short-lived child holders to them. bindView rebuilds only when the article
 * or product instance changes. It creates tracking info when a provider exists, computes the
 * product's index, clears the container, and then appends the header, images, price, description
 * and reviews in that order, which is also their order on screen. Tracking info and position must
 * be set before bindPrice, because the price holder receives both. A VisibilityMeasurer with a
 * visible area of 0.2 reports to onVisibilityChange, which logs visible and invisible events.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.ProductCommunityReview;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.RecommendedProductsTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.articles.ProductRoundupPositionResolver;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class NativeProductViewHolder extends RecyclerView.ViewHolder
        implements ContainerLookup, VisibilityListener {
    /**
     * This is the item view itself cast to ViewGroup, so the layout root must be a ViewGroup or
     * the constructor throws ClassCastException.
     */
    public final ViewGroup container;
    public final LayoutInflater inflater;
    public final VisibilityMeasurer visibilityMeasurer;
    public final ViewLifecycleProvider lifecycleProvider;
    public final NativeProductsCallback callback;
    public final @Nullable AdsTrackingInfoProvider adsTrackingInfoProvider;
    public final ClickableSpanCallback clickableSpanCallback;
    public final RecommendedProductsTrackingManager trackingManager;
    public final @NonNull ProductRoundupPositionResolver resolver;
    /**
     * Stays null when there is no ads tracking provider; both the price taps and the visibility
     * events then skip tracking.
     */
    public RecommendedProductsTrackingInfo trackingInfo;
    public NativeArticle article;
    public NativeProduct product;
    public int position;

    public NativeProductViewHolder(View v,
                                   LayoutInflater inflater,
                                   @Nullable ViewLifecycleProvider lifecycleProvider,
                                   @Nullable NativeProductsCallback callback,
                                   @Nullable ClickableSpanCallback spanCallback,
                                   @Nullable AdsTrackingInfoProvider adsTrackingInfoProvider,
                                   @NonNull ProductRoundupPositionResolver resolver) {
        super(v);
        this.trackingManager = RecommendedProductsTrackingManager.getInstance(v.getContext());
        this.adsTrackingInfoProvider = adsTrackingInfoProvider;
        this.resolver = resolver;
        this.container = (ViewGroup) v;
        this.inflater = inflater;
        this.lifecycleProvider = lifecycleProvider;
        this.callback = callback;
        this.clickableSpanCallback = spanCallback;
        final VisibilityMeasurer visibilityMeasurer = new VisibilityMeasurer(container, this);
        this.visibilityMeasurer = visibilityMeasurer;
        visibilityMeasurer.setVisibilityListener(this);
        visibilityMeasurer.setVisibleArea(0.2f);
    }

    /**
     * Compares by identity (==), not equals, so the product must be the exact instance held in the
     * article's array. For products [a, b, c], b gives 1, while an equal copy of b gives -1. A
     * null article or product also gives -1.
     */
    public static int calculatePosition(NativeArticle article, NativeProduct product) {
        int result = -1;
        if (article != null && product != null) {
            int length = article.getProducts().length;
            for (int i = 0; i < length; ++i) {
                if (article.getProducts()[i] == product) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public final void bindDescription(NativeProduct product) {
        // The header appears when there is a description or at least one review. bindReviews adds
        // the matching footer under the same condition, so the two always come as a pair.
        if (!TextUtils.isEmpty(product.getDescription())
                || product.getReviews().length > 0) {
            inflateAndAdd(R.layout.view_native_article_product_description_header);
        }
        if (!TextUtils.isEmpty(product.getDescription())) {
            final View view = inflateAndAdd(R.layout.view_native_article_product_description);
            new NativeProductDescriptionViewHolder(view, clickableSpanCallback).bindView(product);
        }
    }

    public final void bindHeader(NativeProduct product) {
        final View view = inflateAndAdd(R.layout.view_native_article_product_header);
        new NativeProductHeaderViewHolder(view).bindView(product);
    }

    public void bindView(@NonNull NativeArticle article, @NonNull NativeProduct product) {
        // Binding the same article and product instances again changes nothing, so the inflated
        // children and their state are kept.
        if (this.product != product || this.article != article) {
            this.article = article;
            this.product = product;
            final AdsTrackingInfoProvider adsTrackingInfoProvider = this.adsTrackingInfoProvider;
            if (adsTrackingInfoProvider != null) {
                // One tracking object is built per rebuild and shared with the price holder and
                // the visibility events for this product.
                trackingInfo = new RecommendedProductsTrackingInfo(
                        adsTrackingInfoProvider.getSection(),
                        adsTrackingInfoProvider.getScreen()
                )
                        .setAdUnitId(adsTrackingInfoProvider.getAdUnitId())
                        .setDisplayFormat("Product_roundup")
                        .setProducts(article)
                        .setProduct(product);
            }
            // Computed before bindPrice, which passes this position on to the price holder.
            this.position = calculatePosition(article, product);

            // Removes the previous product's children before the new sections are appended.
            container.removeAllViews();
            bindHeader(product);
            bindImages(product);
            bindPrice(product);
            bindDescription(product);
            bindReviews(product);
        }
    }

    public final void bindImages(NativeProduct product) {
        // The image section is left out entirely when the product has no images.
        if (product.getImages().length > 0) {
            final View view = inflateAndAdd(R.layout.view_native_article_product_images);
            new NativeProductImagesViewHolder(view, lifecycleProvider).bindView(product);
        }
    }

    public final void bindPrice(NativeProduct product) {
        final View view = inflateAndAdd(R.layout.view_native_article_product_price);
        // Receives the current trackingInfo and position, which is why bindView sets both before
        // calling this.
        new NativeProductPriceViewHolder(view, callback, trackingInfo, resolver)
                .bindView(article, product, position);
    }

    public final void bindReviews(NativeProduct product) {
        if (product.getReviews().length > 0) {
            inflateAndAdd(R.layout.view_native_article_product_reviews_header);
            // Adds one inflated row per review, in array order.
            for (final ProductCommunityReview review : product.getReviews()) {
                final View v = inflateAndAdd(R.layout.view_native_article_product_review);
                new NativeProductReviewViewHolder(v, callback).bindView(review);
            }
        }
        if (!TextUtils.isEmpty(product.getDescription())
                || product.getReviews().length > 0) {
            inflateAndAdd(R.layout.view_native_article_product_reviews_footer);
        }
    }

    public final View inflateAndAdd(@LayoutRes int resId) {
        // Inflating with attachToRoot false still uses the container for layout params; the
        // explicit addView then appends the child at the end.
        final View v = inflater.inflate(resId, container, false);
        container.addView(v);
        return v;
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        final RecommendedProductsTrackingInfo trackingInfo = this.trackingInfo;
        if (trackingInfo != null) {
            // The display position comes from the resolver and the CMS position counts from 1; for
            // example, index 2 is reported as 3.
            trackingInfo.setDisplayPosition(resolver.resolveProductPosition(this.position));
            trackingInfo.setCmsPosition(this.position + 1);
            if (visible) {
                trackingManager.trackProductVisible(trackingInfo);
            } else {
                trackingManager.trackProductInvisible(trackingInfo);
            }
        }
    }

    @Override
    public View lookupContainer(View view) {
        // Returns the view two levels up from the given view as the container used for visibility
        // measurement.
        return (View) view.getParent().getParent();
    }
}
