/*
 * Resources card variant that turns on the parent holder's visibility tracking. The constructor
 * installs the tracking manager, and each bind installs a scroll-reach command for the card's
 * anchor link text. With both set, the parent's visibility handler submits the command when the
 * card is shown and cancels it when hidden.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.Spannable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachTTCResources;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class TTCResourcesViewHolder extends SublandingResourcesViewHolder {
    public TTCResourcesViewHolder(@NonNull View itemView,
                                  @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, callback);
        setTrackingManager(EntryTrackingManager.getInstance(itemView.getContext()));
    }

    @Override
    public void bind(@NonNull PopularResources model, @Nullable Spannable header) {
        super.bind(model, header);
        WeekByWeekBuilder.Callback callback = getCallback();
        // With no callback, no new command is set, and any command set by an earlier bind stays in
        // place.
        if (callback != null) {
            TrackingCommand command = new TrackingCommandScrollReachTTCResources(
                    callback.getNativeArticle(), callback.getConceptionType(), model.getAnchorLinkText());
            setVisibilityCommand(command);
        }
    }
}
