/*
 * Shows the sponsor strip of a native article: a label, either the sponsor's logo or its name, and
 * an info icon. bindView takes the sponsor and content ids from the article, stores them, and
 * calls bindSponsor to fill the views. If the logo fails to load, SponsorLogoCallback reaches the
 * holder through a weak reference and calls retryWithoutLogo. That clears logoEnabled and rebinds,
 * so the name is shown instead. A tap on the sponsor block opens the sponsor URL through
 * PromoModuleCallback, and a tap on the info icon goes to ArticleActionListener.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.ProductSponsor;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.articles.ArticleActionListener;
import com.zennezo.ui.adapter.articles.SponsorUtil;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class NativeProductSponsoredViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView labelView;
    public final TextView nameView;
    public final ImageView logoView;
    public final ArticleActionListener actionListener;
    public final PromoModuleCallback promoModuleCallback;
    @Nullable
    public ProductSponsor sponsor;
    /**
     * Kept so that retryWithoutLogo can rebind with the same ids after a logo failure.
     */
    @Nullable
    public List<String> contentIds;
    /**
     * retryWithoutLogo sets this to false and nothing here sets it back, so after one failed logo
     * this holder shows names on later binds too.
     */
    public boolean logoEnabled = true;

    public NativeProductSponsoredViewHolder(
            View itemView,
            ArticleActionListener actionListener,
            PromoModuleCallback promoModuleCallback) {
        super(itemView);
        this.actionListener = actionListener;
        this.promoModuleCallback = promoModuleCallback;
        this.labelView = itemView.findViewById(R.id.sponsor_label);
        this.nameView = itemView.findViewById(R.id.sponsor_name);
        this.logoView = itemView.findViewById(R.id.sponsor_logo);
        final View sponsorBlock = itemView.findViewById(R.id.sponsor_block);
        final ImageView infoIcon = itemView.findViewById(R.id.sponsored_info);
        sponsorBlock.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
        // The info icon is tinted once at construction; later binds do not touch it.
        UIUtils.setTint(
                UIUtils.getColor(infoIcon.getContext(), R.color.neutral9_5),
                infoIcon
        );
    }

    public final void bindSponsor(@Nullable ProductSponsor sponsor, List<String> contentIds) {
        this.sponsor = sponsor;
        final Context context = labelView.getContext();
        // The label format is chosen from the content ids, so different content can get different
        // sponsor wording.
        @StringRes final int labelTextRes = SponsorUtil.getSponsorPageFmtTextId(contentIds);
        final String sponsorName = context.getString(R.string.empty);
        labelView.setText(context.getString(labelTextRes, sponsorName));
        final String name;
        final String logo;
        // A null sponsor gives a null name and logo, which takes the name branch and clears the
        // name text.
        if (sponsor != null) {
            name = sponsor.getName();
            logo = sponsor.getLogo();
        } else {
            name = null;
            logo = null;
        }
        // The name is shown when there is no logo or logos are turned off; otherwise the name is
        // hidden and the logo is loaded.
        if (TextUtils.isEmpty(logo) || !logoEnabled) {
            logoView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        } else {
            nameView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
            // The callback passed to into is what triggers the fallback to the name if the logo
            // cannot be loaded.
            UIUtils
                    .getImageLoader(itemView.getContext())
                    .load(logo)
                    .into(logoView, new SponsorLogoCallback(this));
        }
    }

    public void bindView(NativeArticle article) {
        final ProductSponsor sponsor = article.getProductSponsor();
        this.sponsor = sponsor;
        final List<String> contentIds = article.getTrackingConfig().getContentIds();
        this.contentIds = contentIds;
        bindSponsor(sponsor, contentIds);
    }

    /**
     * Does nothing when no sponsor is stored. Otherwise it rebinds with the stored sponsor and
     * content ids, now taking the name branch.
     */
    public final void retryWithoutLogo() {
        if (sponsor != null) {
            logoEnabled = false;
            bindSponsor(sponsor, contentIds);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch checks its own listener for null. A tap on the sponsor block is also ignored
        // when there is no sponsor or the sponsor URL is empty.
        switch (v.getId()) {
            case R.id.sponsor_block: {
                if (promoModuleCallback != null) {
                    final ProductSponsor sponsor = this.sponsor;
                    if (sponsor != null) {
                        String sponsorUrl = sponsor.getSponsorUrl();
                        if (!TextUtils.isEmpty(sponsorUrl)) {
                            promoModuleCallback.onSponsorClick(v, sponsorUrl);
                        }
                    }
                }
                break;
            }
            case R.id.sponsored_info: {
                if (actionListener != null) {
                    actionListener.onSponsoredInfoClick(v);
                }
                break;
            }
        }
    }

    public static class SponsorLogoCallback implements Callback {
        /**
         * The image request holds this callback, and the weak reference keeps it from keeping the
         * holder reachable by itself.
         */
        public final WeakReference<NativeProductSponsoredViewHolder> holderRef;

        public SponsorLogoCallback(NativeProductSponsoredViewHolder viewHolder) {
            this.holderRef = new WeakReference<>(viewHolder);
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(Exception e) {
            // The holder may already be gone when the error arrives; in that case the failure is
            // ignored.
            NativeProductSponsoredViewHolder viewHolder = holderRef.get();
            if (viewHolder != null) {
                onLogoLoadFailed(viewHolder);
            }
        }
    }

    public static void onLogoLoadFailed(NativeProductSponsoredViewHolder viewHolder) {
        viewHolder.retryWithoutLogo();
    }

}
