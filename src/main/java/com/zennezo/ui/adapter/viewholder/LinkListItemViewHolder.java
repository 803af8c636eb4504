/*
 * List row for a WidgetLinkItem showing an icon, a title and an optional description. bind stores
 * the item and fills the three views; a row click passes that item to the optional
 * EntryClickListener. The icon is loaded through the app image loader as a square, rounded,
 * center-cropped image, or shown as a placeholder when there is no URL.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class LinkListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView iconView;
    public final TextView titleView;
    public final TextView descriptionView;

    @Nullable
    public final EntryClickListener<WidgetLinkItem> clickListener;

    /**
     * Holds the item from the last bind so onClick can report it; before any bind a click reports
     * null.
     */
    public WidgetLinkItem item;

    public LinkListItemViewHolder(@NonNull View itemView, @Nullable EntryClickListener<WidgetLinkItem> clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        iconView = itemView.findViewById(android.R.id.icon);
        titleView = itemView.findViewById(android.R.id.text1);
        descriptionView = itemView.findViewById(android.R.id.text2);
    }

    public void bind(WidgetLinkItem item) {
        this.item = item;
        loadIcon(item.getImageUrl());
        bindTitle(item);
        bindDescription(item);
    }

    public final void bindTitle(WidgetLinkItem item) {
        titleView.setText(item.getTitle());
    }

    public final void bindDescription(WidgetLinkItem item) {
        String description = item.getDescription();
        // A null or empty description hides the view with GONE so the row collapses, and any
        // earlier text is not cleared.
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }

    public final void loadIcon(String iconUrl) {
       // Without a URL the placeholder is set directly and no load is started.
       if (TextUtils.isEmpty(iconUrl)) {
           iconView.setImageResource(R.drawable.placeholder_circle);
       } else {
           // The image is resized to the square icon dimension before center cropping and
           // rounding, and the placeholder shows while loading and if loading fails.
           UIUtils.getImageLoader(itemView.getContext())
                   .load(iconUrl)
                   .resizeDimen(R.dimen.icon_tools_category_size, R.dimen.icon_tools_category_size)
                   .transform(PicassoRoundedImageTransformation.INSTANCE)
                   .placeholder(R.drawable.placeholder_circle)
                   .error(R.drawable.placeholder_circle)
                   .centerCrop()
                   .into(iconView);
       }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The whole row is the click target, and the listener receives the row view together
            // with the bound item.
            clickListener.onEntryClick(v, item);
        }
    }
}
