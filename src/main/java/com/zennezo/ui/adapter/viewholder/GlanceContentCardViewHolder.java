/*
 * Card that lists a week's interactive points as rows in the entry container of
 * EntryListCardViewHolder, one GlanceContentEntryHolder per item. bind installs the inflater and
 * passes the list to setItems only when a different list instance arrives. It then restores the
 * rows' expanded state and sets middle dividers. onCreateEntry and onBindEntry are the row hooks
 * it overrides. The card reports GLANCE_CONTENT for scroll tracking and routes view-detail
 * tracking to trackGlanceViewDetails.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilderCallbackWrapper;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.List;

public class GlanceContentCardViewHolder
        extends EntryListCardViewHolder<PregnancyWeekSummary.InteractivePoint> {

    /**
     * Every row is inflated from this one layout.
     */
    private final int entryLayoutId;

    /**
     * The last list given to setItems, compared by reference only.
     */
    @Nullable
    private List<PregnancyWeekSummary.InteractivePoint> interactivePoints;

    public GlanceContentCardViewHolder(@NonNull View itemView,
                                       @Nullable WeekByWeekBuilder.Callback callback,
                                       @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, callback, lifecycleProvider);
        this.entryLayoutId = R.layout.view_native_article_glance_content_entry_2;
    }

    /**
     * Sets the inflater before setItems so it is in place when rows are built. A list changed in
     * place under the same reference keeps the current rows, while expanded state and dividers are
     * reapplied on every call.
     */
    public void bind(@NonNull LayoutInflater inflater,
                     @Nullable List<PregnancyWeekSummary.InteractivePoint> items,
                     @NonNull SparseArrayCompat<Boolean> expandedState) {
        setInflater(inflater);
        if (interactivePoints != items) {
            interactivePoints = items;
            setItems(items);
        }
        bindExpandedState(expandedState);
        applyDividers();
    }

    private void applyDividers() {
        Context context = itemView.getContext();
        LinearLayout ll = getEntryContainer();
        ll.setDividerDrawable(UIUtils.getDrawable(context, R.drawable.divider_horizontal6));
        // SHOW_DIVIDER_MIDDLE draws dividers only between rows, never before the first or after
        // the last.
        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateEntry(@NonNull LayoutInflater inflater,
                                                    @NonNull ViewGroup parent) {
        // Inflates with attachToRoot false and gives each row the card's inner callback and
        // lifecycle provider.
        return new GlanceContentEntryHolder(inflater.inflate(entryLayoutId, parent, false),
                getInnerCallback(), getProvider());
    }

    /**
     * The cast relies on onCreateEntry creating only GlanceContentEntryHolder rows.
     */
    @Override
    public void onBindEntry(@NonNull RecyclerView.ViewHolder viewHolder,
                               int position,
                               @NonNull PregnancyWeekSummary.InteractivePoint item) {
        ((GlanceContentEntryHolder)viewHolder).bind(item, position);
    }

    @Override
    public FeedScrollTracker.Element getScrollReachType() {
        return FeedScrollTracker.Element.GLANCE_CONTENT;
    }

    @Override
    public void trackViewDetails(WeekByWeekBuilderCallbackWrapper wrapper) {
        wrapper.trackGlanceViewDetails();
    }
}
