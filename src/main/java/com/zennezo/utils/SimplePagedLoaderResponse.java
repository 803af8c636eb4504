/*
 * Wraps a LoaderResponse in LoaderResponseWrapper and adds fixed paging data for the
 * PagedLoaderResponse interface: start page, page count, items per page and whether more pages are
 * expected. Values are stored as given, with no range checks.
 */
package com.zennezo.utils;

public class SimplePagedLoaderResponse<T> extends LoaderResponseWrapper<T>
        implements PagedLoaderResponse {
    public final int startPage;
    public final int pageCount;
    public final int itemsPerPage;
    public final boolean morePagesExpected;

    public SimplePagedLoaderResponse(LoaderResponse<T> delegate, int startPage, int pageCount,
            int itemsPerPage, boolean morePagesExpected) {
        // The delegate goes to LoaderResponseWrapper; this class holds only the paging values.
        super(delegate);
        this.startPage = startPage;
        this.pageCount = pageCount;
        this.itemsPerPage = itemsPerPage;
        this.morePagesExpected = morePagesExpected;
    }

    @Override
    public boolean isMorePagesExpected() {
        return morePagesExpected;
    }

    /**
     * See {@link PagedLoaderResponse#getStartPage()}
     */
    @Override
    public int getStartPage() {
        return startPage;
    }

    /**
     * See {@link PagedLoaderResponse#getPageCount()}
     */
    @Override
    public int getPageCount() {
        return pageCount;
    }

    /**
     * See {@link PagedLoaderResponse#getItemsPerPage()}
     */
    @Override
    public int getItemsPerPage() {
        return itemsPerPage;
    }
}
