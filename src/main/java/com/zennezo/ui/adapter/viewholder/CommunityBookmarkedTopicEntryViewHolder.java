/*
 * A topic row for the bookmarks list that reuses the base topic binding and adds the group title
 * and a bookmark-aware overflow menu. The caller supplies the bookmark state through the
 * two-argument bindView, which stores it before running the inherited binding. It then shows or
 * hides the group title and tints the overflow icon from that state. The one-argument bindView
 * throws, so every bind has to go through the two-argument form.
 */
package com.zennezo.ui.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class CommunityBookmarkedTopicEntryViewHolder extends CommunityTopicEntryViewHolder {

    public final TextView groupTitleView;
    public final ImageView overflowMenuImageView;
    /**
     * Three states: null means the state is unknown and the overflow menu is disabled, while true
     * or false picks its tint.
     */
    @Nullable
    public Boolean bookmarked;

    public CommunityBookmarkedTopicEntryViewHolder(@NonNull View itemView,
                                                   Picasso imageLoader,
                                                   EntryClickListener<Topic> entryListener,
                                                   EntryOverflowMenuClickListener<Topic> menuListener) {
        super(itemView, imageLoader, entryListener, menuListener, false);
        groupTitleView = itemView.findViewById(R.id.group_title);
        overflowMenuImageView = itemView.findViewById(R.id.overflow_menu);
    }

    public final void bindGroupTitle(TextView groupTitleView, Topic topic) {
        String title = topic.getGroupTitle();
        if (!TextUtils.isEmpty(title)) {
            groupTitleView.setText(title);
            groupTitleView.setVisibility(View.VISIBLE);
        } else {
            groupTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * The drawable is mutated before tinting so the tint stays on this view. Without it, other
     * views sharing the same drawable resource could show the same colour.
     */
    public final void tintOverflowMenu(@NonNull ImageView v) {
        if (bookmarked != null) {
            v.setEnabled(true);
            @ColorRes
            int i = bookmarked ? R.color.secondary2_5 : R.color.neutral9_5;
            Drawable drawable = v.getDrawable().mutate();
            drawable.setTint(UIUtils.getColor(v.getContext(), i));
        } else {
            v.setEnabled(false);
        }
    }

    /**
     * Blocked so no caller can bind without a bookmark state. The two-argument overload calls the
     * parent's version through super, not this override.
     */
    @Override
    public void bindView(Topic topic) {
        throw new UnsupportedOperationException("Use #bindView(Topic, Boolean) instead");
    }

    /**
     * The state is stored first so it is set before the inherited binding and the tint step read
     * it. The tint runs last, after the overflow view has been found and bound.
     */
    public void bindView(@NonNull Topic topic, @Nullable Boolean isBookmarked) {
        bookmarked = isBookmarked;
        super.bindView(topic);
        bindGroupTitle(groupTitleView, topic);
        tintOverflowMenu(overflowMenuImageView);
    }
}
