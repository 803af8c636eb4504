/*
 * Binds the Daily Reads header, consisting of an optional title and an optional description that
 * may contain links. A description is turned into editable spannable text whose link spans report
 * back to this holder through ClickableSpanCallback. onLinkClick then forwards each URL to the
 * optional callback. Empty inputs hide their views.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.comscore.R;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.HtmlUtils;

public class DailyReadsHeaderViewHolder extends RecyclerView.ViewHolder implements ClickableSpanCallback {

    public final WeekByWeekBuilder.Callback callback;
    public final TextView titleView;
    public final TextView descriptionView;

    public DailyReadsHeaderViewHolder(@NonNull View itemView, @Nullable WeekByWeekBuilder.Callback callback) {

        super(itemView);
        this.callback = callback;
        // The title id comes from the com.comscore R class imported above, while the description
        // and divider ids use the app's R class by full name.
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.descriptionView = (TextView) itemView.findViewById(com.qualalia.view.R.id.description);
    }

    public void bindView(@Nullable String title, @Nullable CharSequence description) {
        if (TextUtils.isEmpty(title)) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            boolean hasLinks;
            // Text that is already Spannable has its links rewired in place. A plain string is
            // parsed as HTML first, and Spanned text is copied into a builder so its link spans
            // can be replaced.
            if (description instanceof Spannable) {
                hasLinks = CommunityMessageEntryViewHolder.reconnectLinks((Spannable) description, this);
            } else {
                if (!(description instanceof Spanned)) {
                    description = HtmlUtils.fromHtml(description.toString());
                }
                SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(description);
                hasLinks = HtmlUtils.updateLinks(ssb, this);
                description = ssb;
            }
            // The movement method is only installed when links were found, so rows without links
            // do not handle taps on their text.
            if (hasLinks) {
                this.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            this.descriptionView.setText(description);
            this.descriptionView.setVisibility(View.VISIBLE);
            // The divider is shown together with a description and is only ever made visible here.
            View dividerView = this.itemView.findViewById(com.qualalia.view.R.id.divider);
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            this.descriptionView.setVisibility(View.GONE);
            // Clearing the text drops any spans and link callbacks left from an earlier bind.
            this.descriptionView.setText(null);
        }
    }

    @Override
    public void onLinkClick(View view, String url) {
        if (this.callback != null) {
            this.callback.onContentUrlClick(view, url);
        }
    }

    @NonNull
    public TextView getDescriptionView() {
        return this.descriptionView;
    }
}
