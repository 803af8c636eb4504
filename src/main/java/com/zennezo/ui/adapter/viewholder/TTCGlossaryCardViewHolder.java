/*
 * Glossary card holder that specialises both tracking hooks of the base glossary holder. Scroll
 * reach uses a command built from the callback's native article, its conception type and the
 * glossary term. Taps go straight to TrackingManager2 with the article, the term and a method name
 * derived from the conception type.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachTTCGlossary;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;

public class TTCGlossaryCardViewHolder extends BaseGlossaryCardViewHolder {
    public TTCGlossaryCardViewHolder(@NonNull View itemView,
                                     @NonNull WeekByWeekBuilder.Callback callback,
                                     @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, callback, lifecycleProvider);
    }

    @Override
    public TrackingCommand prepareScrollReachCommand(
            WeekByWeekBuilder.Callback callback,
            @NonNull String glossaryTerm) {
        return new TrackingCommandScrollReachTTCGlossary(
                callback.getNativeArticle(),
                callback.getConceptionType(),
                glossaryTerm);
    }

    @Override
    public void trackGlossaryTap(
            WeekByWeekBuilder.Callback callback,
            String glossaryTerm) {
        // The conception type is turned into a method name here, whereas the scroll-reach command
        // receives the raw value.
        TrackingManager2.getInstance(itemView.getContext())
                .trackTTCGlossaryTap(
                        callback.getNativeArticle(),
                        glossaryTerm,
                        TrackingManager2Helper.getTTCMethodName(callback.getConceptionType()));
    }
}
