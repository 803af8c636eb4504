/*
 * Loads a window of feed pages from a content provider and groups the rows into FeedPage lists.
 * buildUri turns the page start, page count and page size into a limit and offset on the query
 * URI. The base loader runs the query with a total row count, and convertData(int, Cursor) splits
 * the rows into pages and sets morePagesExpected. loadInBackground then wraps the result with the
 * paging values and that flag. Subclasses supply the RestoreRecord that turns each row into an
 * item.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.SimplePagedLoaderResponse;
import com.zennezo.utils.restorerecords.RestoreRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedPagesLoader<T extends Parcelable> extends CursorConvertLoader<List<FeedPage<T>>> {
    public final int pageStart;
    public final int pageCount;
    public final int itemsPerPage;
    public boolean morePagesExpected;

    public static Uri buildUri(@NonNull Uri baseUri, int pageStart, int pageCount, int itemsPerPage) {
        Uri.Builder builder = baseUri.buildUpon();
        // Apply limit/offset into general content uri.
        ContractUtils.addQueryLimit(builder, pageCount * itemsPerPage);
        // Pages are 1-based: pageStart 3, pageCount 2 and itemsPerPage 20 give limit 40 and offset
        // 40, which covers rows 41 to 80.
        ContractUtils.addQueryOffset(builder, (pageStart - 1) * itemsPerPage);
        return builder.build();
    }

    public FeedPagesLoader(Context context, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder, int page, int pageCount) {
        // When no page size is given, it defaults to 20 items per page.
        this(context, uri, projection, selection, selectionArgs, sortOrder, page, pageCount, 20);
    }

    public FeedPagesLoader(Context context, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder, int pageStart, int pageCount, int itemsPerPage) {
        super(context, buildUri(uri, pageStart, pageCount, itemsPerPage), projection, selection,
                selectionArgs, sortOrder);
        this.pageStart = pageStart;
        this.pageCount = pageCount;
        this.itemsPerPage = itemsPerPage;

        // The total row count is requested so convertData(int, Cursor) can tell whether rows
        // remain beyond the loaded window.
        setLoadWithTotalRowsCount(true);
    }

    @Override
    public LoaderResponse<List<FeedPage<T>>> loadInBackground() {
        LoaderResponse<List<FeedPage<T>>> res = super.loadInBackground();
        // morePagesExpected holds whatever the last conversion set, and it is read only after the
        // base load has returned.
        return new SimplePagedLoaderResponse<>(res, pageStart, pageCount, itemsPerPage, morePagesExpected);
    }

    @Override
    public List<FeedPage<T>> convertData(int totalRows, Cursor cursor) {
        // First convert...
        List<FeedPage<T>> result = convertData(cursor);
        if (!result.isEmpty()) {
            FeedPage<T> last = result.get(result.size() - 1);
            // Calculate actual position in all loaded pages.
            int loadedRows = (last.getPage() - 1) * itemsPerPage + last.size();
            morePagesExpected = loadedRows < totalRows;
        } else {
            // When no rows were loaded, no further pages are expected.
            morePagesExpected = false;
        }
        // Discard a total rows count.
        return result;
    }

    @Override
    public List<FeedPage<T>> convertData(Cursor cursor) {
        List<FeedPage<T>> result = new ArrayList<>(pageCount);
        // Calculate active pages among loaded pages.
        FeedPage<T> page = null;
        RestoreRecord<T> helper = onCreateRestoreRecord(cursor);
        int prevChapterId = -1;
        for (int index = 0; cursor.moveToNext(); index++) {
            // Integer division of the row index picks the page: with 20 per page, rows 0-19 go to
            // pageStart and rows 20-39 to pageStart+1.
            int chapterId = index / itemsPerPage;
            if (chapterId != prevChapterId) {
                page = new FeedPage<>();
                page.setPage(pageStart + chapterId);
                // Save current chapter.
                prevChapterId = chapterId;
                // Put a new chapter into the results set.
                result.add(page);
            }
            // Fill chapter with records.
            T entry = helper.fromCursorRow(cursor);
            // Rows the helper cannot restore are skipped, so a page can hold fewer than
            // itemsPerPage items even when the cursor had enough rows.
            if (entry != null) {
                page.add(entry);
            }
        }
        // If no data set - return an empty page with set start.
        if (result.size() == 0) {
            // The result is never empty: a query with no rows gives a single empty page numbered
            // pageStart.
            page = new FeedPage<>();
            page.setPage(pageStart);
            result.add(page);
        }
        // Mark full paged data sets as complete.
        for (FeedPage<T> feedPage : result) {
            // A page is marked complete only when it holds exactly itemsPerPage items.
            feedPage.setComplete(feedPage.size() == itemsPerPage);
        }
        return result;
    }

    @NonNull
    public abstract RestoreRecord<T> onCreateRestoreRecord(Cursor cursor);

    public int getPageCount() {
        return pageCount;
    }

    public int getPageStart() {
        return pageStart;
    }

    public boolean isMorePagesExpected() {
        return morePagesExpected;
    }
}
