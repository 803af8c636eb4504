/*
 * Extends the plain article adapter with product cards. prepareParagraphs appends one row per
 * product after the body rows, onCreateViewHolder makes an empty vertical card for that row type,
 * and onBindViewHolder hands the article and the row's product to the card holder. The adapter
 * passes itself to each card holder as its position resolver, and both resolve methods return the
 * adapter position unchanged. Rows of every other type go to the base adapter for creation and
 * binding.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.viewholder.NativeProductViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;

import java.util.List;

/**
 * A product roundup article (content type 327681): the article's paragraphs, then one card per
 * product of the article (header, images, price and buttons, description, reviews), in the
 * article's order. The roundup's ads arrive through {@link #setAds}; the cards show no ad rows,
 * so a product's position is its index in the article.
 */
public class ProductRoundupArticleAdapter extends SimpleArticleAdapter
        implements ProductRoundupsAdapter, ProductRoundupPositionResolver {

    /**
     * Placed just after the base adapter's LAST_VIEW_TYPE, so the card rows get a type of their
     * own beside the inherited ones.
     */
    public static final int VIEW_TYPE_PRODUCT = LAST_VIEW_TYPE + 1;

    /**
     * Null until setAds is called; the list is kept exactly as it is given.
     */
    @Nullable
    public List<PregnancyFeed.DFPAdEntry> ads;

    public ProductRoundupArticleAdapter(@NonNull Context context,
                                        @NonNull NativeArticle article,
                                        @NonNull Spannable[] paragraphs,
                                        @Nullable ClickableSpanCallback linkCallback,
                                        @Nullable ArticleActionListener actionListener,
                                        @Nullable ViewLifecycleProvider lifecycleProvider,
                                        @Nullable NativeProductsCallback productsCallback,
                                        @Nullable AdsTrackingInfoProvider trackingInfoProvider,
                                        @Nullable PromoModuleCallback promoModuleCallback) {
        super(context, article, paragraphs, linkCallback, actionListener, lifecycleProvider,
                productsCallback, trackingInfoProvider, promoModuleCallback);
    }

    @Override
    public void prepareParagraphs(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull Spannable[] paragraphs) {
        // The product rows are added after the base rows, so the cards follow the paragraphs, and
        // an article with no products adds nothing. For example, if the base adds 4 rows and the
        // article has 3 products, the cards take positions 4, 5 and 6.
        super.prepareParagraphs(dst, paragraphs);
        for (NativeProduct product : getArticle().getProducts()) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_PRODUCT, product));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PRODUCT) {
            // The card's sections are added into the item view itself.
            LinearLayout card = new LinearLayout(parent.getContext());
            card.setOrientation(LinearLayout.VERTICAL);
            // Full parent width and wrapped height, so the card grows with the sections that the
            // holder adds to it.
            card.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The last argument is this adapter, which serves as the holder's position resolver.
            return new NativeProductViewHolder(card, getInflater(), getLifecycleProvider(),
                    getProductCallback(), getLinkCallback(), getTrackingInfoProvider(), this);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_PRODUCT) {
            // Sets the holder's ad flag for this position before the card is bound.
            setAllowAdsFlag(holder, position);
            // The row's data is the product that prepareParagraphs stored at this position.
            NativeProduct product = getData(position);
            ((NativeProductViewHolder) holder).bindView(getArticle(), product);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void setAds(@Nullable List<PregnancyFeed.DFPAdEntry> ads) {
        this.ads = ads;
    }

    @Override
    public int resolveProductPosition(int adapterPos) {
        // No offset is taken off: the adapter position is returned as is, and
        // resolveProductAdPosition below does the same.
        return adapterPos;
    }

    @Override
    public int resolveProductAdPosition(int adapterPos) {
        return adapterPos;
    }
}
