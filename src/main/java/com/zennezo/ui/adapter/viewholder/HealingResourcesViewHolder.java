/*
 * Healing variant of the resources row: it uses EntryTrackingManager for tracking and, after the
 * superclass binds the resources, attaches a scroll reach command for the bound value. The command
 * carries the callback's native article and the value's anchor link text.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.Spannable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommandScrollReachHealingResources;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.NativeArticleProvider;

public class HealingResourcesViewHolder extends SublandingResourcesViewHolder {
    public HealingResourcesViewHolder(@NonNull View itemView,
                                      @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, callback);
        // The tracking manager is set once in the constructor so it is in place before any bind.
        setTrackingManager(EntryTrackingManager.getInstance(itemView.getContext()));
    }

    @Override
    public void bind(@NonNull PopularResources value, @Nullable Spannable responseNote) {
        super.bind(value, responseNote);

        NativeArticleProvider callback = getCallback();
        // With no callback there is no native article to report, so this bind sets no visibility
        // command.
        if (callback != null) {
            setVisibilityCommand(
                    new TrackingCommandScrollReachHealingResources(callback.getNativeArticle(), value.getAnchorLinkText()));
        }
    }
}
