package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import app.feed.model.FeedPage;
import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.CodedResult;
import mapper.CursorMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads items split into {@link FeedPage}s; {@link #hasMore} tells whether more items follow
 * the loaded pages.
 */
public abstract class PagedCursorLoader extends ConvertingCursorLoader {

    /**
     * Page numbers start at 1. Each FeedPage holds up to groupSize items, and one load covers
     * pageSize pages.
     */
    public final int page;
    public final int pageSize;
    public final int groupSize;
    public final Class itemClass;

    public boolean hasMore;

    public PagedCursorLoader(Context context, Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder,
                             int page, int pageSize, int groupSize,
                             Class itemClass) {
        // groupSize must be positive, because it later divides row indexes. For example, page 3,
        // pageSize 2 and groupSize 10 give LM=20 and OFF=20.
        super(
                context,
                uri.buildUpon()
                        .appendQueryParameter(
                                "LM",
                                String.valueOf(pageSize * groupSize))
                        .appendQueryParameter(
                                "OFF",
                                String.valueOf((page - 1) * groupSize))
                        .build(),
                projection, selection, selectionArgs, sortOrder);

        this.page = page;
        this.pageSize = pageSize;
        this.groupSize = groupSize;
        this.itemClass = itemClass;
        extendedQuery = true;
    }

    @Override
    public Outcome loadInBackground() {
        Outcome result = loadInBackgroundOutcome();
        return new CodedResult(result, page, pageSize);
    }

    @Override
    public final Object convertCursorWithExtras(Cursor c, int total) {
        List list = convertCursor(c);
        if (!list.isEmpty()) {
            FeedPage w = (FeedPage) android.support.v4.media.c_2.e(1, (ArrayList) list);
            // For example, w.number 3, groupSize 10 and 4 entries reach item 24, so hasMore is
            // true only when total exceeds 24.
            hasMore = (w.pageNumber - 1) * groupSize + w.items.size() < total;
        } else {
            hasMore = false;
        }
        return list;
    }

    @Override
    public final List convertCursor(Cursor c) {
        FeedPage items = null;
        ArrayList pages = new ArrayList(pageSize);

        CursorMapper reader = createItemReader(c);
        // i counts cursor rows, including rows the reader turns into null. Page boundaries
        // therefore follow rows, not kept items.
        for (int i = 0, current = -1; c.moveToNext(); i++) {
            final int pi = i / groupSize;
            if (pi != current) {
                current = pi;
                items = new FeedPage(itemClass);
                // The first page built here is numbered page, and each later page is numbered one
                // higher.
                items.pageNumber = current + page;
                pages.add(items);
            }

            Parcelable item = (Parcelable) reader.read(c);
            if (item != null) {
                items.addItem(item);
            }
        }

        // An empty cursor still yields one empty page numbered page, so callers always receive at
        // least one page.
        if (pages.size() == 0) {
            items = new FeedPage(itemClass);
            items.pageNumber = page;
            pages.add(items);
        }

        for (int i = 0, size = pages.size(); i < size; i++) {
            items = (FeedPage) pages.get(i);
            // A page is complete only when it kept exactly groupSize items (a page where null
            // items were skipped is not): only a complete page can have more after it.
            items.hasMore = items.items.size() == groupSize;
        }

        return pages;
    }

    /**
     * Creates an implementation of {@link CursorMapper} for supplied cursor to read items
     * represented by this loader from.
     *
     * @param c the cursor to read items represented by this loader from
     * @return an instance of {@link CursorMapper}
     */
    public abstract CursorMapper createItemReader(Cursor c);
}
