/*
 * Binds a BookmarksFragment to its OptionsAdapter. isItemEnabled decides from the account's sync
 * check whether to collapse the list and start or restart loader 7 for the user, and incoming
 * FeedPage results are appended to the adapter's page cache. Selection is read-only, as
 * setSelected always throws.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import app.feed.model.AccountSettings;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.consent.util.IntentActions;
import app.adapter2.OptionsAdapter;

import java.util.Collections;
import java.util.List;

public final class SelectionCallbacks implements ItemFilter, SelectionListener {

    public final BookmarksFragment fragment;
    public final OptionsAdapter model;

    public SelectionCallbacks(BookmarksFragment fragment, OptionsAdapter model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public boolean isItemEnabled(int position) {
        // position is never consulted; a detached fragment gives false without touching the
        // adapter.
        BookmarksFragment fragment = this.fragment;
        boolean enabled;
        if (fragment.getHost() != null) {
            AccountSettings settings = fragment.presenter.getAuthState();
            if (settings.shouldSync(2)) {
                fragment.adapter.setExpanded(false);
                Bundle args = new Bundle(1);
                args.putLong(IntentActions.EXTRA_USER_ID, settings.userId);
                loader2.LoaderManager loaderManager = loader2.LoaderManager.getInstance(fragment);
                // initLoader while the cache is empty, restartLoader once it holds pages, so a new
                // load runs even over existing data.
                if (model.items2.getItemCount() == 0) {
                    loaderManager.initLoader(
                            7,
                            args,
                            fragment.refreshHelper2
                    );
                } else {
                    loaderManager.restartLoader(
                            7,
                            args,
                            fragment.refreshHelper2
                    );
                }
                enabled = true;
            } else {
                fragment.adapter.setExpanded(true);
                enabled = false;
            }
        } else {
            enabled = false;
        }
        return enabled;
    }

    @Override
    public FeedPageCache getSelected() {
        return model.items2;
    }

    @Override
    public void setSelected(FeedPageCache item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDetails(FeedPage item) {
        OptionsAdapter model = this.model;
        // Null pages and pages numbered 0 or below are skipped; each added page triggers its own
        // refresh.
        if (item != null && item.pageNumber > 0) {
            model.items2.addPage(item);
            model.refresh();
        }
    }

    @Override
    public void setItems(List items) {
        // Example: pages numbered 0, 1 and 2 add two pages and refresh twice; a null list adds
        // nothing.
        if (items == null) {
            items = Collections.emptyList();
        }
        for (Object item : items) {
            setDetails((FeedPage) item);
        }
    }
}
