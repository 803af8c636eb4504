/*
 * Displays one recommended product from a native article as a carousel card and reports card taps,
 * add-to-registry taps and visibility changes to a shared tracking manager. bind fills the name or
 * title, the registry button and the image, and builds a fresh tracking record, but only when the
 * article or product instance differs from the last bind. onClick first notifies the optional
 * callback and then tracks the tap. onVisibilityChange is driven by the VisibilityMeasurer made in
 * the constructor, which is given this holder as both container lookup and listener. Without an
 * ads provider no tracking record exists, so every tracking step is skipped.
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

public class NativeArticleRecommendedProductViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, ContainerLookup, VisibilityListener {

    @Nullable
    public final NativeProductsCallback callback;
    public final RecommendedProductsTrackingManager trackingManager;

    @Nullable
    public final AdsTrackingInfoProvider adsInfoProvider;
    @Nullable
    public RecommendedProductsTrackingInfo trackingInfo;
    /**
     * Product index from NativeProductViewHolder.calculatePosition, kept for tracking, which
     * reports it plus one; for example, index 0 goes out as CMS position 1.
     */
    public int position;

    public NativeArticle article;
    public NativeProduct product;

    public final TextView titleView;
    public final TextView nameView;
    public final ImageView imageView;
    public final TextView actionView;
    public final TextView addToRegistryView;

    /**
     * Button labels are read once from the inflated layout and reused as the label on each tap or
     * registry event.
     */
    public final String actionText;
    public final String addToRegistryText;
    public final VisibilityMeasurer visibilityMeasurer;

    public NativeArticleRecommendedProductViewHolder(@NonNull View itemView,
                                                     @Nullable NativeProductsCallback callback,
                                                     @Nullable AdsTrackingInfoProvider adsProvider) {
        super(itemView);
        this.callback = callback;
        // One manager comes from the view's context, so every holder reports through getInstance
        // rather than owning its own tracker.
        this.trackingManager = RecommendedProductsTrackingManager.getInstance(itemView.getContext());
        this.adsInfoProvider = adsProvider;
        this.titleView = itemView.findViewById(R.id.title);
        this.nameView = itemView.findViewById(com.qualalia.view.R.id.name);
        this.imageView = itemView.findViewById(com.qualalia.view.R.id.image);
        this.actionView = itemView.findViewById(com.qualalia.view.R.id.action);
        this.addToRegistryView = itemView.findViewById(com.qualalia.view.R.id.action2);

        this.actionText = actionView.getText().toString();
        this.addToRegistryText = addToRegistryView.getText().toString();

        // The card, the action button and the registry button share one onClick, which tells the
        // registry button apart by reference.
        itemView.setOnClickListener(this);
        actionView.setOnClickListener(this);
        addToRegistryView.setOnClickListener(this);

        // The measurer receives this holder twice: as the ContainerLookup used to find the parent,
        // and as the listener for visibility changes.
        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibilityListener(this);
    }

    public void bind(@Nullable NativeArticle article, @NonNull NativeProduct product) {
        // Reference comparison: binding the same article and product again skips all view work and
        // keeps the existing tracking record. An equal but distinct object still triggers a full
        // rebind.
        if (this.product != product || this.article != article) {
            this.article = article;
            this.product = product;

            this.position = NativeProductViewHolder.calculatePosition(article, product);

            AdsTrackingInfoProvider adsProvider = this.adsInfoProvider;
            if (adsProvider != null) {
                // The record snapshots the adapter position at bind time. onClick and
                // onVisibilityChange overwrite both positions later, because items can move after
                // binding.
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

            // A non-empty name wins and hides the title. The title shows only when the name is
            // empty, and both views are hidden when both strings are empty.
            String name = product.getName();
            if (TextUtils.isEmpty(name)) {
                nameView.setVisibility(View.GONE);
                String title = product.getTitle();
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
            // The registry button appears only when the product has a non-empty registry URL.
            addToRegistryView.setVisibility(TextUtils.isEmpty(product.getAddToRegistryUrl()) ? View.GONE : View.VISIBLE);
            // The first image is loaded, falling back to the placeholder on error. With no images,
            // any pending load into this recycled view is cancelled so an older request cannot
            // replace the placeholder.
            if (product.getImages().length > 0) {
                UIUtils.getImageLoader(itemView.getContext())
                        .load(product.getImages()[0].getLink())
                        .error(com.qualalia.view.R.drawable.placeholder_community_rect)
                        .into(imageView);
            } else {
                UIUtils.getImageLoader(itemView.getContext()).cancelRequest(imageView);
                imageView.setImageResource(com.qualalia.view.R.drawable.placeholder_community_rect);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The position is taken at tap time. It is passed to the callback and also written into
        // the tracking record.
        int position = getBindingAdapterPosition();
        boolean addToRegistry = v == addToRegistryView;

        NativeProductsCallback listener = this.callback;
        if (listener != null) {
            if (addToRegistry) {
                listener.onProductAddToRegistryClick(v, article, product, position);
            } else {
                listener.onProductClick(v, article, product, position);
            }
        }

        // The record is skipped when it is null, which happens when there is no ads provider or
        // nothing has been bound yet.
        RecommendedProductsTrackingInfo trackingInfo = this.trackingInfo;
        if (trackingInfo != null) {
            trackingInfo
                    .setDisplayPosition(position)
                    .setCmsPosition(this.position + 1);
            if (addToRegistry) {
                trackingManager.trackProductAddToRegistry(trackingInfo, addToRegistryText);
            } else {
                trackingManager.trackProductTap(trackingInfo, actionText);
            }
        }

    }

    @Override
    public void onVisibilityChange(boolean visible) {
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
