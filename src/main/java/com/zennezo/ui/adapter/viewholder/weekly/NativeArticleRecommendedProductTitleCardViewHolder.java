/*
 * Renders the title card for a recommended-products carousel: the article title as a description
 * whose max lines are fitted to its measured height, a see-all link, and a sponsor block showing a
 * tier label with the sponsor's logo or name. bind resets showLogo and calls bindSponsor. If the
 * logo fails to load, SponsorLogoCallback reaches the holder through a weak reference, and
 * disableSponsorLogo rebinds with showLogo off so the name shows instead. Tracking info built from
 * the optional provider is updated on bind and sent to the tracking manager when see-all is
 * tapped; see-all also goes to the optional callback.
 */
package com.zennezo.ui.adapter.viewholder.weekly;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.ProductSponsor;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.RecommendedProductsTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.articles.SponsorUtil;
import com.zennezo.ui.view.TextViewWithMeasuredListener;
import app.ui.widgets.MeasuredTextCallback;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class NativeArticleRecommendedProductTitleCardViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        MeasuredTextCallback {

    public final View sponsorBlock;
    public final TextView sponsorLabel;
    public final TextView sponsorName;
    public final ImageView sponsorLogo;
    public final TextView seeAllView;
    public final TextViewWithMeasuredListener descriptionView;

    @Nullable
    public final NativeProductsCallback callback;
    @NonNull
    public final RecommendedProductsTrackingManager trackingManager;
    @Nullable
    public final AdsTrackingInfoProvider trackingInfoProvider;
    /**
     * Built in the constructor only when a provider exists; without it, no tracking is sent.
     */
    @Nullable
    public RecommendedProductsTrackingInfo trackingInfo;
    /**
     * Last bound article, kept for see-all taps and for rebinding the sponsor after a logo error.
     */
    @Nullable
    public NativeArticle article;

    /**
     * Reset to true on every bind and set false only after a logo load fails, so a failure lasts
     * until the next bind.
     */
    public boolean showLogo = true;

    public NativeArticleRecommendedProductTitleCardViewHolder(@NonNull View itemView,
                                                              @Nullable NativeProductsCallback callback,
                                                              @Nullable AdsTrackingInfoProvider trackingInfoProvider) {
        super(itemView);

        this.callback = callback;
        trackingManager = RecommendedProductsTrackingManager.getInstance(itemView.getContext());
        this.trackingInfoProvider = trackingInfoProvider;
        if (trackingInfoProvider != null) {
            trackingInfo = new RecommendedProductsTrackingInfo(trackingInfoProvider.getSection(), trackingInfoProvider.getScreen())
                    .setAdUnitId(trackingInfoProvider.getAdUnitId())
                    .setDisplayFormat("Carousel");
        }
        descriptionView = itemView.findViewById(R.id.description);
        // The holder receives onTextMeasured for the description view.
        descriptionView.setMeasuredListener(this);
        sponsorBlock = itemView.findViewById(R.id.sponsor_block);
        sponsorLabel = itemView.findViewById(R.id.sponsor_label);
        sponsorName = itemView.findViewById(R.id.sponsor_name);
        sponsorLogo = itemView.findViewById(R.id.sponsor_logo);
        seeAllView = itemView.findViewById(R.id.see_all);
        seeAllView.setOnClickListener(this);
    }

    public void bind(@Nullable NativeArticle article) {
        this.article = article;
        if (trackingInfo != null) {
            trackingInfo.setProducts(this.article);
            trackingInfo.setAdUnitId(trackingInfoProvider.getAdUnitId());
        }
        if (descriptionView != null) {
            // A null article or an empty title clears the text.
            if (article != null && !TextUtils.isEmpty(article.getTitle())) {
                descriptionView.setText(article.getTitle());
            } else {
                descriptionView.setText(null);
            }
        }
        if (seeAllView != null) {
            // See-all shows only when an article is bound.
            seeAllView.setVisibility(article == null ? View.GONE : View.VISIBLE);
        }
        showLogo = true;
        bindSponsor(article);
    }

    public void bindSponsor(@Nullable NativeArticle article) {
        // The block shows only with a tier label plus a name or a logo link. A logo link, when
        // present and allowed by showLogo, wins and the name is hidden. For example, a tier 2
        // sponsor with both shows its logo, and after a logo error it shows its name instead.
        String sponsorLabelText = getLabel(article);
        ProductSponsor sponsor = article == null ? null : article.getProductSponsor();
        String sponsorNameText = sponsor != null ? sponsor.getName() : null;
        String sponsorLogoLink = showLogo && sponsor != null ? sponsor.getLogo() : null;
        boolean displayBlock = !TextUtils.isEmpty(sponsorLabelText) && (!TextUtils.isEmpty(sponsorNameText) || !TextUtils.isEmpty(sponsorLogoLink));
        if (displayBlock) {
            sponsorBlock.setVisibility(View.VISIBLE);
            sponsorLabel.setText(sponsorLabelText);
            if (TextUtils.isEmpty(sponsorLogoLink)) {
                sponsorName.setText(sponsorNameText);
                sponsorName.setVisibility(View.VISIBLE);
                sponsorLogo.setVisibility(View.GONE);
            } else {
                sponsorLogo.setVisibility(View.VISIBLE);
                sponsorName.setVisibility(View.GONE);
                // The callback holds the holder weakly; on error it rebinds the sponsor without
                // the logo.
                UIUtils.getImageLoader(itemView.getContext())
                        .load(sponsorLogoLink)
                        .into(sponsorLogo, new SponsorLogoCallback(this));
            }
        } else {
            sponsorBlock.setVisibility(View.GONE);
        }
    }

    public final void disableSponsorLogo() {
        // With no bound article nothing changes, and showLogo keeps its value.
        if (article != null) {
            showLogo = false;
            bindSponsor(article);
        }
    }

    @Nullable
    public String getLabel(@Nullable NativeArticle article) {
        if (article == null) {
            return null;
        }
        Context context = itemView.getContext();
        String label = null;
        // Assumes the article has a tracking config. Only tiers 2 and 3 get a label; any other
        // tier returns null, which hides the sponsor block.
        int sponsorTier = SponsorUtil.getSponsorTier(article.getTrackingConfig().getContentIds());
        if (sponsorTier == 2) {
            label = context.getString(R.string.sponsor_products_card_tier_2);
        } else if (sponsorTier == 3) {
            label = context.getString(R.string.sponsor_products_card_tier_3);
        }
        return label;
    }

    @Override
    public void onClick(View v) {
        // Only the see-all view is handled. The callback needs a bound article, but the view-all
        // event is tracked whenever tracking info exists, with or without an article.
        if (v.getId() == R.id.see_all) {
            if (callback != null && article != null) {
                callback.onProductSeeAll(v, article);
            }
            if (trackingInfo != null) {
                trackingManager.trackViewAll(trackingInfo);
            }
        }
    }

    @Override
    public void onTextMeasured(TextViewWithMeasuredListener textView) {
        // Fits max lines to the measured height: 130 px with 40 px lines gives 3 by integer
        // division. A zero line height is skipped to avoid dividing by zero. The text is set again
        // after a change so it lays out with the new limit, and nothing is done when the count
        // already matches.
        if (textView.getLineHeight() > 0) {
            int lines = textView.getMeasuredHeight() / textView.getLineHeight();
            if (lines != textView.getMaxLines()) {
                textView.setMaxLines(lines);
                textView.setText(textView.getText());
            }
        }
    }

    public static void onSponsorLogoError(NativeArticleRecommendedProductTitleCardViewHolder holder) {
        holder.disableSponsorLogo();
    }

    public static class SponsorLogoCallback implements Callback {

        public final WeakReference<NativeArticleRecommendedProductTitleCardViewHolder> holderRef;

        public SponsorLogoCallback(@NonNull NativeArticleRecommendedProductTitleCardViewHolder holder) {
            holderRef = new WeakReference<>(holder);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Exception e) {
            NativeArticleRecommendedProductTitleCardViewHolder holder = holderRef.get();
            if (holder != null) {
                NativeArticleRecommendedProductTitleCardViewHolder.onSponsorLogoError(holder);
            }
        }
    }
}
