/*
 * Fills a sponsor TextView from a Sponsor model, optionally loading a logo asynchronously into a
 * Picasso Target. bind builds the sponsor text and cancels any earlier logo request. It then
 * either starts a new load or clears the drawables. The nested callback later places the bitmap at
 * the end of the text or, on failure, restores the full sponsor text.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zennezo.content.model.babysize.Sponsor;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class SponsorViewHelper {
    @NonNull
    public final TextView textView;
    /**
     * Picasso holds targets only weakly, so this field keeps the current target reachable until
     * the load ends or bind replaces it.
     */
    @Nullable
    private Target mSponsorTarget;

    public SponsorViewHelper(@NonNull TextView textView) {
        this.textView = textView;
    }

    public void bind(@Nullable Sponsor sponsor) {
        TextView textView = this.textView;
        String logo;
        String sponsorText;
        int visibility;
        if (sponsor != null) {
            String text;
            // With attribution text, the label is formatted from a string resource as attribution
            // plus name; otherwise only the name is used.
            if (!TextUtils.isEmpty(sponsor.getAttributionText())) {
                text = textView
                        .getContext()
                        .getString(
                                R.string.baby_size_sponsor_attribution_text_and_name_fmt,
                                sponsor.getAttributionText(),
                                sponsor.getName()
                        );
            } else {
                text = sponsor.getName();
            }
            sponsorText = text;
            visibility = View.VISIBLE;
            String logoUrl = sponsor.getLogoUrl();
            // Cancelling first keeps a previous sponsor's logo from landing on the view after
            // rebinding.
            if (mSponsorTarget != null) {
                UIUtils.getImageLoader(textView.getContext()).cancelRequest(mSponsorTarget);
                mSponsorTarget = null;
            }
            if (!TextUtils.isEmpty(logoUrl)) {
                // While a logo loads, the view shows the attribution text. The full sponsorText is
                // kept as the fallback for a failed load.
                logo = sponsor.getAttributionText();
                mSponsorTarget = new SponsorTargetCallback(textView, sponsorText);
                UIUtils.getImageLoader(textView.getContext())
                        .load(logoUrl)
                        .resize(0, textView
                                .getResources()
                                .getDimensionPixelSize(R.dimen.baby_size_category_sponsor_logo_height)
                        )
                        .noFade()
                        .into(mSponsorTarget);
            } else {
                textView.setCompoundDrawables(null, null, null, null);
                logo = sponsorText;
            }
        } else {
            logo = null;
            visibility = View.INVISIBLE;
        }
        textView.setText(logo);
        textView.setVisibility(visibility);
    }

    public static class SponsorTargetCallback implements Target {
        /**
         * The view is held weakly so a pending load does not keep a detached TextView alive.
         */
        public final WeakReference<TextView> viewRef;
        @NonNull
        public final String fallbackText;
        public SponsorTargetCallback(@NonNull TextView view, @NonNull String text) {
            viewRef = new WeakReference<>(view);
            fallbackText = text;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            TextView view = getView();
            if (view != null) {
                Resources res = view.getResources();
                Drawable logoDrawable = new BitmapDrawable(res, bitmap);
                // setCompoundDrawables needs explicit bounds. Here they match the bitmap size, and
                // the logo goes in the right-hand slot.
                logoDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                view.setCompoundDrawables(null, null, logoDrawable, null);
            }
        }
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            TextView view = getView();
            if (view != null) {
                view.setCompoundDrawables(null, null, null, null);
                view.setText(fallbackText);
            }
        }
        @Nullable
        public TextView getView() {
            return viewRef.get();
        }
    }
}
