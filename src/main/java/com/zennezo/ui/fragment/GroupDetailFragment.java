/*
 * Shows the topics of one group as a paged, searchable feed. onCreate reads the Group2 from the
 * arguments under GROUP_ARG, and createLoader later passes that group with the query and tag to a
 * ResourcePagedLoader, so the arguments must carry the group before any load. The adapter is a
 * FeedAdapter2 with photos forced on and clicks routed to adapterListener, and the list gets
 * spacing and corner-badge decorations. The search-tracking hooks do nothing here. When the auth
 * state allows sync type 1, onViewCreated starts loader 1 for the signed-in user through
 * loaderCallbacks5.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.FeedAdapter2;
import androidx.loader.app.LoaderManager;
import com.zennezo.R;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import app.dailydeals.SpacingItemDecoration;
import app.consent.util.IntentActions;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.loaders.AbstractPagedLoader;
import app.loaders.ResourcePagedLoader;
import app.taskloader.Loader;

public class GroupDetailFragment extends SearchResultsFragment2<Topic2, FeedAdapter2> {
    /**
     * The key is scoped by the fully qualified class name of this fragment.
     */
    public static final String GROUP_ARG = GroupDetailFragment.class.getName() + ".GROUP";

    /**
     * Set in onCreate from the arguments and read by createLoader for every load.
     */
    public Group2 group;

    /**
     * Callbacks for loader 1, which onViewCreated starts.
     */
    public final MultiCallbacks loaderCallbacks5 =
            new MultiCallbacks(this, 2);
    /**
     * Installed as the adapter's click listener in createAdapter.
     */
    public final LinearDuration adapterListener =
            new LinearDuration(this, 8);

    @Override
    public final void trackResultsViewed() {
        // Do nothing
    }

    @Override
    public final void sendAutocorrectEvent() {
        // Do nothing
    }

    @Override
    public final void sendOverrideAutocorrectEvent() {
        // Do nothing
    }

    @Override
    public final String getResultType() {
        return null;
    }

    @Override
    public final boolean hasItemDecorations() {
        return false;
    }

    @Override
    public final String getSubtitle() {
        return "Group_detail";
    }

    @Override
    public final String getDescription() {
        return "Community";
    }

    @Override
    public String getCacheKey() {
        // The key is fixed, so every instance shares the same cache key whichever group it shows.
        return "com.zennezo.ui.fragment.u0";
    }

    @Override
    public final FeedAdapter2 createAdapter(@NonNull Context context) {
        ImageLoader imageLoader = BitmapShaders.getImageLoader(this);
        FeedAdapter2 adapter = new FeedAdapter2(context, imageLoader);
        adapter.clickListener = adapterListener;
        // Only when photos are off does it switch them on and then pass the adapter's own items
        // back to setSelected after the flag change.
        if (!adapter.showPhotos) {
            adapter.showPhotos = true;
            adapter.setSelected(adapter.items);
        }
        return adapter;
    }

    @Override
    public final void decorateRecyclerView(@NonNull RecyclerView recyclerView) {
        // Superclass decorations go first, then spacing of keyline_1 pixels, then the corner badge
        // decoration, in that order.
        super.decorateRecyclerView(recyclerView);
        int space = recyclerView.getResources()
                .getDimensionPixelSize(R.dimen.keyline_1);
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(space, 15)
        );
        recyclerView.addItemDecoration(
                new CornerBadgeDecoration(recyclerView.getContext(), 6)
        );
    }

    @Override
    public Loader createLoader(androidx.fragment.app.FragmentActivity activity, Account account, @Nullable String query, int tag, boolean forceReload) {
        AbstractPagedLoader loader = new ResourcePagedLoader(
                activity,
                account,
                group,
                query,
                tag
        );
        // Copies forceReload onto the loader so a forced reload reaches it.
        loader.forceRefresh = forceReload;
        return loader;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        group = AppHelpers.getParcelableCompat(args, GROUP_ARG, Group2.class);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        AccountSettings settings = presenter.getAuthState();
        // Loader 1 starts only when sync type 1 is allowed; initLoader reuses an existing loader 1
        // rather than restarting it, for example after a configuration change.
        if (settings.shouldSync(1)) {
            Bundle args = new Bundle(1);
            args.putLong(IntentActions.EXTRA_USER_ID, settings.userId);
            loaderManager.initLoader(1, args, loaderCallbacks5);
        }
    }
}
