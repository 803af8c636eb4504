/*
 * Adds search details to a paged loader response: whether it is a default response, the query text
 * and the corrected query text. The Builder gathers these and the paging values through chained
 * setters, in any order, and build passes them to the constructor. Fields left unset keep Java
 * defaults (0, false, null), except morePagesExpected, which starts true.
 */
package com.zennezo.utils;

public class SearchPagedLoaderResponse<T> extends SimplePagedLoaderResponse<T> {

    public final boolean defaultResponse;

    public final String queryText;

    public final String correctedQueryText;

    public SearchPagedLoaderResponse(LoaderResponse<T> delegate
            , int startPage
            , int pageCount
            , int itemsPerPage
            , boolean morePagesExpected
            , boolean defaultResponse
            , String queryText
            , String correctedQueryText) {
        // Paging values and the delegate go to SimplePagedLoaderResponse; only the search fields
        // are kept here.
        super(delegate, startPage, pageCount, itemsPerPage, morePagesExpected);
        this.defaultResponse = defaultResponse;
        this.queryText = queryText;
        this.correctedQueryText = correctedQueryText;
    }

    public String getQueryText() {
        return queryText;
    }

    public boolean isDefaultResponse() {
        return defaultResponse;
    }

    public String getCorrectedQueryText() {
        return correctedQueryText;
    }

    public static class Builder<T> {
        public final LoaderResponse<T> response;

        public int pageStart;

        public int pageCount;

        public int itemsPerPage;

        public String queryText;

        public String correctedQueryText;

        /**
         * Starts true, so a built response reports more pages unless setMorePagesExpected(false)
         * is called.
         */
        public boolean morePagesExpected = true;

        public boolean defaultResponse;

        public Builder(LoaderResponse<T> response) {
            this.response = response;
        }

        public Builder<T> setPageParams(int pageStart, int pageCount, int itemsPerPage) {
            this.pageStart = pageStart;
            this.pageCount = pageCount;
            this.itemsPerPage = itemsPerPage;
            return this;
        }

        public Builder<T> setQueryText(String queryText) {
            this.queryText = queryText;
            return this;
        }

        public Builder<T> setCorrectedQueryText(String correctedQueryText) {
            this.correctedQueryText = correctedQueryText;
            return this;
        }

        public Builder<T> setMorePagesExpected(boolean morePagesExpected) {
            this.morePagesExpected = morePagesExpected;
            return this;
        }

        public Builder<T> setIsDefaultResponse(boolean defaultResponse) {
            this.defaultResponse = defaultResponse;
            return this;
        }

        /**
         * Each call makes a new response from the builder's current fields, and all of them share
         * the same delegate. Changing the builder afterwards leaves earlier responses as they
         * were.
         */
        public SearchPagedLoaderResponse<T> build() {
            return new SearchPagedLoaderResponse<>(response, pageStart, pageCount,
                    itemsPerPage, morePagesExpected, defaultResponse, queryText,
                    correctedQueryText);
        }
    }
}
