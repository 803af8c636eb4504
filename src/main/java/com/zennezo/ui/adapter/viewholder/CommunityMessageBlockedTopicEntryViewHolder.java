/*
 * Binds a RecyclerView row that shows a group card beneath a message in a blocked topic. The card
 * holds the group's title, its member and discussion counts, a cover icon, and either a join
 * action or a joined-state icon with an overflow menu. bindView stores the group and status, then
 * either hides the card and divider or fills them through bindGroupInfo and bindGroupIcon.
 * updateActionVisibility chooses between the join action and the joined controls. Title, action
 * and overflow clicks go through onClick to the menu listener or to the join listener attached
 * with setJoinGroupListener. Icons load through the shared Picasso instance and are sized from the
 * icon view's layout params.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.Px;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.ui.view.UserAvatarDrawable;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

/**
 * Message item for blocked topic: shows the group info with a Join/Unjoin listener.
 */
public class CommunityMessageBlockedTopicEntryViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener{

    /* Models */
    @Nullable
    public Group mGroup;
    /**
     * Stored as passed to bindView, so it may be null; it is only read when the card is shown.
     */
    public GroupStatus mStatus;

    /* Loaders */
    public final Picasso mImageLoader;

    /* View Holders */
    public final ConstraintLayout mView;
    public final TextView mTitleView;
    public final TextView mDiscussionsCountView;
    public final TextView mMembersCountView;
    public final View mActionView;
    public final ImageView mIconView;
    public final View mStateIconView;
    public final View mOverflowMenuView;

    /**
     * May be null, so onClick checks it before forwarding overflow clicks.
     */
    public final EntryOverflowMenuClickListener<Message> mMenuListener;
    /**
     * Stays null until setJoinGroupListener is called; until then onClick ignores clicks on the
     * action and the title.
     */
    public EntryClickListener2<Group> mJoinGroupListener;
    public View mDividerView;
    /**
     * Only the title, action and overflow views get this holder as their click listener. The
     * layout must contain each looked-up id, or the setOnClickListener calls on a null view throw.
     * mView is the info container, so hiding it leaves itemView itself in place.
     */
    public CommunityMessageBlockedTopicEntryViewHolder(@NonNull View view,
                                                       @NonNull Picasso loader,
                                                       @Nullable EntryOverflowMenuClickListener<Message> menuListener) {
        super(view);
        mImageLoader = loader;
        mMenuListener = menuListener;
        mView = view.findViewById(R.id.group_info_container);
        mTitleView = view.findViewById(R.id.group_info_title);
        mTitleView.setOnClickListener(this);
        mDiscussionsCountView = view.findViewById(R.id.discussions_count);
        mMembersCountView = view.findViewById(R.id.members_count);
        mActionView = view.findViewById(R.id.group_action);
        mActionView.setOnClickListener(this);
        mOverflowMenuView = view.findViewById(R.id.group_info_overflow_menu);
        mOverflowMenuView.setOnClickListener(this);
        mIconView = view.findViewById(R.id.group_info_icon);
        mStateIconView = view.findViewById(R.id.group_state_icon);
        mDividerView = view.findViewById(R.id.divider);
    }

