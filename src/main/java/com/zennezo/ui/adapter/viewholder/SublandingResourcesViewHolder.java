/*
 * Shows a popular-resources card: a nested daily-reads header holder fills the header, and the
 * base class fills a chip group. bind restyles the custom URL spans in the header text to white
 * and underlined before the header is bound. Visibility tracking depends on two pieces of state
 * set from outside, a tracking manager and a command. Until both are set, visibility changes are
 * ignored.
 */
package com.zennezo.ui.adapter.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.weekly.BaseResourcesViewHolder;
import com.zennezo.utils.spans.CustomURLSpan;

public class SublandingResourcesViewHolder extends BaseResourcesViewHolder {

    /**
     * Shares this holder's item view and callback, so it binds header views inside the same
     * layout.
     */
    @NonNull
    public final DailyReadsHeaderViewHolder dailyReadsHeader;
    
    @Nullable
    public EntryTrackingManager trackingManager;

    @Nullable
    public TrackingCommand visibilityCommand;

    public SublandingResourcesViewHolder(
            @NonNull View itemView,
            @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, callback);
        this.dailyReadsHeader = new DailyReadsHeaderViewHolder(itemView, callback);
    }

    /**
     * Spans are restyled in place before the header holder binds, so the Spannable it receives
     * already has the new colour and underline.
     */
    public void bind(@NonNull PopularResources model, @Nullable Spannable header) {
        styleUrlSpans(header);
        dailyReadsHeader.bindView(model.getTitle(), header);
        bindResourcesChipGroup(model);
    }

    public final void styleUrlSpans(@Nullable Spannable spannable) {
        if (spannable == null) {
            return;
        }
        int textLength = spannable.length();
        // The range 0 to length collects every CustomURLSpan in the text. Empty text yields no
        // spans, and the loop does nothing.
        CustomURLSpan[] spans = spannable.getSpans(0, textLength, CustomURLSpan.class);
        for (CustomURLSpan span : spans) {
            span.setUrlTextColor(Color.WHITE);
            span.setUnderlineEnabled(true);
        }
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        // The field is read into a local once, so the null check and the submit or cancel use the
        // same command. Becoming visible submits it; becoming hidden cancels it.
        TrackingCommand command = visibilityCommand;
        if (command != null && trackingManager != null) {
            if (isVisible) {
                trackingManager.submitCommand(command);
            } else {
                trackingManager.cancelCommand(command);
            }
        }
    }

    public void setTrackingManager(@Nullable EntryTrackingManager trackingManager) {
        this.trackingManager = trackingManager;
    }

    public void setVisibilityCommand(@Nullable TrackingCommand visibilityCommand) {
        this.visibilityCommand = visibilityCommand;
    }
}
