/*
 * Search results screen for groups, built on the generic results fragment. It supplies a header
 * adapter wired to a shared click listener, plus a decoration that adds spacing above the first
 * row. It also supplies a cache key and a result type string. Loaders are paged loaders built for
 * each query and page, with their refresh and draft flags turned off.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.HeaderAdapter;
import app.feed.model.Group2;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.loaders.DraftPagedLoader;
import androidx.loader.content.Loader;

import com.google.firebase.crashlytics.internal.concurrency.b_2;

public class GroupsFragment
        extends SearchResultsFragment2<Group2, HeaderAdapter> {
    public static final int STABLE = 0;
    /**
     * Created once per fragment and set on every adapter from createAdapter, so all of its
     * adapters share this one listener.
     */
    public final b_2 adapterListener = new b_2(this, 27);

    @Override
    public final String getCacheKey() {
        return "com.zennezo.ui.fragment.U";
    }

    @Override
    public final HeaderAdapter createAdapter(Context context) {
        ImageLoader loader = BitmapShaders.of(this);
        HeaderAdapter adapter = new HeaderAdapter(context, loader);
        adapter.clickListener = adapterListener;
        return adapter;
    }

    @Override
    public final void decorateRecyclerView(RecyclerView recyclerView) {
        super.decorateRecyclerView(recyclerView);
        // Added after the base decorations. Variant 0 adds top spacing only above the item at
        // binding position 0.
        recyclerView.addItemDecoration(new TopSpacingDecoration(0));
    }

    @Override
    public final String getResultType() {
        return "Groups";
    }

    @Override
    public final Loader createLoader(FragmentActivity activity, Account account, String query, int page, boolean ignorePrefetch) {
        // Each call builds a new loader for the given account, query and page. Both flags are set
        // to false before it is returned.
        DraftPagedLoader loader = new DraftPagedLoader(activity, account, query, page);
        loader.forceRefresh = false;
        loader.isDraft = false;
        return loader;
    }

}
