/*
 * Binds a topic row in a recent-activity list, adding a group title line with a divider and a
 * bookmark icon to what the parent topic holder shows. The bookmark state is passed to the
 * two-argument bindView and stored first, because bindBookmarkIcon reads it from the field rather
 * than from a parameter. A null state disables the icon.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public final class CommunityRecentActivityTopicEntryViewHolder extends CommunityTopicEntryViewHolder {
    public final @NonNull TextView groupTitleView;
    public final @NonNull View divider;
    public final @NonNull ImageView overflowMenuView4;
    /**
     * Three states: true for bookmarked, false for not bookmarked, and null when bookmarking is
     * disabled for the list.
     */
    public Boolean bookmarked;

    public CommunityRecentActivityTopicEntryViewHolder(@NonNull View itemView,
                                                       Picasso picasso,
                                                       EntryClickListener<Topic> listener,
                                                       EntryOverflowMenuClickListener<Topic> menuListener) {
        super(itemView,
                picasso,
                listener,
                menuListener,
                false
        );
        this.groupTitleView = (TextView) itemView.findViewById(R.id.group_title);
        this.divider = itemView.findViewById(R.id.divider);
        this.overflowMenuView4 = (ImageView) itemView.findViewById(R.id.overflow_menu);
    }

    @Override
    public void bindView(Topic t) {
        // Throws so that every bind supplies the bookmark state.
        throw new UnsupportedOperationException("Use #bindView(Topic, Boolean) instead");
    }

    /**
     * Bind view with {@link Topic}.
     *
     * @param t the topic
     * @param bookmarked whether this topic is bookmarked,
     *                  {@code null} if bookmark icon shouldn't be display - it's disabled
     */
    public void bindView(@NonNull Topic t, @Nullable Boolean bookmarked) {
        // Assigned before the superclass bind and the icon bind, since bindBookmarkIcon reads this
        // field.
        this.bookmarked = bookmarked;
        super.bindView(t);
        bindGroupTitle(this.groupTitleView, t);
        bindBookmarkIcon(this.overflowMenuView4);
    }

    public final void bindGroupTitle(TextView textView, Topic topic) {
        String groupTitle = topic.getGroupTitle();
        // Null and empty titles both hide the line, and the divider is always shown or hidden
        // together with the title.
        if (!TextUtils.isEmpty(groupTitle)) {
            SpannableString str = new SpannableString(groupTitle);
            // The semibold span covers the whole group name and is kept by expandTemplate, so only
            // the name is bold inside the template text.
            str.setSpan(new FontSpan(itemView.getContext(), R.font.opensans_semibold),
                    0,
                    str.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(TextUtils.expandTemplate(
                            textView.getResources().getText(R.string.community_my_bookmarks_group_template),
                            str));
            textView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    public final void bindBookmarkIcon(@NonNull ImageView bookmarkIcon) {
        // With null, the icon is only disabled and keeps whatever drawable it already had. With a
        // value, it is re-enabled, because a recycled view may have been disabled by an earlier
        // bind.
        if (this.bookmarked != null) {
            @DrawableRes
            final int bookmarkIconRes;
            @AttrRes final int iconAttrRes;
            bookmarkIcon.setEnabled(true);
            // Bookmarked uses the filled icon tinted with colorAccent; not bookmarked uses the
            // outline icon tinted with colorControlNormal.
            if (this.bookmarked) {
                bookmarkIconRes = R.drawable.ic_turned_in_black_24dp;
                iconAttrRes = R.attr.colorAccent;
            } else {
                bookmarkIconRes = R.drawable.ic_turned_in_not_black_24dp;
                iconAttrRes = R.attr.colorControlNormal;
            }
            bookmarkIcon.setImageDrawable(
                    UIUtils.setTintColorAttr(
                            bookmarkIcon.getContext(),
                            iconAttrRes,
                            bookmarkIconRes
                    ));
        } else {
            bookmarkIcon.setEnabled(false);
        }
    }
}
