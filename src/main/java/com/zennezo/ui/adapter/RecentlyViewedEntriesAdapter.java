/*
 * Shows recently viewed entries as a RecyclerView list of cards. setRecentlyViewed copies the
 * given entries, and refreshBlocks wraps each one in a ShallowEntryBlock and passes the old and
 * new block lists to dispatchUpdates. The binding, count and view-type methods then read the
 * current block list. Holders that implement Recyclable or OnAttachListener are forwarded recycle
 * and attach or detach events.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.ShallowEntry;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.RecentlyViewedEntryViewHolder;
import com.zennezo.utils.Recyclable;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentlyViewedEntriesAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {

    /**
     * Carries the ShallowEntry alongside the EntryBlock built from its wrapped entry, so binding
     * can hand the shallow form to the holder.
     */
    public static class ShallowEntryBlock extends EntryBlock {

        public final ShallowEntry entry;

        public ShallowEntryBlock(@NonNull ShallowEntry entry, int viewType) {
            super(entry.getWrapped(), viewType);
            this.entry = entry;
        }

        public static ShallowEntry entryOf(ShallowEntryBlock block) {
            return block.getEntry();
        }

        public final ShallowEntry getEntry() {
            return entry;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ShallowEntryBlock that = (ShallowEntryBlock) o;
            // Content equality rests only on the shallow entry; inherited EntryBlock state is not
            // compared here.
            return ObjectsCompat.equals(entry, that.entry);
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ShallowEntryBlock that = (ShallowEntryBlock) o;
            // Being the same item requires both the same local id and agreement from the parent's
            // identity check.
            return this.getEntry().getItemLocalId() == that.getEntry().getItemLocalId() &&
                   super.areItemsTheSame(that);
        }
    }

    @NonNull
    public final LayoutInflater inflater;
    @Nullable
    public final WeekByWeekBuilder.Callback callback;

    /**
     * Stays null until the first refreshBlocks(); the count, view type and entry lookups treat
     * null as an empty list.
     */
    @Nullable public List<ShallowEntryBlock> blocks;
    /**
     * Adapter-owned copy of the last entries passed in; it is never replaced, only cleared and
     * refilled.
     */
    @NonNull public List<ShallowEntry> entries = new ArrayList<>();

    public RecentlyViewedEntriesAdapter(
        Context context, @Nullable WeekByWeekBuilder.Callback callback) {
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    public void setRecentlyViewed(List<ShallowEntry> entries) {
        // Skips all work when the contents match. A null argument never equals this list, so it
        // clears the entries and refreshes; for example, passing null after three entries yields
        // an empty block list.
        if (!this.entries.equals(entries)) {
            this.entries.clear();
            if (entries != null) {
                this.entries.addAll(entries);
            }
            refreshBlocks();
        }
    }

    public final List<ShallowEntryBlock> buildBlocks() {
        List<ShallowEntryBlock> blocks = new ArrayList<>();
        for (ShallowEntry entry : entries) {
            // View type 0 is the only type the create and bind switches accept.
            blocks.add(new ShallowEntryBlock(entry, 0));
        }
        return blocks;
    }

    public final void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    public final void refreshBlocks() {
        // A null block list becomes an empty one, so the first refresh diffs against nothing.
        final List<ShallowEntryBlock> oldBlocks = this.blocks == null ? Collections.emptyList() : this.blocks;
        // The field is assigned before dispatching, so getItemCount() and getEntryAt() read the
        // new blocks from this point on.
        final List<ShallowEntryBlock> newBlocks = this.blocks = buildBlocks();
        dispatchUpdates(oldBlocks, newBlocks);
    }

    @Override
    public void onBindViewHolder(
        @NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type; any type other than 0 is rejected with
        // IllegalStateException.
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case 0: {
                RecentlyViewedEntryViewHolder viewHolder = (RecentlyViewedEntryViewHolder) holder;
                ShallowEntry entry = getEntryAt(position);
                viewHolder.bindView(entry);
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported viewType: " + itemType);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        @NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0: {
                // Inflated without attaching; the holder also receives the optional callback,
                // which may be null.
                View view = inflater.inflate(R.layout.view_recently_viewed_card, parent, false);
                RecentlyViewedEntryViewHolder viewHolder = new RecentlyViewedEntryViewHolder(view, callback);
                holder = viewHolder;
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported viewType: " + viewType);
            }
        }
        return holder;
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Releases the holder's resources before letting the base class decide whether the view
        // may be recycled.
        recycleHolder(holder);
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onAttach();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onDetach();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        recycleHolder(holder);
    }

    public final ShallowEntry getEntryAt(int position) {
        // Returns null before the first refresh; otherwise the position must lie within the block
        // list.
        return this.blocks == null ? null : ShallowEntryBlock.entryOf(this.blocks.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return this.blocks == null ? RecyclerView.INVALID_TYPE : this.blocks.get(position).getItemViewType();
    }

    @Override
    public int getItemCount() {
        return this.blocks == null ? 0 : this.blocks.size();
    }

}
