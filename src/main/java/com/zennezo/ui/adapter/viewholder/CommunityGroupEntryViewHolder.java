/*
 * A group row showing title, cover image, and member and post counts. The base bindView fills the
 * title and icon through the hooks, then this bindView sets both count views. Each count is a
 * localized plural whose leading number is set in a semibold font. The whole row is the click
 * target, and the overflow menu goes to the menu listener.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.ui.decoration.CommunityGroupEntryDebugInfoDecorator;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public class CommunityGroupEntryViewHolder extends CommunityEntryViewHolder<Group>
                                           implements CommunityGroupEntryDebugInfoDecorator.CommunityDebugHolder {

    public final TextView membersCountView;
    public final TextView postsCountView;

    public CommunityGroupEntryViewHolder(@NonNull View itemView,
                                         @NonNull Picasso imageLoader,
                                         @Nullable EntryClickListener<Group> listener,
                                         @Nullable EntryOverflowMenuClickListener<Group> menuListener) {
        super(itemView, itemView, imageLoader, listener, menuListener);
        membersCountView = itemView.findViewById(R.id.members_count);
        postsCountView = itemView.findViewById(R.id.posts_count);
    }

    /**
     * The quantity is chosen by the exact value, while the displayed number is the short form from
     * UIUtils. The font span covers the first shortNumber.length() characters, so a two-character
     * short number styles characters 0 and 1. The number must therefore begin the plural string
     * for the span to land on it.
     */
    public final CharSequence formatCount(final int value, @PluralsRes int resId) {
        final Resources resources = itemView.getResources();
        final String shortNumber = UIUtils.getShortNumber(resources, value);
        final String text = resources.getQuantityString(resId, value, shortNumber);
        final FontSpan fontMedium = new FontSpan(itemView.getContext(), R.font.opensans_semibold);
        final CharSequence result;

        SpannableString cs = new SpannableString(text);
        // INCLUSIVE_EXCLUSIVE lets text inserted at the start take the semibold font, while text
        // after the number does not.
        cs.setSpan(fontMedium, 0, shortNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        result = cs;

        return result;
    }

    /**
     * The count views are read without null checks, so every layout used with this holder needs
     * members_count and posts_count.
     */
    @Override
    public void bindView(Group entry) {
        super.bindView(entry);
        membersCountView.setText(formatCount(entry.getMembersCount(), R.plurals.community_members_count_fmt));
        postsCountView.setText(formatCount(entry.getMessagesCount(), R.plurals.community_posts_count_fmt));
    }

    @Override
    public void onBindTitle(@NonNull TextView titleView, @NonNull Group entry) {
        titleView.setText(entry.getTitle());
    }

    @Override
    public void onBindSubtitle(TextView subtitleView, @NonNull Group entry) {

    }

    @Override
    public void onBindDescription(TextView descriptionView, @NonNull Group entry) {

    }

    /**
     * The fallback avatar from resources is loaded unrounded, but a downloaded cover is rounded,
     * with the avatar as its error image.
     */
    @Override
    public void onBindIcon(ImageView iconView, Group entry) {
        String url = entry.getCoverImageUrl();
        if (TextUtils.isEmpty(url)) {
            loadResIcon(iconView, R.drawable.group_avatar_48dp, false);
        } else {
            loadImage(iconView, url, R.drawable.group_avatar_48dp, true);
        }
    }

    @Override
    public GroupType getContentType() {
        return getDebugEntry().getContentType();
    }

    @Override
    public String getGuids() {
        return getDebugEntry().getGuid();
    }
}
