/*
 * Binds a promo module's title, description, call-to-action text, main image and sponsor block
 * into a list row, and sends taps on the call-to-action button and the sponsor block to a
 * callback. The main image goes through a deferred loading helper, whose LogoLoadAction loads the
 * URL resized to the view's width and height at the time it runs. The sponsor logo is loaded
 * directly at a fixed pixel height, with a callback that switches the label to the sponsor's name
 * if loading fails. bind stores the module before binding anything, because onClick reads the
 * links from it, and recycle passes cleanup to the image helper.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;
import com.zennezo.content.model.articles.PromoModule;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.zennezo.utils.VisibilityCallback;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

/**
 {@link RecyclerView} view holder. Binds a {@link com.zennezo.content.model.articles.PromoModule}
 to the {@linkplain #itemView}.
 */
public class PromoModuleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Recyclable {
    public final TextView callToActionView;
    public final TextView descriptionView;
    public final ImageView imageView;
    public final ImageView sponsorLogoView;
    public final TextView sponsorNameView;
    public final View sponsorBlockView;
    public final TextView titleView;
    public final PromoModuleCallback callback;
    /**
     * Helper bound to the main image view, not the sponsor logo; its subclass supplies
     * LogoLoadAction as the loading request for each URL.
     */
    public final DeferredImageLoadingHelper<ImageView,String> imageLoader;
    /**
     * Last module passed to bind; stays null until then, and onClick ignores taps while it is
     * null.
     */
    public PromoModule promoModule;

    public PromoModuleViewHolder(@NonNull View itemView, @NonNull PromoModuleCallback callback,
                                 @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        descriptionView = itemView.findViewById(android.R.id.text2);
        callToActionView = itemView.findViewById(android.R.id.button1);
        imageView = itemView.findViewById(android.R.id.icon);
        sponsorLogoView = itemView.findViewById(R.id.sponsor_logo);
        sponsorNameView = itemView.findViewById(R.id.sponsor_name);
        sponsorBlockView = itemView.findViewById(R.id.sponsor_block);
        this.callback = callback;
        // Both clickable views share this holder as listener; onClick tells them apart by view id
        // (sponsor_block versus button1).
        sponsorBlockView.setOnClickListener(this);
        callToActionView.setOnClickListener(this);
        imageLoader = new SponsorLogoLoadingHelper(lifecycleProvider, imageView);
    }

