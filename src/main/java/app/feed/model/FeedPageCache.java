/*
 * Keeps a window of consecutive feed pages in a TreeMap keyed by page number, capped at maxPages.
 * addPage only accepts a page that is already present or directly adjacent to the current range,
 * evicting from the opposite end when full, so the stored pages stay contiguous. Item lookups
 * treat the pages, in ascending page number, as one flat list.
 */
package app.feed.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.TreeMap;

import app.error.MappingUtils;

public final class FeedPageCache {

    public final TreeMap pages;
    public final int maxPages;

    public FeedPageCache(int maxPages) {
        this.pages = new TreeMap();
        // Rejects 0 and negatives, so the cache can always hold at least the page just added.
        if (maxPages < 1) {
            throw new IllegalArgumentException(MappingUtils.concatIntAndString(maxPages,
                    "Must me at list one page but was "));
        }
        this.maxPages = maxPages;
    }

    public final void addPage(FeedPage page) {
        int pageNumber = page.pageNumber;
        int size = pages.size();
        if (size > 0) {
            int first = getFirstPageNumber();
            int last = getLastPageNumber();
            // With pages 4..6 the accepted range is 3..7; 2 or 8 would leave a gap and are
            // rejected. An empty cache takes any page number.
            if (pageNumber < first - 1 || pageNumber > last + 1) {
                throw new IllegalArgumentException(new StringBuilder(
                        "Page must be in range [")
                        .append(first - 1)
                        .append("..")
                        .append(last + 1)
                        .append("], but was ")
                        .append(pageNumber)
                        .toString());
            }
            // When the cache is full, drops the page at the far end from the new one. For example,
            // with maxPages 3 and pages 4..6, adding 7 evicts 4, leaving 5..7. Adding 3 instead
            // evicts 6, leaving 3..5. Replacing a page that is already present evicts nothing.
            if (size + 1 > maxPages && !pages.containsKey(pageNumber)) {
                Integer key = pageNumber < first
                        ? last // Remove last page (page after added)
                        : first; // Remove first page (page before the added one)
                pages.remove(key);
            }
        }
        pages.put(pageNumber, page);
    }

    public final int getLastPageNumber() {
        // TreeMap.lastKey throws NoSuchElementException while no page is stored;
        // getFirstPageNumber behaves the same.
        return (Integer) pages.lastKey();
    }

    @NonNull
    public final FeedPage getLastPage() {
        // lastEntry is null on an empty map, so this throws NullPointerException there.
        return (FeedPage) pages.lastEntry().getValue();
    }

    @Nullable
    public final Parcelable getItemAt(int position) {
        if (position < 0) {
            throw new ArrayIndexOutOfBoundsException(position);
        }
        // Walks pages in page order, p being the number of items in earlier pages. Example: pages
        // holding 3 and 2 items, position 4: s becomes 3, then 5, and item 4 - 3 = 1 of the second
        // page is returned.
        int p = 0;
        for (Object page : pages.keySet()) {
            FeedPage c = (FeedPage) pages.get(page);
            int s = p + c.items.size();
            if (position < s) {
                int i = position - p;
                return c.getItem(i);
            }
            p = s;
        }
        // If page is not present or position is out of range
        throw new ArrayIndexOutOfBoundsException(position);
    }

    public final boolean isEmpty() {
        // Also true when pages exist but none of them holds an item.
        return pages.isEmpty() || getItemCount() == 0;
    }

    public final int getItemCount() {
        int s = 0;
        for (Object page : pages.values()) {
            s += ((FeedPage) page).items.size();
        }
        return s;
    }

    public final int getFirstPageNumber() {
        return (Integer) pages.firstKey();
    }

    public final FeedPage getPage(int pageNumber) {
        // Returns null for a page number not in the cache.
        return (FeedPage) pages.get(pageNumber);
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    public final ArrayList getPageList() {
        ArrayList result = new ArrayList(pages.size());
        result.addAll(pages.values());
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeedPageCache that = (FeedPageCache) o;
        return maxPages == that.maxPages &&
                Objects.equals(pages, that.pages);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(pages, maxPages);
    }
}
