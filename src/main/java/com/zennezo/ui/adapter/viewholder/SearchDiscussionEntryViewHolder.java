/*
 * Concrete discussion search row. It shows the title, an optional description, the group title in
 * the tertiary color inside a template, and an archived label set for each entry. The count, date
 * and icon hooks are left empty. bindView lets the base bind finish before it sets the archived
 * label.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Discussion;
import com.zennezo.ui.adapter.EntryClickListener;
import com.qualalia.view.R;

/**
 * A view holder which renders a {@link Discussion} search entry.
 */

public class SearchDiscussionEntryViewHolder extends SearchDiscussionEntryBaseViewHolder {
    public final View archivedLabel;

    public SearchDiscussionEntryViewHolder(View itemView, Picasso picasso, EntryClickListener<Discussion> listener) {
        super(itemView, picasso, listener);
        // The layout must contain archived_label, because bindView sets its visibility without a
        // null check.
        archivedLabel = itemView.findViewById(R.id.archived_label);
    }

    @Override
    public void bindView(Discussion content) {
        super.bindView(content);
        // Set on every bind so that a recycled row does not keep the previous discussion's
        // archived state.
        archivedLabel.setVisibility(content.isArchived() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindDescription(@Nullable TextView descriptionView, @NonNull Discussion entry) {
        // The description view may be absent; when it is, the description is skipped.
        if (descriptionView != null) {
            final CharSequence summary = entry.getDescription();
            if (TextUtils.isEmpty(summary)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
            }
            // Text is set even when the view is hidden, which clears any text left from a recycled
            // row.
            descriptionView.setText(summary);
        }
    }

    @Override
    public void onBindSubtitle(TextView subtitleView, @NonNull Discussion entry) {
        final CharSequence groupTitle = entry.getGroupTitle();
        if (TextUtils.isEmpty(groupTitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            // The span tints only the group title; expandTemplate keeps the span when it places
            // the title into the template's placeholder.
            final SpannableString ss = new SpannableString(groupTitle);
            ss.setSpan(new ForegroundColorSpan(getTertiaryColor()), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            subtitleView.setText(TextUtils.expandTemplate(subtitleView.getResources().getText(R.string.search_discussions_group_template), ss));
        }
    }

    @Override
    public void onBindTitle(@NonNull TextView titleView, @NonNull Discussion entry) {
        titleView.setText(entry.getTitle());
    }

    @Override
    public void onBindCount(TextView countView, Discussion entry) {
        // Search discussion entries show no count.
    }

    @Override
    public void onBindDate(TextView dateView, Discussion entry) {
        // Search discussion entries show no date.
    }

    @Override
    public void onBindIcon(ImageView tileView, Discussion entry) {
        // Search discussion entries show no icon.
    }
}
