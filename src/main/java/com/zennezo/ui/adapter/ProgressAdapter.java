package com.zennezo.ui.adapter;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.ui.fragment.PageProgressClient;
import com.zennezo.ui.fragment.PagedFeedAdapter;
import com.zennezo.utils.Recyclable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages merged feed item list and pagination progress.
 * <p/>
 * @param <T> The feed entry type.
 */
public abstract class ProgressAdapter<T extends Parcelable>
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements PagedFeedAdapter<T>, PageProgressClient {

    /**
     * Progress type for which the top progress row shows; see isProgressVisible.
     */
    public static final int TYPE_PROGRESS = 1;

    /**
     * The two progress ids differ by one, and isProgressVisible tells the rows apart by them.
     */
    public static final long ITEM_ID_PROGRESS_TOP = Long.MIN_VALUE;
    public static final long ITEM_ID_PROGRESS_BOTTOM = Long.MIN_VALUE + 1L;

    /**
     * With 0, isProgressVisible reports neither progress row as visible.
     */
    public int progressType = 0;
    public MergedFeed<T> feed;
    public List<DataBlockItemComparable<?>> linearFeed;
    public final ProgressBlock<T> topProgressBlock;
    public final ProgressBlock<T> bottomProgressBlock;
    public int leadingBlocksCount;
    public int trailingBlocksCount;

    public ProgressAdapter() {
        this(new MergedFeed<T>());
    }

    public ProgressAdapter(@NonNull MergedFeed<T> feed) {
        this.feed = feed;
        this.linearFeed = new ArrayList<>();
        this.topProgressBlock = new ProgressBlock<>(ITEM_ID_PROGRESS_TOP);
        this.bottomProgressBlock = new ProgressBlock<>(ITEM_ID_PROGRESS_BOTTOM);
    }

    /**
     * Appends the page to feed entry list and notifies adapter about changes.
     *
     * @param page The page with additional entries.
     */
    @Override
    public void addPage(FeedPage<T> page) {
        // A null page is ignored and nothing is notified.
        if (page != null) {
            MergedFeed<T> oldFeed = this.feed;
            List<DataBlockItemComparable<?>> oldLinearFeed = this.linearFeed;
            MergedFeed<T> feed = new MergedFeed<>(oldFeed);
            feed.add(page);

            // True here, so a result with no entries still gets the empty-view blocks.
            List<DataBlockItemComparable<?>> linearFeed = createBlocks(feed, true);
            // Fields are swapped before dispatch, so getItemCount and getItemViewType already
            // answer for the new list while the notifications run.
            this.feed = feed;
            this.linearFeed = linearFeed;
            DiffUtil.calculateDiff(onCreateDiffCallback(oldLinearFeed, linearFeed))
                .dispatchUpdatesTo(new BlockUpdateCallback(oldLinearFeed));
        }
    }

    /**
     * Removes all the entries from adapter.
     */
    public void clear() {
        int count = this.linearFeed.size();
        this.feed.clear();
        this.linearFeed.clear();
        topProgressBlock.setActive(false);
        bottomProgressBlock.setActive(false);
        notifyItemRangeRemoved(0, count);
    }

    public void onBlocksInserted(
        List<DataBlockItemComparable<?>> blocks,
        int positionStart,
        int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Runs for both recycled holders and holders that failed to recycle.
     */
    public final void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    public final void applyPages(@Nullable List<FeedPage<T>> pages, boolean emptyView) {
        // Null pages are treated as no pages, giving an empty feed.
        List<FeedPage<T>> actualPages = pages != null ? pages : Collections.emptyList();
        List<DataBlockItemComparable<?>> oldLinearFeed = this.linearFeed;
        MergedFeed<T> feed = new MergedFeed<>();
        for (FeedPage<T> page : actualPages) {
            feed.add(page);
        }
        // emptyView decides whether an empty feed gets the empty-view blocks or no rows at all.
        List<DataBlockItemComparable<?>> linearFeed = createBlocks(feed, emptyView);
        this.feed = feed;
        this.linearFeed = linearFeed;
        DiffUtil.calculateDiff(onCreateDiffCallback(oldLinearFeed, linearFeed))
            .dispatchUpdatesTo(new BlockUpdateCallback(oldLinearFeed));
    }

    /**
     * Returns the block {@link #linearFeed} type to check
     * if feed items have to bind the progress.
     *
     * @param position The block position.
     * @return One of the progress types.
     */
    public int onGetProgressType(int position) {
        // The default ignores position; subclasses can return a different type per row.
        return getProgressType();
    }

    @NonNull
    @Override
    public final MergedFeed<T> getFeed() {
        return feed;
    }

    @Override
    public final int getItemCount() {
        return linearFeed.size();
    }

    @Override
    public long getItemId(int position) {
        return linearFeed.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return linearFeed.get(position).getItemViewType();
    }

    @SuppressWarnings("FieldAccessNotGuarded")
    public final int getProgressType() {
        return progressType;
    }

    /**
     * Returns the number of {@link #linearFeed} head elements added by parent instance.
     *
     * @see #onCreateLeadingBlocks(MergedFeed, int)
     */
    public int getLeadingBlocksCount() {
        return leadingBlocksCount;
    }

    public int getTrailingBlocksCount() {
        return trailingBlocksCount;
    }

    /**
     * Creates "real" block entry for corresponding feed item.
     * <p/>
     * The subclasses need to override this method to specify custom block.
     *
     * @param entry The feed entry.
     * @return The data block object.
     */
    @NonNull
    public abstract DataBlockItemComparable<T> onCreateDataBlock(@NonNull T entry);

    /**
     * Builds data blocks for the first {@code count} entries of the feed.
     *
     * @param count  The size of merged feed.
     * @param blocks The collection of blocks generated from feed.
     */
    public void onCreateDataBlocks(
        @NonNull MergedFeed<T> feed,
        int count,
        List<DataBlockItemComparable<?>> blocks) {
        // count must not exceed feed.size(), since entries 0 to count-1 are read.
        for (int i = 0; i < count; i++) {
            T entry = feed.get(i);
            blocks.add(onCreateDataBlock(entry));
        }
    }

    public boolean isProgressSupported() {
        return true;
    }

    /**
     * This method is called each time new data appears.
     * It allows the subclasses to add leading items.
     *
     * @param feed  The data source.
     * @param count The {@code feed} size.
     * @return Returns the leading blocks to display.
     * If not {@code null} then {@link #getLeadingBlocksCount()} will be set
     * to size of returned list.
     */
    @Nullable
    public List<DataBlockItemComparable<?>> onCreateLeadingBlocks(
        @NonNull MergedFeed<T> feed,
        int count) {
        return null;
    }

    /**
     * This method is called each time new data appears.
     * It allows the subclasses to add trailing items.
     *
     * @param feed  The data source.
     * @param count The {@code feed} size.
     * @return Returns the trailing blocks to display.
     */
    @Nullable
    public List<DataBlockItemComparable<?>> onCreateTrailingBlocks(
        @NonNull MergedFeed<T> feed,
        int count) {
        return null;
    }

    /**
     * Only used when the feed is empty and the empty view was requested; null adds nothing.
     */
    public List<DataBlockItemComparable<?>> onCreateEmptyViewBlocks() {
        return null;
    }

    @NonNull
    public BlockDiffCallback onCreateDiffCallback(
        List<DataBlockItemComparable<?>> oldItems,
        List<DataBlockItemComparable<?>> newItems) {
        return new BlockDiffCallback(oldItems, newItems);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        recycleHolder(holder);
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        recycleHolder(holder);
    }

    /**
     * Overrides current entries with feed content.
     * <p/>
     * If {@code nonNullFeed} is {@code null}, it creates an empty {@link MergedFeed};
     * calls {@link MergedFeed#getPages()} on result object and passes
     * to {@link #setPages(java.util.List, boolean)}.
     *
     * @param nonNullFeed    The data stream to display.
     */
    public void setFeed(@Nullable MergedFeed<T> nonNullFeed, boolean ignoreIfEmptyFeedWasPresent) {
        // A null feed is treated as an empty one, so every existing row is removed.
        nonNullFeed = nonNullFeed != null ? nonNullFeed : new MergedFeed<T>();
        setPages(nonNullFeed.getPages(), ignoreIfEmptyFeedWasPresent);
    }

    @Override
    public void setFeed(@Nullable MergedFeed<T> nonNullFeed) {
        setFeed(nonNullFeed, false);
    }

    /**
     * Removes all previous entries and adds {@link com.zennezo.content.model.community.FeedPage#getEntries()}
     * to display.
     *
     * @param pages The pages to display.
     */
    public void setPages(@Nullable List<FeedPage<T>> pages, boolean ignoreIfEmptyFeedWasPresent) {
        applyPages(pages, ignoreIfEmptyFeedWasPresent);
    }

    @Override
    public void setPages(@Nullable List<FeedPage<T>> pages) {
        applyPages(pages, false);
    }

    /**
     * Sets the progress type and refreshes the active progress blocks.
     */
    @Override
    public final void setProgressType(int type) {
        // Nothing happens when progress is unsupported or the type is unchanged.
        if (isProgressSupported() && type != this.progressType) {
            this.progressType = type;
            if (this.topProgressBlock.isActive()) {
                // The top progress block is always first in the list when active.
                notifyItemChanged(0);
            }
            if (this.bottomProgressBlock.isActive()) {
                // The bottom progress block is always last in the list when active.
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }

    /**
     * Removes all pages and shows the empty view blocks.
     */
    @Override
    public void setEmptyPage() {
        applyPages(null, true);
    }

    /**
     * <code>true</code> if bottom progress view is present in items; otherwise <code>false</code>
     */
    public boolean isBottomProgressEnabled() {
        return this.bottomProgressBlock.isActive();
    }

    /**
     * Builds rows in a fixed order: top progress, leading, data, trailing, bottom progress.
     */
    @NonNull
    public final List<DataBlockItemComparable<?>> createBlocks(
        @NonNull MergedFeed<T> feed,
        boolean ignoreIfEmptyFeedWasPresent) {
        int count = feed.size();
        List<DataBlockItemComparable<?>> blocks;
        blocks = new ArrayList<>();
        // Progress blocks are shared instances; their active flags are reset so they reflect only
        // the list built here.
        topProgressBlock.setActive(false);
        bottomProgressBlock.setActive(false);
        trailingBlocksCount = 0;
        if (count > 0) {
            // The top progress row appears only when the feed starts after page 1.
            if (isProgressSupported() && feed.getFirstPageNumber() > 1) {
                blocks.add(topProgressBlock);
                topProgressBlock.setActive(true);
            }
            List<DataBlockItemComparable<?>> leadingBlocks = onCreateLeadingBlocks(feed, count);
            if (leadingBlocks != null) {
                leadingBlocksCount = leadingBlocks.size();
                blocks.addAll(leadingBlocks);
            } else {
                leadingBlocksCount = 0;
            }
            onCreateDataBlocks(feed, count, blocks);
            List<DataBlockItemComparable<?>> trailingBlocks = onCreateTrailingBlocks(feed, count);
            if (trailingBlocks != null) {
                trailingBlocksCount = trailingBlocks.size();
                blocks.addAll(trailingBlocks);
            }
            // A non-empty feed always ends with the bottom progress row when progress is
            // supported.
            if (isProgressSupported()) {
                blocks.add(bottomProgressBlock);
                bottomProgressBlock.setActive(true);
            }
        } else if (ignoreIfEmptyFeedWasPresent) {
            List<DataBlockItemComparable<?>> blocksForEmptyView = onCreateEmptyViewBlocks();
            if (blocksForEmptyView != null) {
                blocks.addAll(blocksForEmptyView);
            }
        }
        return blocks;
    }

    /**
     * Returns the entry in {@link #linearFeed} at {@code position}.
     *
     * @param position The element position.
     * @return Element object.
     */
    public final DataBlock<?> getEntry(int position) {
        return this.linearFeed.get(position);
    }

    @SuppressWarnings("FieldAccessNotGuarded")
    public final List<DataBlockItemComparable<?>> getLinearFeed() {
        return this.linearFeed;
    }

    public final boolean isProgressVisible(int position) {
        boolean isVisible;
        long blockId = getEntry(position).getId();
        int progressType = onGetProgressType(position);
        // The top row shows for type 1 and the bottom row for type 2. Any other position is never
        // visible.
        isVisible = blockId == ITEM_ID_PROGRESS_TOP &&
                    progressType == TYPE_PROGRESS ||
                    blockId == ITEM_ID_PROGRESS_BOTTOM &&
                    progressType == 2;
        return isVisible;
    }

    public void onBlocksMoved(
        List<DataBlockItemComparable<?>> blocks,
        int fromPosition,
        int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    public void onBlocksChanged(
        List<DataBlockItemComparable<?>> blocks,
        int positionStart, int itemCount, Object payload) {
        notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    public void onBlocksRemoved(
        List<DataBlockItemComparable<?>> blocks,
        int positionStart,
        int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    /**
     * Forwards DiffUtil updates to the onBlocks hooks. blocks is the old list; DiffUtil positions
     * refer to the list as it is being updated.
     */
    public class BlockUpdateCallback implements ListUpdateCallback {

        public final List<DataBlockItemComparable<?>> blocks;

        public BlockUpdateCallback(@NonNull List<DataBlockItemComparable<?>> blocks) {
            this.blocks = blocks;
        }

        @Override
        public void onInserted(int position, int count) {
            onBlocksInserted(blocks, position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            onBlocksRemoved(blocks, position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            onBlocksMoved(blocks, fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            onBlocksChanged(blocks, position, count, payload);
        }
    }

    /**
     * Placeholder row for pagination progress with a fixed id and no data.
     */
    public static class ProgressBlock<T extends Parcelable> extends DataBlockItemComparable<T> {

        public final long id;
        public boolean active;
        public boolean attached;

        public ProgressBlock(long id) {
            super(null);
            this.id = id;
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> o) {
            // Never matches, so DiffUtil treats a progress row as removed and reinserted on every
            // rebuild.
            return false;
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }

        @Override
        public int hashCode() {
            // Constant, consistent with equals never being true.
            return 0;
        }

        @Override
        public long getId() {
            return this.id;
        }

        @Override
        public int getItemViewType() {
            return TYPE_PROGRESS;
        }

        public boolean isActive() {
            return this.active;
        }

        public void setActive(boolean value) {
            this.active = value;
        }

        public void setAttached(boolean value) {
            this.attached = value;
        }
    }

    /**
     * DiffUtil callback that delegates identity to areItemsTheSame on the blocks and content to
     * equals.
     */
    public static class BlockDiffCallback extends DiffUtil.Callback {

        public final List<? extends DataBlockItemComparable<?>> oldItems;
        public final List<? extends DataBlockItemComparable<?>> newItems;

        public BlockDiffCallback(
            List<? extends DataBlockItemComparable<?>> oldItems,
            List<? extends DataBlockItemComparable<?>> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return this.oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return this.newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            DataBlockItemComparable<?> oldItem = this.oldItems.get(oldItemPosition);
            DataBlockItemComparable<?> newItem = this.newItems.get(newItemPosition);
            return oldItem.areItemsTheSame(newItem);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            DataBlockItemComparable<?> oldItem = this.oldItems.get(oldItemPosition);
            DataBlockItemComparable<?> newItem = this.newItems.get(newItemPosition);
            return oldItem.equals(newItem);
        }

    }
}
