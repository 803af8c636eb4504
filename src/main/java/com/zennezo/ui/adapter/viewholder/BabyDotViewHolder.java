/*
 * Binds one baby-size entry to a list row as an image, a title and a subtitle. Holders are
 * recycled, so bind first undoes what an earlier bind left behind. It resets the shared-element
 * transition name and cancels any image request still pending. It then either shows the
 * placeholder drawable or starts a Picasso load into a new ImageViewTarget, kept in mImageTarget
 * so the next bind can cancel it.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.utils.ImageLoaders;
import com.qualalia.view.R;

import bindings.BabyDotItem;

import model.BabyDot;

import views.ImageViewTarget;

public class BabyDotViewHolder extends RecyclerView.ViewHolder implements BabyDotItem {
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final Picasso picasso;

    /**
     * Holds the target of the running load between binds, so a later bind can cancel that exact
     * request by reference.
     */
    @Keep
    private ImageViewTarget mImageTarget;

    /**
     * The item layout must use the platform ids icon, text1 and text2; without them these fields
     * stay null and bind throws.
     */
    public BabyDotViewHolder(View itemView) {
        super(itemView);

        this.imageView = itemView.findViewById(android.R.id.icon);
        this.titleView = itemView.findViewById(android.R.id.text1);
        this.subtitleView = itemView.findViewById(android.R.id.text2);

        this.picasso = ImageLoaders.get(itemView.getContext());
    }

    @Override
    public final void onDetached() {
        // do nothing
    }

    @Override
    public final void clearImage() {
        ViewCompat.setTransitionName(this.imageView, null);
    }

    public final void bind(@NonNull BabyDot babyDot, boolean scienceDetails) {
        // Only a science-details row gets the name the transition looks for; other rows get null,
        // so a recycled row that once carried the name stops matching.
        String transitionName = scienceDetails ?
                "babysizessciencedetailsimage" : null;
        ViewCompat.setTransitionName(this.imageView, transitionName);

        final String imageUrl = babyDot.imageUrl;
        // A recycled holder's pending request would later put the previous item's image here.
        if (mImageTarget != null) {
            this.picasso.cancelRequest(mImageTarget);
            mImageTarget = null;
        }
        // TextUtils.isEmpty treats null and "" alike, so either shows the placeholder and starts
        // no load.
        if (TextUtils.isEmpty(imageUrl)) {
            this.imageView.setImageResource(R.drawable.placeholder_community_circle_no_transparency);
        } else {
            // The same dimension is used for width and height, so centerCrop fills a square;
            // onlyScaleDown leaves smaller images at their own size instead of enlarging them.
            this.picasso.load(imageUrl)
                    .resizeDimen(R.dimen.my_pregnancy_tracker_icon_size,
                            R.dimen.my_pregnancy_tracker_icon_size)
                    .centerCrop()
                    .onlyScaleDown()
                    .error(R.drawable.placeholder_community_circle_no_transparency)
                    .placeholder(R.drawable.placeholder_community_circle_no_transparency)
                    .into(
                            mImageTarget = new ImageViewTarget(
                                    this.imageView,
                                    1.0F
                            )
                    );
        }
        this.titleView.setText(babyDot.title);
        this.subtitleView.setText(babyDot.subtitle);
    }
}
