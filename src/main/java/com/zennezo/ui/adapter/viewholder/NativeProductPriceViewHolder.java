/*
 * Renders the price and retailer line and two action buttons for one product, and reports taps.
 * bindView stores the article, product and raw position that onClick reads later, so it must run
 * before a click is handled. onClick maps the raw position through the resolver and sends the tap
 * to the callback: add-to-registry for action2, product click for anything else. It then writes
 * positions into the tracking info and logs the matching tracking event.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.RecommendedProductsTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.articles.ProductRoundupPositionResolver;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public class NativeProductPriceViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public final NativeProductsCallback callback;
    public final Button primaryButton;
    /**
     * Captured once from the inflated layout and used as the tracked label for primary taps.
     */
    public final String primaryButtonText;
    public final Button secondaryButton;
    public final String secondaryButtonText;
    public final RecommendedProductsTrackingManager trackingManager;
    public final @NonNull ProductRoundupPositionResolver positionResolver;
    /**
     * May be null, in which case taps are forwarded but not tracked. NativeProductViewHolder
     * passes in its own instance, so the positions written here land in that shared object.
     */
    public RecommendedProductsTrackingInfo trackingInfo;
    public TextView priceView;
    public NativeArticle article;
    public NativeProduct product;
    /**
     * The product's index in the article's product array, as passed to bindView; it can be -1 when
     * the product was not found.
     */
    public int position;

    public NativeProductPriceViewHolder(@NonNull View v,
                                        @Nullable NativeProductsCallback callback,
                                        @Nullable RecommendedProductsTrackingInfo trackingInfo,
                                        @NonNull ProductRoundupPositionResolver positionResolver) {
        super(v);
        this.callback = callback;
        this.trackingManager = RecommendedProductsTrackingManager.getInstance(v.getContext());
        this.trackingInfo = trackingInfo;
        this.positionResolver = positionResolver;
        this.priceView = v.findViewById(R.id.price);
        this.primaryButton = v.findViewById(R.id.action);
        primaryButton.setOnClickListener(this);
        primaryButtonText = primaryButton.getText().toString();

        this.secondaryButton = v.findViewById(R.id.action2);
        secondaryButton.setOnClickListener(this);
        secondaryButtonText = secondaryButton.getText().toString();
    }

    /**
     * Picks one of four texts: retailer and price, price only, retailer only, or nothing. Only the
     * two forms with a price get a bold span.
     */
    public final void setPriceText(TextView view, NativeProduct product) {
        final Context context = view.getContext();
        final CharSequence styledText;

        final String retailerName = product.getRetailerName();
        final String priceText = product.getPrice();
        if (!TextUtils.isEmpty(priceText) && !TextUtils.isEmpty(retailerName)) {
            final String price = context.getString(
                    R.string.community_recommended_products_currency_pattern,
                    priceText
            );
            final String text = context.getString(
                    R.string.native_article_product_retailer_price_pattern,
                    product.getRetailerName(), price
            );
            final SpannableString finalText = new SpannableString(text);
            // The bold span covers the last price.length() + 1 characters, which assumes the
            // pattern ends with the formatted price. For example, with text "Shop at X $10" (13
            // characters) and price "$10" (3 characters), startIndex is 9, so " $10" is bold.
            final int startIndex = text.length() - price.length() - 1;
            finalText.setSpan(
                    new FontSpan(context, R.font.montserrat_bold),
                    startIndex, text.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
            styledText = finalText;
        } else if (!TextUtils.isEmpty(priceText)) {
            final String price = context.getString(
                    R.string.community_recommended_products_currency_pattern,
                    priceText
            );
            final String text = context.getString(
                    R.string.native_article_product_price_only_pattern,
                    price
            );
            final SpannableString finalText = new SpannableString(text);
            // Same rule as above: the price-only pattern must end with the price for the span to
            // land on it.
            final int startIndex = text.length() - price.length() - 1;
            finalText.setSpan(
                    new FontSpan(context, R.font.montserrat_bold),
                    startIndex, text.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
            styledText = finalText;
        } else if (!TextUtils.isEmpty(retailerName)) {
            styledText = context.getString(
                    R.string.native_article_product_retailer_only_pattern, retailerName);
        } else {
            // Null clears any text left over from a previous bind of this view.
            styledText = null;
        }
        view.setText(styledText);
    }

    public void bindView(NativeArticle article, final NativeProduct product, int position) {
        this.article = article;
        this.product = product;
        this.position = position;

        setPriceText(priceView, product);
        // The registry button appears only when the product has an add-to-registry URL; an empty
        // or null URL hides it.
        secondaryButton.setVisibility(TextUtils.isEmpty(product.getAddToRegistryUrl()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The callback and the tracking display position both use the resolved position, not the
        // raw index.
        final int resolvedPosition = positionResolver.resolveProductPosition(position);
        // Any view other than action2, including the primary button, counts as a primary tap.
        final boolean isSecondaryClicked = v.getId() == R.id.action2;
        if (callback != null) {
            if (isSecondaryClicked) {
                callback.onProductAddToRegistryClick(v, article, product, resolvedPosition);
            } else {
                callback.onProductClick(v, article, product, resolvedPosition);
            }
        }

        // The callback is notified before tracking, and each step runs independently depending on
        // which object is non-null.
        if (trackingInfo != null) {
            trackingInfo.setDisplayPosition(resolvedPosition);
            // The CMS position is the raw index counted from 1, so raw position 0 is reported as
            // 1.
            trackingInfo.setCmsPosition(position + 1);
            if (isSecondaryClicked) {
                trackingManager.trackProductAddToRegistry(trackingInfo, secondaryButtonText);
            } else {
                trackingManager.trackProductTap(trackingInfo, primaryButtonText);
            }
        }
    }
}
