/*
 * Holds a window of feed pages keyed by page number in a sorted TreeMap and presents their items
 * as one list in page order. add accepts only a page that is next to or inside the current range.
 * When a new page would push the count past maxPages, add evicts the page at the opposite end, so
 * the window slides as pages are added forward or backward. get, size and asList walk the pages in
 * ascending order and recompute positions from the current page sizes on every call.
 */
package com.zennezo.content.model.community;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MergedFeed<T extends Parcelable> {
    @NonNull
    public final TreeMap<Integer, FeedPage<T>> pages;
    /**
     * Always at least 1, which the last constructor enforces; the no-argument constructor uses 5.
     */
    public final int maxPages;

    public MergedFeed() {
        this(5);
    }

    /**
     * Returns the evicted page if one was dropped. Otherwise it returns the page previously stored
     * under the same number, or null. On an empty feed any page number is accepted.
     */
    public FeedPage<T> add(@NonNull FeedPage<T> page) {
        int insertPage = page.getPage();
        int totalPages = pages.size();
        FeedPage<T> remove = null;
        if (totalPages > 0) {
            int firstPage = getFirstPageNumber();
            int lastPage = getLastPageNumber();
            int min = firstPage - 1;
            int max = lastPage + 1;
            // Allows one page past either end. With pages 3..7, numbers 2..8 are accepted and 1 or
            // 9 throws.
            if (insertPage < min || insertPage > max) {
                throw new IllegalArgumentException(
                        "Page must be in range [" + min + ".." + max + "], but was " + insertPage);
            }
            // This is counted only when insertPage is new, so replacing an existing entry never
            // evicts an end page.
            if (!pages.containsKey(insertPage)) {
                ++totalPages; // because we are adding a page
            }
            if (totalPages > maxPages) {
                // Determine what page should we evict.
                int evictPage = insertPage < firstPage ? lastPage : firstPage;
                remove = pages.remove(evictPage);
            }
        }
        FeedPage<T> result = pages.put(insertPage, page);
        // When a page was evicted, the caller gets that page rather than the value put() replaced.
        return remove != null ? remove : result;
    }

    @NonNull
    public List<T> asList() {
        // size() walks every page just to presize the list.
        List<T> pageItems = new ArrayList<>(size());
        for (Integer pageNumber : pages.keySet()) {
            FeedPage<T> page = pages.get(pageNumber);
            pageItems.addAll(page.asList());
        }
        return pageItems;
    }

    public void clear() {
        pages.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MergedFeed<?> that = (MergedFeed<?>) o;
        return this.maxPages == that.maxPages &&
                ObjectsCompat.equals(this.pages, that.pages);
    }

    /**
     * Finds the page holding the position by adding up page sizes in page order. With page sizes
     * 10 and 4, position 12 returns item 2 of the second page. A position at or past size() throws
     * ArrayIndexOutOfBoundsException.
     */
    public T get(int position) {
        if (position < 0) {
            throw new ArrayIndexOutOfBoundsException(position);
        }
        int start = 0;
        int end;
        for (Integer pageNumber : pages.keySet()) {
            FeedPage<T> page = pages.get(pageNumber);
            int pageSize = page.size();
            end = start + pageSize;
            if (position < end) {
                return page.get(position - start);
            }
            start = end;
        }
        throw new ArrayIndexOutOfBoundsException(position);
    }

    public FeedPage<T> getFirstPage() {
        // firstEntry() returns null on an empty map, so calling this on an empty feed throws
        // NullPointerException.
        return pages.firstEntry().getValue();
    }

    public int getFirstPageNumber() {
        // firstKey() throws NoSuchElementException when no pages are held; the same holds for
        // lastKey() below.
        return pages.firstKey();
    }

    public FeedPage<T> getLastPage() {
        return pages.lastEntry().getValue();
    }

    public int getLastPageNumber() {
        return pages.lastKey();
    }

    public FeedPage<T> getPage(int pageNumber) {
        return pages.get(pageNumber);
    }

    /**
     * Returns a new list in ascending page order, so changes to the list do not alter the feed.
     */
    @NonNull
    public List<FeedPage<T>> getPages() {
        List<FeedPage<T>> result = new ArrayList<>(totalPages());
        result.addAll(pages.values());
        return result;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(pages, maxPages);
    }

    public boolean isEmpty() {
        // Also true when pages are held but none of them has items.
        return pages.isEmpty() || size() == 0;
    }

    public int size() {
        int total = 0;
        for (FeedPage<T> page : pages.values()) {
            total += page.size();
        }
        return total;
    }

    public int totalPages() {
        return pages.size();
    }

    public MergedFeed(int maxPages) {
        this(new TreeMap<>(), maxPages);
    }

    /**
     * Copies the entries into a new map, so adding pages to one feed does not change the other.
     * The FeedPage objects themselves are shared.
     */
    public MergedFeed(@NonNull MergedFeed<T> from) {
        this(from.maxPages);
        this.pages.putAll(from.pages);
    }

    /**
     * Keeps the given map itself instead of a copy, so changes the caller later makes to it show
     * in this feed.
     */
    public MergedFeed(@NonNull TreeMap<Integer, FeedPage<T>> pages, int maxPages) {
        if (maxPages < 1)
            throw new IllegalArgumentException(
                    "Must me at list one page but was " + maxPages);
        this.pages = pages;
        this.maxPages = maxPages;
    }
}
