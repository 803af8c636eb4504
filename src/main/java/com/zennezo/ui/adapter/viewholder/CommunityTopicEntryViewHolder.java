/*
 * Binds a community Topic into a list row with the author avatar, title, author subtitle, a styled
 * comment count, the last-post time and an archived label. bindView stores the pinned flag first,
 * hands the item to the superclass binding, and then fills the count, date and archived views
 * itself. The onBind overrides supply the icon, title, description and subtitle hooks that the
 * superclass declares. getGuids and getContentType read the superclass's debug entry so that the
 * debug-info decorator can label the row.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.ui.decoration.CommunityGroupEntryDebugInfoDecorator;
import com.zennezo.ui.view.UserAvatarDrawable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.community.UserRoleUtil;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public class CommunityTopicEntryViewHolder extends CommunityEntryViewHolder<Topic> implements CommunityGroupEntryDebugInfoDecorator.CommunityDebugHolder {

    /**
     * The count, date and archived views may be absent from a given layout, so their bind methods
     * check for null before using them.
     */
    public final TextView countView;
    public final TextView dateView;
    public final View pinContainer;
    public final View archivedLabel;
    /**
     * Set at the start of each bindView, before the superclass binding runs, so isPinned already
     * reflects the current item while that binding happens.
     */
    public boolean pinned;

    public CommunityTopicEntryViewHolder(@NonNull View itemView,
                                         @NonNull Picasso picasso,
                                         @Nullable EntryClickListener<Topic> entryClickListener,
                                         @Nullable EntryOverflowMenuClickListener<Topic> entryOverflowMenuClickListener) {
        // Convenience form that leaves the overflow button untinted.
        this(itemView, picasso, entryClickListener, entryOverflowMenuClickListener, false);
    }

    public CommunityTopicEntryViewHolder(@NonNull View itemView,
                                            @NonNull Picasso picasso,
                                            @Nullable EntryClickListener<Topic> entryClickListener,
                                            @Nullable EntryOverflowMenuClickListener<Topic> entryOverflowMenuClickListener,
                                            boolean tintOverflowMenuView) {
        super(itemView, itemView, picasso, entryClickListener, entryOverflowMenuClickListener);
        this.countView = (TextView) itemView.findViewById(R.id.count);
        this.dateView = (TextView) itemView.findViewById(R.id.date);
        this.pinContainer = itemView.findViewById(android.R.id.icon);
        this.archivedLabel = itemView.findViewById(R.id.archived_label);
        // Tinting uses the theme's colorControlNormal and is skipped when the overflow view is
        // missing or is not an ImageView.
        if (tintOverflowMenuView) {
            // Tint overflow button
            View overflowMenuView = itemView.findViewById(R.id.overflow_menu);
            if (overflowMenuView instanceof ImageView) {
                UIUtils.setTintColorAttr(itemView.getContext(),
                        R.attr.colorControlNormal,
                        new ImageView[]{(ImageView) overflowMenuView}
                );
            }
        }
    }

    public void onBindCount(TextView view, @NonNull Topic entry) {
        if (view != null) {
            Resources res = itemView.getResources();
            int count = entry.getPostsCount();
            String shortNumber = UIUtils.getShortNumber(res, count);
            // The plural form is chosen from the raw count, while the shortened string is what
            // appears in the text.
            String text = res.getQuantityString(R.plurals.community_comments_count_fmt, count, shortNumber);
            // Highlight the count at the start of the text
            FontSpan span = new FontSpan(itemView.getContext(), R.font.opensans_semibold);
            SpannableString string = new SpannableString(text);
            // The bold span covers only the first shortNumber.length() characters, so it lines up
            // only when the plural format puts the number first.
            string.setSpan(span, 0, shortNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(string);
        }
    }

    public void onBindIsArchived(View view, @NonNull Topic entry) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a non-archived row takes no space for the label.
            view.setVisibility(entry.isArchived() ? View.VISIBLE : View.GONE);
        }
    }

    public void onBindDate(TextView view, @NonNull Topic entry) {
        if (view != null) {
            // Archived topics show no last-post time, and the archived label takes that place in
            // the row.
            if (entry.isArchived()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(CommunityEntryViewHolder.formatRelativeTime(view.getResources(), entry.getLastPostDate()));
            }
        }
    }

    @Override
    public void bindView(@NonNull Topic item) {
        // Recorded before the superclass binding so that code reached from super.bindView sees
        // this item's pinned state and not the previous one.
        pinned = item.isPinned();
        super.bindView(item);
        onBindCount(countView, item);
        onBindDate(dateView, item);
        onBindIsArchived(archivedLabel, item);
    }

    @Override
    public void onBindIcon(ImageView view, @NonNull Topic entry) {
        if (view != null) {
            Context context = view.getContext();
            // Author avatar
            Drawable currentDrawable = view.getDrawable();
            UserAvatarDrawable drawable;
            // A recycled row reuses its existing avatar drawable and only updates the name, which
            // avoids a new allocation on every bind.
            if (currentDrawable instanceof UserAvatarDrawable) {
                drawable = (UserAvatarDrawable) currentDrawable;
            } else {
                drawable = new UserAvatarDrawable(context);
            }
            // The author is used without a null check here, unlike in onBindSubtitle.
            Author author = entry.getAuthor();
            drawable.setUserName(context, author.getName());
            String avatarUrl = author.getAvatarUrl();
            // With no avatar URL, the name-based drawable is shown directly. Otherwise it is
            // passed to loadImage together with the URL.
            if (TextUtils.isEmpty(avatarUrl)) {
                setIcon(view, drawable);
            } else {
                loadImage(view, avatarUrl, drawable, true);
            }
        }
    }

    @Override
    public void onBindTitle(@NonNull TextView view, @NonNull Topic entry) {
        view.setText(entry.getTitle());
    }

    @Override
    public void onBindDescription(TextView view, @NonNull Topic entry) {
        // Do nothing.
    }

    @Override
    public void onBindSubtitle(TextView view, @NonNull Topic entry) {
        Author author = entry.getAuthor();
        // A missing view or author leaves the subtitle as it was.
        if (view != null && author != null) {
            SpannableString authorName = new SpannableString(author.getName());
            authorName.setSpan(new FontSpan(itemView.getContext(), R.font.opensans_semibold),
                    0, authorName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // expandTemplate puts the styled name into the template's placeholder and keeps its
            // font span.
            CharSequence text = TextUtils.expandTemplate(
                    view.getResources().getText(R.string.search_discussions_author_template),
                    authorName);
            view.setText(text);
            // Runs after setText so that the badge is added to the finished subtitle.
            UserRoleUtil.appendLeadersBadge(view, author);
        }
    }

    @Override
    public String getGuids() {
        Topic debugEntry = getDebugEntry();
        // Returns the two ids in the form "groupGuid/topicGuid".
        return debugEntry.getGroupGuid() + "/" + debugEntry.getGuid();
    }

    @Override
    public GroupType getContentType() {
        return getDebugEntry().getContentType();
    }

    public View getPinContainer() {
        return pinContainer;
    }

    public boolean isPinned() {
        return pinned;
    }
}
