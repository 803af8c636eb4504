/*
 * A category row that binds only a title and a cover image. The whole row is both the item view
 * and the click target, and no overflow-menu listener is passed. Clicks therefore go only to the
 * entry listener, and subtitle and description stay untouched.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Category;
import com.zennezo.ui.adapter.EntryClickListener;
import com.qualalia.view.R;

public class CommunityCategoryEntryViewHolder extends CommunityEntryViewHolder<Category> {

    public CommunityCategoryEntryViewHolder(@NonNull View itemView,
                                            @NonNull Picasso imageLoader,
                                            @Nullable EntryClickListener<Category> listener) {
        // The menu listener is null, so a click on an overflow_menu view in the layout is ignored
        // by the base onClick.
        super(itemView, itemView, imageLoader, listener, null);
    }

    @Override
    public void onBindIcon(ImageView iconView, Category entry) {
        // An empty or null URL loads the category placeholder from resources without a network
        // request. Otherwise the same placeholder is the error image if the download fails. The
        // image is never rounded.
        String url = entry.getCoverImageUrl();
        if (TextUtils.isEmpty(url)) {
            loadResIcon(iconView, R.drawable.placeholder_category, false);
        } else {
            loadImage(iconView, url, R.drawable.placeholder_category, false);
        }
    }

    @Override
    public void onBindTitle(@NonNull TextView titleView, @NonNull Category entry) {
        titleView.setText(entry.getTitle());
    }

    @Override
    public void onBindSubtitle(TextView subtitleView, @NonNull Category entry) {

    }

    @Override
    public void onBindDescription(TextView descriptionView, @NonNull Category entry) {

    }
}
