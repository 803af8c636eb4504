/*
 * Row for one interactive point inside the glance card. bind passes the point's image URL,
 * headline and text to BaseEntryViewHolder, then posts a task that attaches click listeners when
 * the description view's message queue reaches it. Taps on the row or its description call
 * onExpand only when both a callback and a bound point exist. The expanded state is stored in, and
 * read from, the description's visibility.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;

import java.lang.ref.WeakReference;

public class GlanceContentEntryHolder extends BaseEntryViewHolder {

    /**
     * The base class's description view, kept for click handling and for showing or hiding it on
     * expand.
     */
    private final TextView descriptionView2;
    @Nullable
    private PregnancyWeekSummary.InteractivePoint interactivePoint;

    public GlanceContentEntryHolder(@NonNull View itemView,
                                    @Nullable WeekByWeekBuilder.Callback callback,
                                    @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, callback, lifecycleProvider);
        descriptionView2 = getDescription();
    }

    public void bind(@NonNull PregnancyWeekSummary.InteractivePoint interactivePoint,
                     int position) {
        this.interactivePoint = interactivePoint;
        super.bind(interactivePoint.getImageUrl(),
                interactivePoint.getHeadline(),
                interactivePoint.getText(),
                position);
        // Until the posted task runs, this class has set no click listener on the row.
        scheduleClickBinding();
    }

    private void bindClickListeners() {
        itemView.setOnClickListener(this);
        descriptionView2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        WeekByWeekBuilder.Callback callback = getCallback();
        if (callback != null && interactivePoint != null) {
            super.onExpand(v, callback);
        }
    }

    /**
     * Writes the state into the description's visibility, which isExpanded reads back, so the two
     * always agree.
     */
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        descriptionView2.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    private void scheduleClickBinding() {
        descriptionView2.post(new DeferredClickBinder(this));
    }

    public void attachClickListeners() {
        bindClickListeners();
    }

    @Override
    public boolean isExpanded() {
        return descriptionView2.getVisibility() == View.VISIBLE;
    }

    /**
     * Holds the holder weakly, so a queued task does not keep it alive; if it was collected, run
     * does nothing.
     */
    private static class DeferredClickBinder implements Runnable {

        private final WeakReference<GlanceContentEntryHolder> viewHolderRef;

        DeferredClickBinder(@NonNull GlanceContentEntryHolder localViewViewHolder) {
            viewHolderRef = new WeakReference<>(localViewViewHolder);
        }

        @Override
        public void run() {
            GlanceContentEntryHolder holder = viewHolderRef.get();
            if (holder != null) {
                holder.attachClickListeners();
            }
        }
    }
}
