/*
 * Shows a fixed signature image, loaded from a remote URL, in a view holder whose whole item view
 * is an ImageView. bind sizes the request to the view's layout params as returned by
 * CommunityEntryViewHolder.validate and scales the image to fit inside them.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.UIUtils;

public class ArticleHaidiSignatureViewHolder extends RecyclerView.ViewHolder {
    public final ImageView signatureView;

    public ArticleHaidiSignatureViewHolder(View itemView) {
        super(itemView);
        // The cast needs the item layout's root to be an ImageView; any other root makes
        // construction throw ClassCastException.
        this.signatureView = (ImageView) itemView;
    }

    public void bind() {
        ViewGroup.LayoutParams params =
            CommunityEntryViewHolder
                    .validate(signatureView.getLayoutParams());

        UIUtils.getImageLoader(signatureView.getContext())
                .load("https://images.example/signature.gif")
                .resize(params.width, params.height)
                .centerInside()
                .into(signatureView);
    }
}
