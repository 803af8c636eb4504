package com.zennezo.ui.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilderCallbackWrapper;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.Recyclable;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A card that lists its items as entry views in one LinearLayout (R.id.entries), one entry holder
 * per item. Entries are expandable: their expand taps come to the card's inner callback, which
 * keeps the state per entry position in the map given to bindExpandedState and tracks the view
 * details when an entry opens. Every other entry event goes on to the card's callback.
 */
public abstract class EntryListCardViewHolder<T> extends RecyclerView.ViewHolder {
    @NonNull
    public final ViewLifecycleProvider provider;
    @NonNull
    public final WeekByWeekBuilderCallbackWrapper innerCallback;
    @NonNull
    public final LinearLayout entryContainer;
    public final List<RecyclerView.ViewHolder> entries = new ArrayList<>();
    public LayoutInflater inflater;
    @Nullable
    public SparseArrayCompat<Boolean> expandedStates;

    public EntryListCardViewHolder(@NonNull View itemView,
                                   @Nullable WeekByWeekBuilder.Callback callback,
                                   @NonNull ViewLifecycleProvider provider) {
        super(itemView);
        this.provider = provider;
        this.entryContainer = itemView.findViewById(R.id.entries);
        this.innerCallback = new WeekByWeekBuilderCallbackWrapper(callback) {
            @Override
            public void onExpandCard(@NonNull View v, int viewType, int position, boolean expand) {
                onExpandEntry(position, expand);
            }
        };
    }

    public abstract FeedScrollTracker.Element getScrollReachType();

    public abstract void trackViewDetails(WeekByWeekBuilderCallbackWrapper callback);

    @NonNull
    public abstract RecyclerView.ViewHolder onCreateEntry(@NonNull LayoutInflater inflater,
                                                          @NonNull ViewGroup parent);

    public abstract void onBindEntry(@NonNull RecyclerView.ViewHolder holder, int position,
                                     @NonNull T item);

    public void setInflater(@NonNull LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Replaces the entries: one entry view per item, in order.
     */
    public void setItems(@Nullable List<? extends T> items) {
        for (RecyclerView.ViewHolder entry : entries) {
            if (entry instanceof Recyclable) {
                ((Recyclable) entry).recycle();
            }
        }
        entries.clear();
        entryContainer.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            RecyclerView.ViewHolder entry = onCreateEntry(inflater, entryContainer);
            onBindEntry(entry, i, items.get(i));
            entries.add(entry);
            entryContainer.addView(entry.itemView);
        }
    }

    /**
     * Opens the entries whose position the map holds as true and closes the others; the map then
     * takes the entries' later taps.
     */
    public void bindExpandedState(@NonNull SparseArrayCompat<Boolean> states) {
        this.expandedStates = states;
        for (int i = 0; i < entries.size(); i++) {
            RecyclerView.ViewHolder entry = entries.get(i);
            if (entry instanceof Expandable) {
                ((Expandable) entry).setExpanded(Boolean.TRUE.equals(states.get(i)));
            }
        }
    }

    public void onExpandEntry(int position, boolean expand) {
        SparseArrayCompat<Boolean> states = this.expandedStates;
        if (states != null) {
            states.put(position, expand);
        }
        if (position >= 0 && position < entries.size()
                && entries.get(position) instanceof Expandable) {
            ((Expandable) entries.get(position)).setExpanded(expand);
        }
        if (expand) {
            trackViewDetails(innerCallback);
        }
    }

    @NonNull
    public WeekByWeekBuilder.Callback getInnerCallback() {
        return innerCallback;
    }

    @NonNull
    public ViewLifecycleProvider getProvider() {
        return provider;
    }

    @NonNull
    public LinearLayout getEntryContainer() {
        return entryContainer;
    }
}
