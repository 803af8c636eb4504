/*
 * Glossary card that fills in the two tracking hooks of BaseGlossaryCardViewHolder with
 * healing-specific events. The scroll reach command and the tap event both carry the callback's
 * native article and the glossary term, and the tap also carries the callback's screen.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.tracking.TrackingCommandScrollReachHealingGlossary;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;

public class HealingGlossaryCardViewHolder
        extends BaseGlossaryCardViewHolder {

    public HealingGlossaryCardViewHolder(@NonNull View itemView, @NonNull WeekByWeekBuilder.Callback callback,
                                         @NonNull ViewLifecycleProvider viewLifecycle) {
        super(itemView, callback, viewLifecycle);
    }

    @Override
    public TrackingCommandScrollReachHealingGlossary prepareScrollReachCommand(WeekByWeekBuilder.Callback callback,
                                                                               @NonNull String term) {
        // The superclass passes the callback and term in; a new command is created on each call.
        return new TrackingCommandScrollReachHealingGlossary(callback.getNativeArticle(), term);
    }

    @Override
    public void trackGlossaryTap(WeekByWeekBuilder.Callback callback, String term) {
        // The tap is sent immediately through the TrackingManager2 instance for the item view's
        // context.
        TrackingManager2.getInstance(itemView.getContext())
                .trackHealingGlossaryTap(callback.getNativeArticle(), callback.getScreen(), term);
    }
}
