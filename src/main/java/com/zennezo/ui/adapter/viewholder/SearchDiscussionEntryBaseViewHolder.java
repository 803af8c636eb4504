/*
 * Shared base for discussion search results. It resolves the tertiary text color and finds the
 * count and date views once, then extends the base bind with two abstract hooks that run in order,
 * count then date. It also gives the debug decorator the entry's ids and content type, both read
 * from getDebugEntry.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Discussion;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.decoration.CommunityGroupEntryDebugInfoDecorator;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Locale;

abstract public class SearchDiscussionEntryBaseViewHolder extends CommunityEntryViewHolder<Discussion> implements CommunityGroupEntryDebugInfoDecorator.CommunityDebugHolder {
    public final int tertiaryColor;

    public final TextView countView;
    public final TextView dateView;

    public SearchDiscussionEntryBaseViewHolder(View itemView, Picasso picasso, EntryClickListener<Discussion> listener) {
        super(itemView, itemView, picasso, listener, null);
        final Context context = itemView.getContext();
        tertiaryColor = UIUtils.getThemedAttributeColor(context, android.R.attr.textColorTertiary);
        countView = itemView.findViewById(R.id.count);
        dateView = itemView.findViewById(R.id.date);

    }

    @Override
    public String getGuids() {
        final Discussion entry = getDebugEntry();
        // Joins group, topic and message ids with slashes. Locale.US keeps the format the same on
        // every device, and a null id prints as "null".
        return String.format(Locale.US, "%s/%s/%s", entry.getGroupGuid(), entry.getTopicGuid(), entry.getMessageId());
    }

    @Override
    public void bindView(Discussion entry) {
        // The base bind runs first, so subclass count and date hooks run after the base hooks have
        // bound that entry.
        super.bindView(entry);
        onBindCount(countView, entry);
        onBindDate(dateView, entry);
    }

    @Override
    public GroupType getContentType() {
        return getDebugEntry().getContentType();
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    public abstract void onBindCount(TextView countView, Discussion entry);

    public abstract void onBindDate(TextView dateView, Discussion entry);

}
