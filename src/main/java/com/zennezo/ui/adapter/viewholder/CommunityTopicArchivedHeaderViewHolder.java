/*
 * Binds the header shown above an archived topic: a description line built from the topic's group
 * title, and an info button. Taps on the description and on the button both reach onClick, which
 * tells them apart by view id and forwards each to its own method on an optional listener.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.OnArchiveHeaderClickListener;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public class CommunityTopicArchivedHeaderViewHolder
        extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView textView;
    public final @Nullable
    OnArchiveHeaderClickListener listener;
    public final @ColorInt
    int tertiaryTextColor;

    public CommunityTopicArchivedHeaderViewHolder(View itemView,
                                                  @Nullable OnArchiveHeaderClickListener listener) {
        super(itemView);
        this.listener = listener;
        // Resolved once here and applied to the group name span on every bind.
        this.tertiaryTextColor = UIUtils.getThemedAttributeColor(itemView.getContext(),
                android.R.attr.textColorTertiary);
        this.textView = (TextView) itemView.findViewById(android.R.id.text2);
        ImageView infoButton = (ImageView) itemView.findViewById(android.R.id.icon2);
        infoButton.setOnClickListener(this);
        // The info button is tinted once in the constructor, so its colour does not change between
        // binds.
        UIUtils.setTint(UIUtils.getColor(itemView.getContext(), R.color.neutral9_5), infoButton);
        this.textView.setOnClickListener(this);
    }

    public void bind(Topic topic) {
        // A null or empty group title hides the description line.
        if (TextUtils.isEmpty(topic.getGroupTitle())) {
            this.textView.setVisibility(View.GONE);
        } else {
            String groupTitle = topic.getGroupTitle();
            SpannableString str = new SpannableString(groupTitle);
            // The font and colour spans both cover the whole group name and are kept by
            // expandTemplate, so only the name is styled inside the pattern text.
            str.setSpan(
                    new FontSpan(textView.getContext(), R.font.opensans_semibold),
                    0,
                    str.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            str.setSpan(
                    new ForegroundColorSpan(tertiaryTextColor),
                    0,
                    str.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
            CharSequence text = TextUtils.expandTemplate(
                    textView.getContext().getText(R.string.topic_archive_header_description_pattern),
                    str
            );
            this.textView.setText(text);
            this.textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two wired views are ignored.
        switch (v.getId()) {
            case android.R.id.icon2: {
                if (listener != null) {
                    // The info button maps to onInfoClick, and the description text maps to
                    // onGeneralPregnancyClick.
                    listener.onInfoClick(v);
                }
                break;
            }
            case android.R.id.text2: {
                if (listener != null) {
                    listener.onGeneralPregnancyClick(v);
                }
                break;
            }
        }
    }
}
