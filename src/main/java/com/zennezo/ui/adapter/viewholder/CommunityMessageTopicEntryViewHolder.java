/*
 * Binds a community message row that also carries its topic. The row shows the topic title, an
 * optional group title line and a disclaimer line. When both a group and the user's group status
 * are known, it also shows a group info block with member and discussion counts, an avatar icon,
 * and join or menu controls. Callers configure the disclaimer and group-title flags through the
 * setters, then call the seven-argument bindView, which stores topic, group and status, delegates
 * to the superclass and then fills each section. Clicks on the group controls are handled here,
 * and all other clicks fall through to the superclass handler.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.ui.adapter.OnArchiveHeaderClickListener;
import com.zennezo.ui.adapter.OnImageClickListener;
import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.ui.view.UserAvatarDrawable;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.linkpreview.Preview;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public class CommunityMessageTopicEntryViewHolder extends CommunityMessageEntryViewHolder {
    public final @NonNull TextView title;
    public final @NonNull TextView groupTitleView;
    public final @NonNull TextView disclaimerView;
    public final @NonNull ConstraintLayout groupInfoContainer;
    public final @NonNull TextView groupInfoTitle;
    public final @NonNull TextView discussionsCountView;
    public final @NonNull TextView membersCountView;
    public final @NonNull View groupActionView;
    public final @NonNull View overflowMenuView2;
    public final @NonNull ImageView groupInfoIcon;
    public final @NonNull View groupStateIcon;
    /**
     * Receives both the join action (onActionClick) and taps on the group name (onEntryClick),
     * each with the current group, which may be null.
     */
    public EntryClickListener2<Group> joinGroupListener;
    /**
     * These flags and the disclaimer text are read only at bind time, so they must be set before
     * bindView for the row to reflect them.
     */
    public boolean commerceTagsDisclaimerEnabled;
    /**
     * Shown in the disclaimer line when either disclaimer flag is on; the holder never builds this
     * text itself.
     */
    public CharSequence contentDisclaimer;
    public boolean contentDisclaimerEnabled;
    public boolean groupTitleEnabled;
    /**
     * Resolved once from the theme in the constructor and reused for the group title colour span
     * on every bind.
     */
    public final @ColorInt int tertiaryTextColor;
    /**
     * Kept from the last bindView so onCreateCounterText can read the post count; null before the
     * first bind.
     */
    public Topic topic;
    public @Nullable Group group;
    /**
     * Nullable like group; the group info block is filled only when both are non-null.
     */
    public GroupStatus groupStatus;
    public final OnArchiveHeaderClickListener archiveHeaderListener;

    public CommunityMessageTopicEntryViewHolder(@NonNull View itemView,
                                                @NonNull Picasso picasso,
                                                @Nullable EntryClickListener<Message> listener,
                                                @Nullable EntryOverflowMenuClickListener<Message> menuListener,
                                                @NonNull ClickableSpanCallback spanCallback,
                                                @Nullable OnImageClickListener imageListener,
                                                @Nullable OnArchiveHeaderClickListener archiveHeaderListener,
                                                @NonNull EntryClickListener2<Preview> linkClickListener,
                                                @NonNull OnRemoveLinkPreviewListener removeLinkPreviewListener) {
        super(itemView, picasso, listener, menuListener,
                spanCallback, imageListener, linkClickListener, removeLinkPreviewListener);
        this.title = (TextView) itemView.findViewById(com.comscore.R.id.title);
        this.archiveHeaderListener = archiveHeaderListener;
        this.groupTitleView = (TextView) itemView.findViewById(R.id.group_title);
        Context context = itemView.getContext();
        this.tertiaryTextColor = UIUtils.getThemedAttributeColor(context, android.R.attr.textColorTertiary);
        // This holder is the click listener for the group title, group info title, join action and
        // group overflow menu, and onClick tells them apart by identity.
        this.groupTitleView.setOnClickListener(this);
        this.disclaimerView = (TextView) itemView.findViewById(R.id.community_discussion_disclamer);
        // The divider drawable is placed at the bottom edge and stretched across the width, so the
        // separator line is part of the view's background; the group info container gets the same
        // treatment below.
        this.disclaimerView.setBackground(new ContainerDrawable(
                UIUtils.getDrawable(context, R.drawable.divider_horizontal2),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL
        ));
        this.groupInfoContainer = (ConstraintLayout) itemView.findViewById(R.id.group_info_container);
        this.groupInfoContainer.setBackground(new ContainerDrawable(
                UIUtils.getDrawable(context, R.drawable.divider_horizontal2),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL
        ));
        this.groupInfoTitle = (TextView) itemView.findViewById(R.id.group_info_title);
        this.groupInfoTitle.setOnClickListener(this);
        this.discussionsCountView = (TextView) itemView.findViewById(R.id.discussions_count);
        this.membersCountView = (TextView) itemView.findViewById(R.id.members_count);
        this.groupActionView = itemView.findViewById(R.id.group_action);
        this.groupActionView.setOnClickListener(this);
        this.overflowMenuView2 = itemView.findViewById(R.id.group_info_overflow_menu);
        this.overflowMenuView2.setOnClickListener(this);
        this.groupInfoIcon = (ImageView) itemView.findViewById(R.id.group_info_icon);
        this.groupStateIcon = itemView.findViewById(R.id.group_state_icon);
    }

    /**
     * Setters return this for chaining, except setGroupTitleEnabled, which returns nothing.
     */
    public CommunityMessageTopicEntryViewHolder setCommerceTagsDisclaimerEnabled(
            boolean commerceTagsDisclaimerEnabled) {
        this.commerceTagsDisclaimerEnabled = commerceTagsDisclaimerEnabled;
        return this;
    }

    public CommunityMessageTopicEntryViewHolder setContentDisclaimer(
            CharSequence contentDisclaimer) {
        this.contentDisclaimer = contentDisclaimer;
        return this;
    }

    public CommunityMessageTopicEntryViewHolder setContentDisclaimerEnabled(
            boolean contentDisclaimerEnabled) {
        this.contentDisclaimerEnabled = contentDisclaimerEnabled;
        return this;
    }

    public void setGroupTitleEnabled(boolean groupTitleEnabled) {
        this.groupTitleEnabled = groupTitleEnabled;
    }

    /**
     * Takes a raw EntryClickListener2 and stores it in the Group-typed field, so the listener
     * supplied must accept Group values.
     */
    public CommunityMessageTopicEntryViewHolder setJoinGroupListener(
            EntryClickListener2 joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
        return this;
    }

    @Override
    public void onBindCounter(@Nullable TextView countView, @NonNull Message entry) {
        // The superclass sets the counter first; this override only adds or clears the trailing
        // lock icon.
        super.onBindCounter(countView, entry);
        if (countView != null) {
            final Drawable lockedDrawable;
            if (isLocked()) {
                lockedDrawable = UIUtils.getDrawable(countView.getContext(), R.drawable.ic_community_locked);
                // setCompoundDrawablesRelative draws nothing for a drawable with empty bounds, so
                // the bounds are set to the intrinsic size here.
                lockedDrawable.setBounds(0, 0, lockedDrawable.getIntrinsicWidth(), lockedDrawable.getIntrinsicHeight());
            } else {
                // Clearing with null keeps a recycled row from showing the lock icon left over
                // from an earlier locked topic.
                lockedDrawable = null;
            }
            countView.setCompoundDrawablesRelative(null, null, lockedDrawable, null);
        }
    }

    @Nullable
    @Override
    public CharSequence onCreateCounterText(@NonNull Context context, @NonNull Message entry) {
        // A missing topic counts as zero comments. With 3 posts this returns the plural form for
        // quantity 3 with 3 substituted; with 0 it returns null.
        int commentsCount = (topic != null) ? topic.getPostsCount() : 0;
        if (commentsCount > 0) {
            return context.getResources().getQuantityString(
                    R.plurals.community_comments_count_fmt,
                    commentsCount,
                    commentsCount
            );
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch matches the clicked view by reference; views not wired in the constructor
        // reach super.onClick.
        if (v == groupTitleView) {
            if (archiveHeaderListener != null) {
                archiveHeaderListener.onGeneralPregnancyClick(v);
            }
        } else if (v == overflowMenuView2) {
            if (mMenuListener != null) {
                // Passes null as the entry, so the menu listener must handle a call that carries
                // no message.
                mMenuListener.onShowOverflowMenu(v, null);
            }
        } else if (v == groupActionView) {
            if (joinGroupListener != null) {
                joinGroupListener.onActionClick(v, group);
            }
        } else if (v == groupInfoTitle) {
            if (joinGroupListener != null) {
                joinGroupListener.onEntryClick(v, group);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void bindView(Message entry) {
        // Both inherited bindView variants throw, so every bind has to go through the overload
        // that supplies group and status.
        throw new UnsupportedOperationException("Use #bindView(Topic, Message, boolean, boolean, boolean, Group, GroupStatus) instead.");
    }

    @Override
    public void bindView(@NonNull Topic topic, @NonNull Message message,  boolean isHistory, boolean autoLoad, boolean isSubscribed) {
        throw new UnsupportedOperationException("Use #bindView(Topic, Message, boolean, boolean, boolean, Group, GroupStatus) instead.");
    }

    public void bindView(
            @NonNull Topic topic,
            @NonNull Message message,
            boolean isHistory,
            boolean isLatestMessageHeader,
            boolean isSubscribed,
            @Nullable Group group,
            @Nullable GroupStatus groupStatus) {
        // The fields are assigned before super.bindView. If the superclass calls overridden hooks
        // that read them during its bind, such as onCreateCounterText, those hooks see this row's
        // topic rather than the previous one's.
        this.topic = topic;
        this.group = group;
        this.groupStatus = groupStatus;
        super.bindView(topic, message, isHistory, isLatestMessageHeader, isSubscribed);
        bindTitle(title, topic);
        bindGroupTitle(groupTitleView, topic);
        // Passes the current flag fields; the text shown comes from the contentDisclaimer field.
        bindDisclaimer(
                disclaimerView,
                commerceTagsDisclaimerEnabled,
                contentDisclaimerEnabled
        );
        // If either value is missing, the whole group info block is hidden; with both present, the
        // counts, title, actions and icon are refreshed.
        if (this.group != null && this.groupStatus != null) {
            bindGroupInfo(this.group, this.groupStatus);
            bindGroupIcon(this.group, this.groupInfoIcon);
        } else {
            this.groupInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a plural string with a shortened count and sets a semibold font on its first
     * countStr.length() characters. The plural form is chosen from the raw count, while the
     * shortened text is what gets substituted. The span lands on the number only when the format
     * string begins with it; for example, if countStr has 4 characters, characters 0 to 3 of the
     * result get the font.
     */
    public final CharSequence formatCount(int count, @PluralsRes int fmtRes) {
        Resources res = itemView.getResources();
        String countStr = UIUtils.getShortNumber(res, count);
        String str = res.getQuantityString(fmtRes, count, countStr);
        SpannableString spanStr = new SpannableString(str);
        Context context = itemView.getContext();
        spanStr.setSpan(
                new FontSpan(context, R.font.opensans_semibold),
                0,
                countStr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    public final void bindTitle(@NonNull TextView view, @NonNull Topic topic) {
        view.setText(topic.getTitle());
    }

    public final void bindGroupTitle(@NonNull TextView view, @NonNull Topic topic) {
        // The line is shown only when the flag is on and the topic has a non-empty group title;
        // otherwise the view is hidden.
        if (groupTitleEnabled && !TextUtils.isEmpty(topic.getGroupTitle())) {
            String groupTitle = topic.getGroupTitle();
            SpannableString str = new SpannableString(groupTitle);
            // The font and colour spans both cover the whole group name with INCLUSIVE_EXCLUSIVE,
            // so they style just the name, not the surrounding template text.
            str.setSpan(
                    new FontSpan(
                            itemView.getContext(),
                            R.font.montserrat_semibold),
                    0,
                    str.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(
                    new ForegroundColorSpan(tertiaryTextColor),
                    0,
                    str.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
            // expandTemplate keeps the spans of the substituted value, so in the final text only
            // the group name carries the semibold tertiary styling.
            view.setText(TextUtils.expandTemplate(
                    view.getResources().getText(
                            R.string.community_discussion_group_title_template
                    ),
                    str
            ));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public final void bindGroupInfo(Group group, GroupStatus groupStatus) {
        // Both counts go through formatCount, so their numbers share the shortened, semibold
        // formatting.
        membersCountView.setText(formatCount(group.getMembersCount(), R.plurals.community_members_count_fmt));
        discussionsCountView.setText(formatCount(group.getMessagesCount(), R.plurals.community_discussions_count_fmt));
        groupInfoTitle.setText(group.getTitle());
        Paint paint = groupInfoTitle.getPaint();
        // OR-ing in the flag keeps the paint's existing flags and adds underline; it is applied on
        // every bind and never removed here.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        updateGroupActions(group,  groupStatus);
    }

    /**
     * Reuses a UserAvatarDrawable already on the view, so rebinding a recycled row updates one
     * drawable instead of allocating another.
     */
    public final void bindGroupIcon(@NonNull Group group,
                                    @NonNull ImageView iconView) {
        Context context = iconView.getContext();
        Drawable oldDrawable = iconView.getDrawable();
        UserAvatarDrawable drawable;
        if (oldDrawable instanceof UserAvatarDrawable) {
            drawable = (UserAvatarDrawable) oldDrawable;
        } else {
            drawable = new UserAvatarDrawable(context);
        }
        // The group title must be non-null here, since toString is called on it directly.
        drawable.setUserName(context, group.getTitle().toString());
        String coverImageUrl = group.getCoverImageUrl();
        // Without a cover URL, the name-based drawable is set directly; otherwise it is passed to
        // loadImage together with the URL.
        if (TextUtils.isEmpty(coverImageUrl)) {
            setIcon(iconView, drawable);
        } else {
            loadImage(iconView, coverImageUrl, drawable, true);
        }
    }

    /**
     * Does nothing for a null view. Either flag shows the same contentDisclaimer text, so the
     * flags decide only visibility.
     */
    public final void bindDisclaimer(@Nullable TextView postDisclaimerView,
                                     boolean commerceTagsDisclaimerEnabled,
                                     boolean contentDisclaimerEnabled) {
        if (postDisclaimerView != null) {
            if (commerceTagsDisclaimerEnabled || contentDisclaimerEnabled) {
                postDisclaimerView.setText(contentDisclaimer);
                // LinkMovementMethod is what lets clickable spans inside the disclaimer respond to
                // taps.
                postDisclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
                postDisclaimerView.setVisibility(View.VISIBLE);
            } else {
                postDisclaimerView.setVisibility(View.GONE);
            }
        }
    }

    public final void updateGroupActions(Group group, GroupStatus groupStatus) {
        // A joined group shows the overflow menu and joined-state icon and hides the join action;
        // any other status shows only the join action.
        if (groupStatus.isJoined(group)) {
            this.overflowMenuView2.setVisibility(View.VISIBLE);
            this.groupStateIcon.setVisibility(View.VISIBLE);
            this.groupActionView.setVisibility(View.GONE);
        } else {
            this.overflowMenuView2.setVisibility(View.GONE);
            this.groupStateIcon.setVisibility(View.GONE);
            this.groupActionView.setVisibility(View.VISIBLE);
        }

    }
}
