/*
 * Shows a sponsor block in an article row, either as a logo image or as formatted sponsor text.
 * Taps on the block are forwarded to a promo callback with the sponsor's URL. bing stores the
 * sponsor, picks a text template from the content ids and calls bindSponsor, which chooses between
 * logo, text and hidden. A logo load reports to LogoLoadCallback, which falls back to the text
 * path on failure and shows the block on success.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.ProductSponsor;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.articles.SponsorUtil;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.VisibilityCallback;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SponsorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView logoView;
    public final TextView nameView;
    public final View blockView;
    public ProductSponsor sponsor;
    public final PromoModuleCallback callback;

    public SponsorViewHolder(@NonNull View itemView,
                             PromoModuleCallback callback) {
        super(itemView);
        this.logoView = itemView.findViewById(R.id.sponsor_logo);
        this.nameView = itemView.findViewById(R.id.sponsor_name);
        this.blockView = itemView.findViewById(R.id.sponsor_block);
        this.callback = callback;
        // Only the block registers this holder as its click listener, and onClick also checks the
        // block's id.
        blockView.setOnClickListener(this);
    }

    public void bing(@NonNull ProductSponsor productSponsor, @NonNull List<String> contentIds) {
        this.sponsor = productSponsor;

        Context context = blockView.getContext();
        String logo = productSponsor.getLogo();
        boolean hasLogo = !TextUtils.isEmpty(logo);
        String name = productSponsor.getName();
        boolean hasName = !TextUtils.isEmpty(name);
        // The template id depends on the content ids and is later formatted with the sponsor name.
        int sponsorTextTemplate = SponsorUtil.getSponsorPageFmtTextId(contentIds);

        bindSponsor(context, logo, hasLogo, name, hasName, sponsorTextTemplate);
    }

    /**
     * Formats in two steps: the name goes into sponsor_in_page_name_text, and that result fills
     * the chosen template, which must take one string argument.
     */
    public static void applySponsorText(Context context, View view, String name, TextView textView, int sponsorTextTemplate) {
        view.setVisibility(View.VISIBLE);
        String nameFmt = context.getString(R.string.sponsor_in_page_name_text, name);
        String sponsorText = context.getString(sponsorTextTemplate, nameFmt);
        textView.setText(sponsorText);
    }

    public final void bindSponsor(Context context, String logo, boolean hasLogo,
                                  String name, boolean hasName, int sponsorTextTemplate) {
        // Without a logo, any pending load on logoView is cancelled and the image cleared, so a
        // recycled row shows no older logo.
        if (!hasLogo) {
            UIUtils.getImageLoader(context).cancelRequest(logoView);
            logoView.setImageDrawable(null);
            logoView.setVisibility(View.GONE);
        }
        // Priority is logo, then name text, then hiding the whole block. For example, an empty
        // logo with a non-empty name shows the text.
        if (hasLogo) {
            loadLogo(context, logo, name, sponsorTextTemplate);
        } else if (hasName) {
            displaySponsorText(context, blockView, name, nameView, sponsorTextTemplate);
        } else {
            blockView.setVisibility(View.GONE);
        }
    }

    public final void loadLogo(Context context, String logoUrl, String name, int sponsorTextTemplate) {
        Resources res = context.getResources();
        int size = res.getDimensionPixelSize(R.dimen.native_article_sublanding_sponsor_logo_height);
        // Picasso shows this placeholder on error, and the callback's onError still runs for the
        // text fallback.
        int placeHolder = R.drawable.placeholder_community_rect;
        UIUtils.getImageLoader(context)
                .load(logoUrl)
                .error(placeHolder)
                .resize(0, size)
                .onlyScaleDown()
                .noFade()
                .into(logoView, new LogoLoadCallback(blockView, this.logoView, nameView, name, sponsorTextTemplate));
    }

    public static void displaySponsorText(Context context, View blockView, String name, TextView nameView, int sponsorTextTemplate) {
        applySponsorText(context, blockView, name, nameView, sponsorTextTemplate);
    }

    public static class LogoLoadCallback extends VisibilityCallback {
        public final WeakReference<View> blockViewRef;
        public final WeakReference<TextView> textViewRef;
        public final String fallbackText;
        public final int textResId;

        public LogoLoadCallback(View parentView, @NonNull ImageView logoView,
                                TextView nameView, String fallbackText,
                                int sponsorTextRes) {
            super(logoView, View.VISIBLE, View.GONE);
            this.blockViewRef = new WeakReference<>(parentView);
            this.textViewRef = new WeakReference<>(nameView);
            this.fallbackText = fallbackText;
            this.textResId = sponsorTextRes;
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            TextView nameView = textViewRef.get();
            // If the name view is gone or there is no fallback name, the block is hidden instead
            // of showing an empty label.
            if (nameView != null && !TextUtils.isEmpty(fallbackText)) {
                displaySponsorText(nameView.getContext(), blockViewRef.get(), fallbackText, nameView,
                        textResId);
            } else {
                View view = blockViewRef.get();
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            View view = blockViewRef.get();
            TextView nameView = textViewRef.get();
            if (view != null && nameView != null) {
                view.setVisibility(View.VISIBLE);
                Context context = nameView.getContext();
                // On success the template is filled with the R.string.empty resource instead of
                // the name. The block is shown only while both views are still alive.
                String sponsorText = context.getString(textResId, context.getString(R.string.empty));
                nameView.setText(sponsorText);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            if (view.getId() == R.id.sponsor_block) {
                // Taps are ignored when the sponsor URL is empty.
                String sponsorUrl = sponsor.getSponsorUrl();
                if (!TextUtils.isEmpty(sponsorUrl)) {
                    callback.onSponsorClick(view, sponsorUrl);
                }
            }
        }
    }
}
