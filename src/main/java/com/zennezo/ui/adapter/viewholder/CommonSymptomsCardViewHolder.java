/*
 * Lists common-symptom entries under a header, built on EntryListCardViewHolder. bind sets the
 * inflater, header and dividers, replaces the entry items when a different article is given, and
 * then applies the expanded states. onCreateEntry makes each entry a CommonSymptomsEntryViewHolder
 * from a fixed layout, and onBindEntry fills it. A DailyReadsHeaderViewHolder over the same item
 * view binds the header.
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

/**
 * Class that represents Common symptoms Card
 */
public class CommonSymptomsCardViewHolder
        extends EntryListCardViewHolder<PregnancyWeekSummary.ListArticle.Item> {

    public final DailyReadsHeaderViewHolder headerHolder;
    public final int itemLayoutId;
    public PregnancyWeekSummary.ListArticle article;

    public CommonSymptomsCardViewHolder(@NonNull View itemView,
                                        @Nullable WeekByWeekBuilder.Callback callback,
                                        @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, callback, lifecycleProvider);
        itemLayoutId = R.layout.view_native_article_common_symptoms_entry_2;
        headerHolder = new DailyReadsHeaderViewHolder(itemView, callback);
    }

    public void bind(@NonNull LayoutInflater inflater,
                     @Nullable String headerTitle,
                     @Nullable CharSequence headerText,
                     @Nullable PregnancyWeekSummary.ListArticle article,
                     @NonNull SparseArrayCompat<Boolean> expandedStates) {
        setInflater(inflater);
        setHeader(headerTitle, headerText);
        setDividers(headerText);

        // Items are reset only when the article reference changes, compared by identity. A null
        // article gives an empty list, and rebinding the same object keeps the current items.
        if (this.article != article) {
            this.article = article;
            setItems(article == null ? Collections.emptyList() : article.getItems());
        }

        // Expanded states are applied on every bind, including when the items were kept.
        bindExpandedState(expandedStates);
    }

    /**
     * Scroll reach for this card is reported as the SYMPTOMS element, and view-details taps go
     * through trackSymptomViewDetails.
     */
    @Override
    public FeedScrollTracker.Element getScrollReachType() {
        return FeedScrollTracker.Element.SYMPTOMS;
    }

    @Override
    public void trackViewDetails(WeekByWeekBuilderCallbackWrapper callback) {
        callback.trackSymptomViewDetails();
    }

    /**
     * The cast holds because onCreateEntry in this class creates only
     * CommonSymptomsEntryViewHolder instances.
     */
    @Override
    public void onBindEntry(@NonNull RecyclerView.ViewHolder holder,
                            int position,
                            @NonNull PregnancyWeekSummary.ListArticle.Item item) {
        ((CommonSymptomsEntryViewHolder) holder).bindItem(item, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateEntry(@NonNull LayoutInflater inflater,
                                                 @NonNull ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent supplies layout params but the entry
        // view is not added to it here.
        return new CommonSymptomsEntryViewHolder(
                inflater.inflate(itemLayoutId, parent, false),
                getInnerCallback(),
                getProvider());
    }

    public void setHeader(@Nullable String headerTitle,
                          @Nullable CharSequence headerText) {
        headerHolder.bindView(headerTitle, headerText);
    }

    /**
     * Installs divider_horizontal6 between entries only: SHOW_DIVIDER_MIDDLE draws none before the
     * first or after the last, so three entries get two dividers.
     */
    public void setDividers(@Nullable CharSequence headerText) {
        final View v = this.itemView;
        final Context context = v.getContext();
        Drawable entryDivider = UIUtils.getDrawable(context, R.drawable.divider_horizontal6);
        LinearLayout entryContainer = getEntryContainer();
        entryContainer.setDividerDrawable(entryDivider);
        entryContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }
}
