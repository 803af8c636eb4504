package com.zennezo.utils;

/**
 * An object to provide paging information for the call to the latest request.
 */
public interface PagedLoaderResponse {

    /**
     * Returns the number of pages.
     */
    int getPageCount();

    /**
     * Returns how many items this loader has been configured to fetch per page.
     */
    int getItemsPerPage();

    /**
     * Returns the page number that this loader has been configured to start with.
     */
    int getStartPage();

    /**
     * Returns {@code true} if more pages call is expected.
     */
    boolean isMorePagesExpected();
}
