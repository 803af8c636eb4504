/*
 * Adds glossary tracking to the common-symptoms card. bind stores the term and builds a
 * scroll-reach command before calling the parent bind. A link tap also reports a glossary tap for
 * the stored term. A visibility change submits or cancels that same command through the
 * EntryTrackingManager instance for the item's context. Subclasses decide what is tracked by
 * implementing the two abstract methods.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;

public abstract class BaseGlossaryCardViewHolder
        extends CommonSymptomsCardViewHolder {

    @NonNull
    public final WeekByWeekBuilder.Callback callback;
    @NonNull
    public final EntryTrackingManager trackingManager;

    public String glossaryTerm;
    @Nullable
    public TrackingCommand scrollReachCommand;

    public BaseGlossaryCardViewHolder(@NonNull View itemView,
                                      @NonNull WeekByWeekBuilder.Callback callback,
                                      @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, callback, lifecycleProvider);
        this.callback = callback;
        trackingManager = EntryTrackingManager.getInstance(itemView.getContext());
    }

    public void bind(@NonNull LayoutInflater inflater,
                     @Nullable String title,
                     @Nullable CharSequence description,
                     @NonNull String term,
                     @Nullable PregnancyWeekSummary.ListArticle article,
                     @NonNull SparseArrayCompat<Boolean> expandedStates) {
        // Term and command are replaced before super.bind runs, so both already match the new
        // term; the command is rebuilt on every bind.
        scrollReachCommand = prepareScrollReachCommand(callback, term);
        glossaryTerm = term;
        super.bind(inflater, title, description, article, expandedStates);
    }

    @Override
    public void onContentUrlClick(View view, String url) {
        super.onContentUrlClick(view, url);
        trackGlossaryTap(callback, glossaryTerm);
    }

    /**
     * The same command instance is submitted on becoming visible and cancelled on leaving view, so
     * it is always the one built by the latest bind.
     */
    @Override
    public void onVisibilityChange(boolean visible) {
        if (visible) {
            trackingManager.submitCommand(scrollReachCommand);
        } else {
            trackingManager.cancelCommand(scrollReachCommand);
        }
    }

    public abstract void trackGlossaryTap(WeekByWeekBuilder.Callback callback, String term);

    public abstract TrackingCommand prepareScrollReachCommand(WeekByWeekBuilder.Callback callback, @NonNull String term);
}
