/*
 * Contract for a source of search queries. Listeners register and unregister for new queries, the
 * current query may be null, and a query is submitted with an autocorrect flag next to a check for
 * whether autocorrect is enabled.
 */
package com.zennezo.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SearchQueryProvider {

    void registerQueryListener(@NonNull QueryListener queryListener);

    void unregisterQueryListener(@NonNull QueryListener queryListener);

    @Nullable
    String getQuery();

    interface QueryListener {
        void onQuery(@NonNull String query);
    }

    void submitQuery(@NonNull String query, boolean enableAutocorrect);

    boolean isAutocorrectEnabled();
}
