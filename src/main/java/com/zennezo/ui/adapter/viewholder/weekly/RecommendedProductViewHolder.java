/*
 * Displays one recommended product as a carousel card with its name, title, price and image, and
 * reports taps and visibility changes to the shared tracking manager. bind does the view work and
 * builds a fresh tracking record only when the article or product instance changes. onClick calls
 * the optional callback's onProductClick for both the card and the action button, then tracks a
 * tap labelled with the action text. The VisibilityMeasurer built in the constructor calls
 * onVisibilityChange, which refreshes positions before tracking. Without an ads provider no
 * tracking record is built and all tracking is skipped.
 */
package com.zennezo.ui.adapter.viewholder.weekly;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.comscore.R;
import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.RecommendedProductsTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.viewholder.NativeProductViewHolder;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;

public class RecommendedProductViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, ContainerLookup, VisibilityListener {

    @Nullable
    public final NativeProductsCallback callback;
    public final RecommendedProductsTrackingManager trackingManager;

    @Nullable
    public final AdsTrackingInfoProvider adsInfoProvider;
    @Nullable
    public RecommendedProductsTrackingInfo trackingInfo;
    /**
     * Index from NativeProductViewHolder.calculatePosition. It is reported plus one as the CMS
     * position, so index 2 is sent as 3.
     */
    public int position;

    public NativeArticle article;
    public NativeProduct product;

    public final TextView titleView;
    public final TextView nameView;
    public final ImageView imageView;
    public final TextView actionView;
    public final TextView priceView;

    public final String actionText;

    public final VisibilityMeasurer visibilityMeasurer;

    public RecommendedProductViewHolder(@NonNull View itemView,
                                        @Nullable NativeProductsCallback callback,
                                        @Nullable AdsTrackingInfoProvider adsProvider) {
        super(itemView);
        this.callback = callback;
        this.trackingManager = RecommendedProductsTrackingManager.getInstance(itemView.getContext());
        this.adsInfoProvider = adsProvider;
        this.titleView = itemView.findViewById(R.id.title);
        this.nameView = itemView.findViewById(com.qualalia.view.R.id.name);
        this.imageView = itemView.findViewById(com.qualalia.view.R.id.image);
        this.actionView = itemView.findViewById(com.qualalia.view.R.id.action);
        this.priceView = itemView.findViewById(com.qualalia.view.R.id.price);

        // The action label is read once from the layout and used as the label for every tap event.
        this.actionText = actionView.getText().toString();

        // The card and the action button share onClick, and both are treated as a product click.
        itemView.setOnClickListener(this);
        actionView.setOnClickListener(this);

        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibilityListener(this);
    }

    public void bind(@Nullable NativeArticle article, @NonNull NativeProduct product) {
        // Reference comparison: rebinding the same pair keeps the views and the existing tracking
        // record unchanged.
        if (this.product != product || this.article != article) {
            this.article = article;
            this.product = product;

            this.position = NativeProductViewHolder.calculatePosition(article, product);

            AdsTrackingInfoProvider adsProvider = this.adsInfoProvider;
            if (adsProvider != null) {
                // The record is rebuilt for each new pair. The adapter position stored here is
                // overwritten on each click and visibility change.
                this.trackingInfo = new RecommendedProductsTrackingInfo(
                        adsProvider.getSection(), adsProvider.getScreen()
                )
                        .setAdUnitId(adsProvider.getAdUnitId())
                        .setDisplayFormat("Carousel")
                        .setProducts(article)
                        .setProduct(product)
                        .setDisplayPosition(getBindingAdapterPosition())
                        .setCmsPosition(position + 1)
                        .setAdUnitId(adsProvider.getAdUnitId());
            }

            // Unlike the native-article card, name and title are shown independently, so both
            // appear when both are non-empty.
            String name = product.getName();
            if (TextUtils.isEmpty(name)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(name);
            }
            String title = product.getTitle();
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            // A missing price leaves the price view INVISIBLE rather than GONE, so it still takes
            // its space and the card layout stays steady. A present price is formatted through the
            // recommended_products_price string.
            if (!TextUtils.isEmpty(product.getPrice())) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(itemView.getContext().getString(com.qualalia.view.R.string.recommended_products_price, product.getPrice()));
            } else {
                priceView.setVisibility(View.INVISIBLE);
            }
            // Only the first image is loaded, with the placeholder on error. With no images, any
            // pending request is cancelled and the image is cleared to empty rather than set to
            // the placeholder.
            if (product.getImages().length > 0) {
                UIUtils.getImageLoader(itemView.getContext())
                        .load(product.getImages()[0].getLink())
                        .error(com.qualalia.view.R.drawable.placeholder_community_rect)
                        .into(imageView);
            } else {
                UIUtils.getImageLoader(itemView.getContext()).cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time and used for both the callback and the tracking record.
        int position = getBindingAdapterPosition();

        NativeProductsCallback listener = this.callback;
        if (listener != null) {
            listener.onProductClick(v, article, product, position);
        }

        // The tap is tracked only when a record exists, after its display and CMS positions are
        // updated.
        RecommendedProductsTrackingInfo trackingInfo = this.trackingInfo;
        if (trackingInfo != null) {
            trackingInfo
                    .setDisplayPosition(position)
                    .setCmsPosition(this.position + 1);
            trackingManager.trackProductTap(trackingInfo, actionText);
        }

    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // The current adapter position and the one-based CMS position are written before each
        // visible or invisible event.
        RecommendedProductsTrackingInfo trackingInfo = this.trackingInfo;
        if (trackingInfo != null) {
            trackingInfo
                    .setDisplayPosition(getBindingAdapterPosition())
                    .setCmsPosition(this.position + 1);
            if (visible) {
                this.trackingManager.trackProductVisible(trackingInfo);
            } else {
                this.trackingManager.trackProductInvisible(trackingInfo);
            }
        }
    }

    @Override
    public View lookupContainer(View holder) {
        return (View) holder.getParent();
    }
}