    /**
     * A null or empty URL collapses the image view with GONE; any other value makes it visible and
     * hands the URL to the deferred helper.
     */
    public final void bindImage(@Nullable String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            imageLoader.bind(imageUrl);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The module is stored first so that a tap arriving after this bind uses the new module's link
     * and sponsor URL, not the previous row's.
     */
    public void bind(@NonNull PromoModule promoModule) {
        this.promoModule = promoModule;
        bindTitle(promoModule.getTitle());
        bindDescription(promoModule.getDescription());
        bindCallToAction(promoModule.getCallToAction());
        bindImage(promoModule.getImageUrl());
        bindSponsor(promoModule);
    }

    public final void bindDescription(@Nullable String content) {
        descriptionView.setText(content);
        // Null or empty text collapses the view, so an entry with no description leaves no blank
        // line in the row.
        descriptionView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public final void bindSponsor(@NonNull PromoModule promoModule) {
        Context context = sponsorBlockView.getContext();
        // Do we have the logo?
        String logoUrl = promoModule.getLogoUrl();
        boolean hasLogo = !TextUtils.isEmpty(logoUrl);
        // Bind sponsor.
        String sponsorName = promoModule.getSponsorName();
        boolean hasName = !TextUtils.isEmpty(sponsorName);
        // Label rule, traced: name present and no logo gives the name-formatted label; name and
        // logo present gives the generic label, and the name label appears only if the logo later
        // fails; no name gives the generic label.
        if (hasName && !hasLogo) {
            // Show the name if we have it and do not have the logo.
            setSponsoredLabel(sponsorNameView, sponsorName);
        } else {
            // Show generic one otherwise.
            sponsorNameView.setText(R.string.native_article_promo_module_sponsored_label);
        }
        if (hasLogo) {
            sponsorLogoView.setVisibility(View.VISIBLE);
            // resize with width 0 lets Picasso keep the logo's aspect ratio and fit only the
            // height, and onlyScaleDown leaves logos smaller than that height at their own size.
            RequestCreator rc = UIUtils.getImageLoader(context)
                    .load(logoUrl)
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.placeholder_community_rect)
                    .resize(0, context.getResources().getDimensionPixelSize(R.dimen.native_article_sublanding_promo_logo_height))
                    .onlyScaleDown()
                    .noFade();
            // The fallback callback passes VISIBLE and GONE for the logo view to its base and, on
            // error, rewrites the name view with the sponsor's name.
            rc.into(sponsorLogoView, new SponsorNameFallbackCallback(sponsorLogoView, sponsorNameView, sponsorName));
        } else {
            // A recycled row may still have a logo request running for an earlier module;
            // cancelling it and clearing the drawable stops that old logo from appearing here.
            UIUtils.getImageLoader(context).cancelRequest(sponsorLogoView);
            sponsorLogoView.setImageDrawable(null);
            sponsorLogoView.setVisibility(View.GONE);
        }
        // Hide the whole block if we have neither name nor logo nor URL.
        String sponsorUrl = promoModule.getSponsorUrl();
        boolean hasUrl = !TextUtils.isEmpty(sponsorUrl);
        // The block shows if any one of URL, logo or name is present. For example, a module with
        // only a sponsor URL shows the block with the generic label and no logo.
        sponsorBlockView.setVisibility(hasUrl | hasLogo | hasName ? View.VISIBLE : View.GONE);
    }

    public final void bindTitle(@Nullable String content) {
        titleView.setText(content);
        if (!TextUtils.isEmpty(content)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike title and description, the call-to-action view is never hidden, even for empty text.
     */
    public final void bindCallToAction(@NonNull String text) {
        callToActionView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // The call-to-action tap always passes the module's link; the sponsor tap fires only when
        // a sponsor URL is set, so a block shown only for a name or a logo does nothing when
        // tapped.
        if (callback != null && promoModule != null) {
            switch (v.getId()) {
                case android.R.id.button1: {
                    callback.onCallToActionClick(v, promoModule.getLink());
                    break;
                }
                case R.id.sponsor_block: {
                    String url = promoModule.getSponsorUrl();
                    if (!TextUtils.isEmpty(url)) {
                        callback.onSponsorClick(v, url);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void recycle() {
        if (imageLoader != null) {
            imageLoader.recycle();
        }
    }

    /**
     * Fills the sponsor name into the sponsored-label format string resource.
     */
    public static void setSponsoredLabel(@NonNull TextView label, @NonNull String sponsorName) {
        label.setText(label.getContext().getString(R.string.native_article_promo_module_sponsored_label_fmt,
                sponsorName));
    }

    /**
     A helper callback class which changes sponsor's name to the sponsor's label in case of failed logo loading operation.
     */
    public static class SponsorNameFallbackCallback extends VisibilityCallback {
        /**
         * Held weakly so that a pending logo request does not keep the row's TextView alive after
         * the view is gone.
         */
        public final WeakReference<TextView> sponsorNameRef;
        public final String sponsorName;

        public SponsorNameFallbackCallback(ImageView logoView, TextView sponsorNameView,
                                            String sponsorName) {
            super(logoView, View.VISIBLE, View.GONE);
            sponsorNameRef = new WeakReference<>(sponsorNameView);
            this.sponsorName = sponsorName;
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            TextView sponsorNameView = sponsorNameRef.get();
            // If the view is gone, or no name was given, the generic label stays in place.
            if (sponsorNameView != null && !TextUtils.isEmpty(sponsorName)) {
                setSponsoredLabel(sponsorNameView, sponsorName);
            }
        }
    }

    /**
     * Loads a URL into its target, resized to the target's current width and height with a center
     * crop. onlyScaleDown keeps small images from being enlarged, and RGB_565 stores 2 bytes per
     * pixel with no alpha.
     */
    public static class LogoLoadAction extends ViewSizeDependentAction<ImageView> {
        public final String imageUrl;

        public LogoLoadAction(@NonNull ImageView target, @NonNull String imageUrl) {
            super(target);
            this.imageUrl = imageUrl;
        }

        @Override
        public void execute(@NonNull ImageView target) {
            Context context = target.getContext();
            int width = target.getWidth();
            int height = target.getHeight();
            UIUtils.getImageLoader(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.placeholder_community_rect)
                    .resize(width, height)
                    .centerCrop()
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .noFade()
                    .into(target);
        }
    }

    public static class SponsorLogoLoadingHelper extends DeferredImageViewUrlLoadingHelper {
        public SponsorLogoLoadingHelper(ViewLifecycleProvider lifecycleProvider,
                                        ImageView imageView) {
            super(lifecycleProvider, imageView, R.id.scroll_container);
        }

        @NonNull
        @Override
        public ViewSizeDependentAction<?> onCreateImageLoadingRequest(@NonNull ImageView target,
                                                                      @NonNull String imageUrl) {
            return new LogoLoadAction(target, imageUrl);
        }

    }
}