    /**
     * The displayed number is the shortened form from UIUtils.getShortNumber, but the plural form
     * is picked from the raw count. The semibold span covers the first shortNumber.length()
     * characters, which assumes the plural string begins with the number. For example, a
     * four-character short form styles characters 0 to 3.
     */
    public final CharSequence formatCount(int count, @PluralsRes int key) {
        Resources res = itemView.getResources();
        String shortNumber = UIUtils.getShortNumber(res, count);
        String formattedString = res.getQuantityString(key, count, shortNumber);
        Object fontSpan = new FontSpan(itemView.getContext(), R.font.opensans_semibold);
        SpannableString spannable = new SpannableString(formattedString);
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the span takes the font and text
        // inserted at its end does not.
        spannable.setSpan(
                fontSpan,
                0,
                shortNumber.length(),
                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The request is resized to width by height and then center-cropped. The placeholder shape
     * follows rounded (circle or rectangle), and errorDrawable is shown if loading fails.
     */
    public final void loadImageWithPicasso(@NonNull ImageView imageView,
                                      @NonNull String imageUrl, Drawable errorDrawable,
                                      @Px int width, @Px int height,
                                      boolean rounded) {
        RequestCreator rc = mImageLoader
                .load(imageUrl)
                .resize(width, height)
                .centerCrop()
                .placeholder(rounded ? R.drawable.placeholder_circle : R.drawable.placeholder_community_rect)
                .error(errorDrawable);
        // The transformation must be added to the same RequestCreator before into() starts the
        // request, or it is not applied.
        if (rounded) {
            rc.transform(PicassoRoundedImageTransformation.INSTANCE);
        }
        rc.into(imageView);
    }

    /**
     * The card shows only when isJoined is true and both group and status are non-null. mGroup and
     * mStatus are stored before that check, so later clicks see this bind's values even when the
     * card is hidden. Hiding does not clear the texts or icon from an earlier bind.
     */
    public void bindView(boolean isJoined, @NonNull Topic topic, @Nullable Group group, @Nullable GroupStatus status) {
        mGroup = group;
        mStatus = status;
        if (mGroup == null || status == null || !isJoined) {
            mView.setVisibility(View.GONE);
            mDividerView.setVisibility(View.GONE);
        } else {
            bindGroupInfo(mGroup, status);
            bindGroupIcon(mGroup, mIconView);
            mView.setVisibility(View.VISIBLE);
            mDividerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * An avatar drawable already on the view is reused; otherwise a new one is created. The group
     * title gives it its name, and the drawable is shown directly when there is no cover URL. When
     * there is a cover URL, the drawable is the error image for the rounded load. getTitle() must
     * not return null.
     */
    public final void bindGroupIcon(Group group, ImageView imageView) {
        Drawable d = imageView.getDrawable();
        Context context = imageView.getContext();
        UserAvatarDrawable avatarDrawable = d instanceof UserAvatarDrawable ?
                (UserAvatarDrawable)d : new UserAvatarDrawable(context);
        avatarDrawable.setUserName(context, group.getTitle().toString());

        String imageUrl = group.getCoverImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            setIcon(imageView, avatarDrawable);
        } else {
            loadImage(imageView, imageUrl, avatarDrawable, true);
        }
    }

    /**
     * Setting the underline bit with OR keeps the paint's other flags. No path here clears the
     * bit, so it stays on for later binds.
     */
    public final void bindGroupInfo(Group group, GroupStatus status) {
        mMembersCountView.setText(formatCount(group.getMembersCount(),
                R.plurals.community_members_count_fmt));
        mDiscussionsCountView.setText(formatCount(group.getMessagesCount(),
                R.plurals.community_discussions_count_fmt));
        mTitleView.setText(group.getTitle());

        Paint paint = mTitleView.getPaint();
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        updateActionVisibility(group, status);
    }

    /**
     * status.isJoined(group) decides here, apart from the isJoined flag given to bindView. Joined
     * shows the overflow menu and state icon and hides the action; not joined does the reverse.
     */
    public final void updateActionVisibility(Group group, GroupStatus status) {
        if (status.isJoined(group)) {
            mOverflowMenuView.setVisibility(View.VISIBLE);
            mStateIconView.setVisibility(View.VISIBLE);
            mActionView.setVisibility(View.GONE);
        } else {
            mOverflowMenuView.setVisibility(View.GONE);
            mStateIconView.setVisibility(View.GONE);
            mActionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The width and height of the layout params checked by CommunityEntryViewHolder.validate
     * become the Picasso resize target.
     */
    public final void loadImage(@NonNull ImageView imageView, @NonNull String imageUrl, Drawable errorDrawable,
                            boolean rounded) {
        ViewGroup.LayoutParams lp = CommunityEntryViewHolder.validate(imageView.getLayoutParams());
        loadImageWithPicasso(imageView, imageUrl, errorDrawable, lp.width, lp.height, rounded);
    }
    @Override
    public void onClick(View view) {
        // The overflow click passes null as the message. The action view maps to onActionClick,
        // while the title maps to onEntryClick.
        if (view == mOverflowMenuView) {
            if (mMenuListener != null) {
                mMenuListener.onShowOverflowMenu(view, null);
            }
        } else
            if (view == mActionView) {
            if (mJoinGroupListener != null) {
                // mGroup is the value from the last bindView, so it is null if the row was bound
                // without a group or never bound.
                mJoinGroupListener.onActionClick(view, mGroup);
            }
        } else if  ( view == mTitleView) {
            if ( mJoinGroupListener != null) {
                mJoinGroupListener.onEntryClick(view, mGroup);
            }
        }
    }

    public final void setIcon(@NonNull ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /**
     * Returns this so the listener can be set right after construction.
     */
    public CommunityMessageBlockedTopicEntryViewHolder setJoinGroupListener(EntryClickListener2<Group> joinGroupListener) {
        mJoinGroupListener = joinGroupListener;
        return this;
    }
}
