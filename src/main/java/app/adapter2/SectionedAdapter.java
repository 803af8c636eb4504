/*
 * Turns a FeedPageCache of pages into a flat item list for a RecyclerView, with optional edge
 * items and extra items supplied by subclasses. setItems, setSelected and addPage each build a new
 * cache, rebuild the list through buildItems, swap both fields, and then send the difference
 * between the old and new lists to RecyclerView. Subclasses must supply createItem for each entry
 * and may return extra items from createItems, createFooters and createHeaders. setPosition and
 * isSelectedPosition share the selected field, in which 1 marks the header edge and 2 marks the
 * footer edge.
 */
package app.adapter2;

import android.os.Parcelable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import com.zennezo.ui.fragment.IndexListener;
import com.zennezo.ui.fragment.SelectionListener;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.Recyclable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  The base class for Recycler views adapter with headers and footers items.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter implements SelectionListener, IndexListener {
    /**
     * These ids are Long.MIN_VALUE and the next value up, and isSelectedPosition recognises the
     * edge items by them.
     */
    private static final long HEADER_ID = Long.MIN_VALUE;
    private static final long FOOTER_ID = -9223372036854775807L;

    public FeedPageCache items;
    public ArrayList<ComparableItem> data;

    public final EdgeItem headerItem;
    public final EdgeItem footerItem;

    /**
     * These count the extra items last placed before and after the entries. buildItems resets
     * footerCount on every build but sets headerCount only when there are entries.
     */
    public int headerCount;
    public int footerCount;

    public final boolean showEmpty;
    public int selected = 0;

    /**
     * Edge items and selection handling apply to every subclass except HeaderlessAdapter.
     */
    public boolean hasHeader() {
        return !(this instanceof HeaderlessAdapter);
    }

    public SectionedAdapter() {
        super();
        FeedPageCache pageCache = new FeedPageCache(5);
        this.showEmpty = true;
        this.items = pageCache;
        this.data = new ArrayList<>();
        this.headerItem = new EdgeItem(HEADER_ID);
        this.footerItem = new EdgeItem(FOOTER_ID);
    }

    @Override
    public final int getItemCount() {
        return this.data.size();
    }

    @Override
    public final long getItemId(int i) {
        return this.data.get(i).getId2();
    }

    @Override
    public final int getItemViewType(int i) {
        return this.data.get(i).getViewType();
    }

    @Override
    public final void setSelected(@Nullable FeedPageCache pages) {
        // A null cache clears the list. Only its page list is used, and setItems builds its own
        // cache, so the object passed here is not kept.
        if (null == pages) {
            pages = new FeedPageCache(5);
        }
        setItems(pages.getPageList());
    }

    @NonNull
    @Override
    public final FeedPageCache getSelected() {
        return this.items;
    }

    /**
     * A page handed over as the selection's details is added like any other page.
     */
    @Override
    public final void setDetails(@Nullable FeedPage page) {
        addPage(page);
    }

    public final void addPage(@Nullable FeedPage page) {
        // Null or empty pages are ignored and send no update.
        if (page != null && page.items.size() > 0) {
            final FeedPageCache oldCache = this.items;
            final ArrayList<ComparableItem> oldItems = this.data;

            // Copy the current pages and append the new one
            final FeedPageCache pageCache = new FeedPageCache(oldCache.maxPages);
            pageCache.pages.putAll(oldCache.pages);
            pageCache.addPage(page);

            final ArrayList<ComparableItem> newItems = buildItems(pageCache);

            // Both fields are replaced before the diff is dispatched, so the item count seen
            // during the notifications is already the new one.
            this.items = pageCache;
            this.data = newItems;

            // The diff compares the old and new lists, and its updates go to a MiscHelpers built
            // with this adapter and the old list.
            androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffCallback(oldItems, 1, newItems))
                                       .dispatchUpdatesTo(new MiscHelpers(4, this, oldItems));
        }
    }

    @Override
    public final void setItems(@Nullable List<? extends FeedPage> newEntries) {
        // A null list is treated as empty, which clears the adapter; otherwise pages are added in
        // the order given.
        if (null == newEntries) {
            newEntries = Collections.emptyList();
        }

        final ArrayList<ComparableItem> oldItems = this.data;

        final FeedPageCache pageCache = new FeedPageCache(5);

        for (FeedPage page : newEntries) {
            pageCache.addPage(page);
        }

        final ArrayList<ComparableItem> newItems = buildItems(pageCache);

        // Replace
        this.items = pageCache;
        this.data = newItems;

        androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffCallback(oldItems, 1, newItems))
                                   .dispatchUpdatesTo(new MiscHelpers(4, this, oldItems));
    }

    /**
     * Adds a data set change notification.
     *
     * @param positionStart the position they were inserted at.
     * @param itemCount the number of items inserted.
     */
    public void onItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Adds a data set change notification.
     *
     * @param items the previous item list.
     * @param positionStart the position they were removed from.
     * @param itemCount the number of items removed.
     */
    public void onItemsRemoved(ArrayList<ComparableItem> items, int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    /**
     *
     * @param pages options list to process
     * @param totalCount count of the data
     * @param target list the created items are added to
     */
    public void addItems(@NonNull FeedPageCache pages, int totalCount,
                         @NonNull ArrayList<ComparableItem> target) {
        // Entries 0 to totalCount - 1 are read in order, and each one is wrapped by createItem.
        for (int i = 0; i < totalCount; ++i) {
            Parcelable entry = pages.getItemAt(i);
            target.add(createItem(entry));
        }
    }

    /**
     * The base version adds no items before the entries, and buildItems treats null as none.
     */
    @SuppressWarnings("UnusedParameters")
    public List<ComparableItem> createItems(@NonNull FeedPageCache pages, int totalCount) {
        return null;
    }

    /**
     * These items are shown only when there are no entries; null leaves the empty list empty.
     */
    public List<ComparableItem> createHeaders() {
        return null;
    }

    /**
     * These items are placed after the entries; null adds none.
     */
    @SuppressWarnings("UnusedParameters")
    public List<ComparableItem> createFooters(@NonNull FeedPageCache pages, int totalCount) {
        return null;
    }

    @Override
    @CallSuper
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Recyclable holders are released before the default handling decides the result.
        if (holder instanceof Recyclable) {
            ((Recyclable)holder).recycle();
        }
        return super.onFailedToRecycleView(holder);
    }

    @Override
    @CallSuper
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof Recyclable) {
            ((Recyclable)holder).recycle();
        }
    }

    @Override
    public final void setPosition(int selected) {
        // Nothing happens without edge items or when the selection is unchanged. Otherwise only
        // the visible edge rows, which are the first and last positions, are redrawn.
        if (hasHeader() && selected != this.selected) {
            this.selected = selected;

            if (headerItem.visible) {
                notifyItemChanged(0);
            }
            if (footerItem.visible) {
                notifyItemChanged(data.size() - 1);
            }
        }
    }

    public final Item getItemAt(int index) {
        return this.data.get(index);
    }

    public int getSelected2() {
        return selected;
    }

    public abstract ComparableItem createItem(@NonNull Parcelable event);

    @NonNull
    public final ArrayList<ComparableItem> buildItems(@NonNull FeedPageCache pages) {
        final int totalCount = pages.getItemCount();
        final ArrayList<ComparableItem> target = new ArrayList<>();

        // The edge flags and the footer count are reset first, so a build with no entries leaves
        // both edges hidden.
        headerItem.visible = false;
        footerItem.visible = false;
        footerCount = 0;

        if (totalCount > 0) {
            // The header edge appears only past the first page. With pages starting at 3, 10
            // entries and no extras, the list is header, 10 items, footer, which makes 12 rows;
            // starting at page 1 it has 11 rows.
            if (hasHeader() && pages.getFirstPageNumber() > 1) {
                target.add(headerItem);
                headerItem.visible = true;
            }

            final List<ComparableItem> headers = createItems(pages, totalCount);
            if (headers != null) {
                headerCount = headers.size();
                target.addAll(headers);
            } else {
                headerCount = 0;
            }

            addItems(pages, totalCount, target);

            final List<ComparableItem> footers = createFooters(pages, totalCount);
            if (footers != null) {
                footerCount = footers.size();
                target.addAll(footers);
            }

            if (hasHeader()) {
                target.add(footerItem);
                footerItem.visible = true;
            }
        } else if (showEmpty) {
            final List<ComparableItem> headers = createHeaders();

            if (null != headers) {
                target.addAll(headers);
            }
        }

        return target;
    }

    public final boolean isSelectedPosition(int position) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
        final Item item = getItemAt(position);
        final long id = item.getId2();
        int selected = getSelected2();

        // Selection 1 marks the header item, selection 2 the footer item
        return (id == HEADER_ID && selected == 1)
                || (id == FOOTER_ID && selected == 2);
    }
}
