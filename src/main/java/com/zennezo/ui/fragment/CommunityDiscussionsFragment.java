/*
 * Paged list of community discussions for the signed-in account, with a follow toggle per row and
 * error snackbars. Pages come from createLoader, started through isItemSelectable with the account
 * and page index; loader 160 with the user id runs while the auth state allows sync. Three
 * DiscussionListener instances handle error broadcasts, row taps and follow toggles, each calling
 * back into this fragment. The error receiver is registered in onResume and removed in onPause,
 * and setMenuVisibility shows or dismisses the snackbars as the page's visibility changes.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.MixedAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.loaders2.ItemKeySet;
import app.decor.SpacingItemDecoration;
import app.decor.InsetDividerDecoration;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.taskloader.Loader;
import loader2.LoaderManager;
import loader2.LoaderManager2;
import app.loaders.SwitchableLoader;
import app.feed.model.AccountSettings;
import app.feed.model.Topic2;
import app.account.AccountProfile;
import app.feed.ui.StatusViews;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.content.commands.TopicStateCommand;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.feeding.FragmentCallbackHolder;

public class CommunityDiscussionsFragment extends SnackbarListFragment<Topic2, MixedAdapter> {

    /**
     * Bundle key for the page index, written by isItemSelectable and read by createLoader.
     */
    public static final String PAGE_KEY = CommunityDiscussionsFragment.class.getName() + ".PAGE";

    /**
     * Receives ACTION_ERROR broadcasts only between onResume and onPause.
     */
    public final ErrorReceiver receiver = new ErrorReceiver(2, new DiscussionListener(this));

    public final DiscussionListener likeListener = new DiscussionListener(this);

    public final DiscussionListener bookmarkListener = new DiscussionListener(this);

    /**
     * Callbacks for loader 160, started in onViewCreated and onAccountValidated.
     */
    public final FragmentCallbackHolder loaderCallbacks = new FragmentCallbackHolder(this, 8);

    /**
     * Undo prompt shown after an unfollow; dismissed and cleared when the menu becomes hidden.
     */
    public CustomSnackbar undoSnackbar;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * Error snackbar set by DiscussionListener.onError; kept across visibility changes so it can
     * be shown again.
     */
    public CustomSnackbar pendingSnackbar;

    /**
     * Read by DiscussionListener to decide the toggle direction; while null, follow toggles are
     * ignored.
     */
    public ItemKeySet followedTopics;

    @Override
    public final boolean isItemSelectable(int index) {
        // A null host means the fragment is detached, so no page loader is started and the request
        // is refused.
        if (getHost() != null) {
            Bundle a = new Bundle(2);
            a.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
            a.putInt(PAGE_KEY, index);
            startLoader(a);
            return true;
        }
        return false;
    }

    @Override
    public final void onAccountValidated(AccountProfile profile, AccountSettings d) {
        if (getHost() != null) {
            LoaderManager2 manager = LoaderManager.create(this);
            // With sync allowed, paging restarts and loader 160 is restarted for the current user
            // id; otherwise both loaders 159 and 160 are destroyed.
            if (d.shouldSync(1)) {
                restartPagination();
                Bundle a = new Bundle(1);
                a.putLong(IntentActions.EXTRA_USER_ID, d.userId);
                manager.restartLoader(160, a, loaderCallbacks);
            } else {
                NavigationUtils.destroyLoader(manager, 159);
                NavigationUtils.destroyLoader(manager, 160);
            }
        }
    }

    @Override
    public final String getDescription() {
        return "Community";
    }

    @Override
    public final String getSubtitle() {
        return "Discussions_posted_in";
    }

    @Override
    public final void onFirstScreenView() {
        // Screen name and section come from getSubtitle and getDescription, so both strings feed
        // the tracker.
        getTracker().trackScreenView(getActivity(), getSubtitle(), getDescription(), null);
    }

    @Override
    public final MixedAdapter createAdapter(Context context) {
        ImageLoader iml = BitmapShaders.with(this);
        return new MixedAdapter(context, iml);
    }

    @Override
    public final void onAdapterAttached(MixedAdapter a) {
        a.clickListener = likeListener;
        // The follow toggle is the adapter's parcelable action (its dragListener).
        a.dragListener = bookmarkListener;
    }

    @Override
    public final void decorateRecyclerView(RecyclerView recyclerView) {
        Resources r = getResources();
        // Spacing is added before the inset divider; decorations apply in the order they are
        // added.
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                r.getDimensionPixelSize(R.dimen.v3_grid_base_little_gap)));
        int divGap = r.getDimensionPixelSize(R.dimen.mt4_divider_spacing);
        recyclerView.addItemDecoration(new InsetDividerDecoration(requireContext(), divGap, 16));
    }

    @Override
    public final String getCacheKey() {
        return "com.zennezo.ui.fragment.H0";
    }

    @Override
    public final Loader createLoader(Bundle args) {
        // getInt returns 0 when PAGE_KEY is absent, so a missing page index loads the first page.
        return new SwitchableLoader(requireContext(),
                AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class),
                args.getInt(PAGE_KEY));
    }

    public final void setDiscussionFollowed(Topic2 m, boolean followed) {
        AccountSettings d = presenter.getAuthState();
        // Without shouldSync(2) neither the command, the tracking event nor a snackbar happens.
        if (d.shouldSync(2)) {
            Account account = d.account;
            BaseTransientBottomBar s;
            if (followed) {
                new TopicStateCommand(account, 16, m)
                        .execute(getContext(), null);
                // Following a discussion bookmarks it (state 16, the bookmarked range [16, 32)).
                getTracker().trackBookmarkDiscussion(
                        getSubtitle(), m.category, m.title, m.pinned);

                s = StatusViews.showMessage(R.string.topic_followed_message,
                        BaseTransientBottomBar.LENGTH_SHORT, 2,
                        this.recyclerView);
            } else {
                // Unfollow sends the leave command, mirroring the state-16 command used for
                // follow.
                TopicStateCommand.createLeave(account, m).execute(getContext(), null);
                getTracker().trackRemoveBookmark(
                        getSubtitle(), m.category, m.title, m.pinned);

                // Stored in undoSnackbar so setMenuVisibility can dismiss it; the undo action
                // carries the same topic.
                s = this.undoSnackbar = StatusViews.showActionMessage(this.recyclerView,
                        R.string.topic_unfollowed_message, BaseTransientBottomBar.LENGTH_LONG, 0,
                        R.string.undo_button_title, new FragmentActionListener2(this, m, 1));
            }
            // Clears any anchor so the snackbar is positioned against the list itself.
            s.setAnchorView(null);
            s.show();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is never registered twice.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        localBroadcastManager.registerReceiver(receiver, new IntentFilter(IntentActions.ACTION_ERROR));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here because onResume and onPause dereference it; in the fragment lifecycle
        // onViewCreated runs before onResume.
        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        AccountSettings d = presenter.getAuthState();
        // initLoader here, unlike restartLoader in onAccountValidated, so a recreated view reuses
        // an existing loader.
        if (d.shouldSync(1)) {
            paginator.reset();
            LoaderManager2 manager = LoaderManager.create(this);
            Bundle a = new Bundle(1);
            a.putLong(IntentActions.EXTRA_USER_ID, d.userId);
            manager.initLoader(160, a, loaderCallbacks);
        }
    }

    @Override
    public final void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // On hide the undo snackbar is discarded for good, while the pending error snackbar is
        // only dismissed and kept for the next show.
        if (!visible) {
            BaseTransientBottomBar s = this.undoSnackbar;
            if (s != null) {
                s.dismiss();
                this.undoSnackbar = null;
            }
        }
        CustomSnackbar s = this.pendingSnackbar;
        if (s != null) {
            if (visible) {
                if (!s.isShownOrQueued()) {
                    s.show();
                }
            } else {
                if (s.isShownOrQueued()) {
                    s.dismiss();
                }
            }
        }
    }
}
