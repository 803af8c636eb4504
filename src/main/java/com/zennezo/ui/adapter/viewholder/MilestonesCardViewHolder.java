/*
 * Renders a pregnancy-week milestones card: a header with title and body, then a list of entries
 * inflated from one fixed layout with middle dividers between them. bind sets the inflater, header
 * and dividers on every call, but replaces the entry list only when a different article object
 * arrives. The entries come from the superclass list machinery through onCreateEntry and
 * onBindEntry. Scroll-reach and view-details tracking report this card as the milestones element.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import java.util.Collections;

public class MilestonesCardViewHolder
        extends EntryListCardViewHolder<PregnancyWeekSummary.ListArticle.Item> {

    public final int entryLayoutId;
    /**
     * Built over the same itemView, so it drives the header views inside this card rather than a
     * separate row.
     */
    public final DailyReadsHeaderViewHolder headerViewHolder;

    public PregnancyWeekSummary.ListArticle article;

    public MilestonesCardViewHolder(@NonNull View itemView,
                                    @Nullable WeekByWeekBuilder.Callback callback,
                                    @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, callback, lifecycleProvider);
        entryLayoutId =
                R.layout.view_native_article_common_symptoms_entry_2;
        headerViewHolder = new DailyReadsHeaderViewHolder(itemView, callback);
    }

    public void bind(@NonNull LayoutInflater inflater, @Nullable String title,
                     @Nullable CharSequence bodyText,
                     @Nullable PregnancyWeekSummary.ListArticle article,
                     @NonNull SparseArrayCompat<Boolean> expandedMap) {
        setInflater(inflater);
        setHeader(title, bodyText);
        setDividers(bodyText);
        // This is a reference comparison. Binding the same article instance again keeps the
        // existing entries, and an equal but new instance rebuilds them. A null article gives an
        // empty list.
        if (this.article != article) {
            this.article = article;
            setItems(article == null ? Collections.emptyList() : article.getItems());
        }
        // Runs on every bind, even when the items were kept, so the expanded state always comes
        // from the caller's map.
        bindExpandedState(expandedMap);
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateEntry(@NonNull LayoutInflater inflater,
                                                          @NonNull ViewGroup parent) {
        View entryView =
                inflater.inflate(entryLayoutId, parent, false);
        // Each entry gets the inner callback and lifecycle provider from the base class.
        // onBindEntry depends on this producing a MilestoneItemViewHolder.
        return new MilestoneItemViewHolder(entryView, getInnerCallback(), getProvider());
    }

    public final void setDividers(@Nullable CharSequence bodyText) {
        Context context = itemView.getContext();
        LinearLayout entryContainer = getEntryContainer();
        Drawable dividerDrawable = UIUtils.getDrawable(context, R.drawable.divider_horizontal6);
        entryContainer.setDividerDrawable(dividerDrawable);
        // SHOW_DIVIDER_MIDDLE draws dividers only between entries, so a card with 3 entries gets 2
        // dividers and a single entry gets none.
        entryContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    @Override
    public void onBindEntry(@NonNull RecyclerView.ViewHolder holder, int position,
                            @NonNull PregnancyWeekSummary.ListArticle.Item item) {
        ((MilestoneItemViewHolder) holder).bindItem(item, position);
    }

    @Override
    public FeedScrollTracker.Element getScrollReachType() {
        return FeedScrollTracker.Element.MILESTONES;
    }

    public void setHeader(@Nullable String title, @Nullable CharSequence body) {
        headerViewHolder.bindView(title, body);
    }

    @Override
    public void trackViewDetails(WeekByWeekBuilderCallbackWrapper callbackWrapper) {
        callbackWrapper.trackMilestonesViewDetails();
    }
}
