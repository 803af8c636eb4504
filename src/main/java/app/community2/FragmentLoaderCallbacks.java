/*
 * Adapts BaseLoaderCallbacks to three list screens, with loaderType choosing which one. Type 1
 * delegates loader creation and page handling to SnackbarListFragment, and type 2 runs a bookmarks
 * cursor query and keeps a list that sits at the top pinned there. Any other type builds
 * message-tree page loaders: id 166 makes a CodedAccountLoader, any other id a
 * CodedSettingsLoader, and each is read back through its query. Types 2 and 3 bypass
 * super.onLoadFinished and call processResult, which for type 3 destroys the loader after
 * delivery. applyResult feeds type 3's pages into the DiscussionAdapter and retries the fragment's
 * pending action.
 */
package app.community2;

import app.adapter2.DiscussionAdapter;
import app.consent.util.IntentActions;
import app.feed.model.FeedPage;
import app.feed.model.GroupTypeCodec;
import app.helpers.AppHelpers;
import app.loaders.AbstractIndexedLoader;
import app.loaders.CodedAccountLoader;
import app.loaders.CodedSettingsLoader;
import app.loaders2.ContentCursorLoader;
import app.sync2.BookmarkedTopicsContract;
import app.taskloader.Loader;
import app.taskloader.TaskLoader;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView.Adapter;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.fragment.ActionBaseFragment;
import com.zennezo.ui.fragment.BaseLoaderCallbacks;
import com.zennezo.ui.fragment.BookmarksFragment;
import com.zennezo.ui.fragment.EndlessScrollHelper;
import com.zennezo.ui.fragment.SelectionListener;
import com.zennezo.ui.fragment.SnackbarListFragment;
import com.zennezo.ui.fragment.discussion.CommunityMessagesArgs;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.restorerecords.TopicsCursorHelper;

import loader2.LoaderManager;

/**
 * One callbacks class shared by three hosts. loaderType 1 is SnackbarListFragment, 2 is
 * BookmarksFragment, and anything else is CommunityMessagesTreeFragment. fragment2 must be of
 * that type, or the casts throw.
 */
public final class FragmentLoaderCallbacks extends BaseLoaderCallbacks {

    /**
     * The host whose concrete class must match loaderType. The base class gets fragment
     * separately, and processResult's type 3 branch uses that fragment's LoaderManager, not this
     * one's.
     */
    public final ActionBaseFragment fragment2;
    /**
     * Set once, and every override switches on it. createLoader and createResultHolder handle type
     * 3 in their default branch, while processResult, applyResult and onLoadFinished test for 3
     * explicitly.
     */
    public final int loaderType;

    public FragmentLoaderCallbacks(ActionBaseFragment fragment2, ActionBaseFragment fragment, Object listener, int loaderType) {
        // listener is cast here, so passing anything that is not a SelectionListener fails at
        // construction.
        super(fragment, (SelectionListener) listener);
        this.loaderType = loaderType;
        this.fragment2 = fragment2;
    }

    @Override
    public final EndlessScrollHelper createResultHolder(Loader loader) {
        switch (loaderType) {
            case 1:
                // Each host owns the EndlessScrollHelper for its pages, so this returns the host's
                // existing helper.
                return ((SnackbarListFragment) fragment2).paginator;
            case 2:
                return ((BookmarksFragment) fragment2).listHelper;
            default:
                CommunityMessagesTreeFragment fragment = (CommunityMessagesTreeFragment) fragment2;
                // getPageLoader is looked up by the loader's query. The query is read from the
                // class createLoader made for that id, so id 166 must be a CodedAccountLoader or
                // the cast throws.
                return fragment.getPageLoader(loader.getId() == 166 ?
                        ((CodedAccountLoader) loader).query :
                        ((CodedSettingsLoader) loader).query);
        }
    }

    @Override
    public final Loader createLoader(Context context, int id, Bundle args) {
        switch (loaderType) {
            case 1:
                // The list screens' page loaders are the project's loaders.
                return (Loader) ((SnackbarListFragment) fragment2).createLoader(args);
            case 2: {
                String[] args2 = new String[3];
                // A missing user id reads as 0, per Bundle.getLong.
                long userId = args.getLong(IntentActions.EXTRA_USER_ID);
                Uri queryUri = BookmarkedTopicsContract.contentUri;
                String[] projection = TopicsCursorHelper.columnNames;
                // Topics of this user whose state is in [16, 32).
                args2[0] = String.valueOf(userId);
                args2[1] = String.valueOf(16);
                args2[2] = String.valueOf(32);
                // Rows are sorted by title ignoring case. Updates are throttled to 500 ms, as in
                // the Discover key loader.
                TaskLoader loader = new ContentCursorLoader(context, queryUri, projection,
                        "user_id=? AND state>=? AND state<?", args2, "title COLLATE NOCASE ASC");
                loader.setUpdateThrottle(500L);
                return loader;
            }
            default: {
                // The group type arrives as a string and is decoded to an int before it reaches
                // the loader constructors.
                int groupType = GroupTypeCodec.decode(args.getString(CommunityMessagesTreeFragment.GROUP_TYPE_EXTRA));
                String messageId = args.getString(CommunityMessagesTreeFragment.MESSAGE_ID_KEY);
                // A missing page number reads as 0.
                int page = args.getInt(CommunityMessagesArgs.PAGE_EXTRA);
                CommunityMessagesTreeFragment fragment = (CommunityMessagesTreeFragment) fragment2;
                Account account = fragment.presenter.getAuthState().account;
                AbstractIndexedLoader loader;
                // The same id test recurs in createResultHolder and applyResult, so ids and loader
                // classes must stay paired as they are here.
                if (id == 166) {
                    loader = new CodedAccountLoader(groupType, page, account, context,
                            messageId, fragment.topic, fragment.isAdsEnabled);
                } else {
                    loader = new CodedSettingsLoader(groupType, page, account, context,
                            messageId, fragment.topic, fragment.isAdsEnabled);
                }
                return loader;
            }
        }
    }

    @Override
    public final void deliverResult(Loader loader, Outcome outcome) {
        // Each type passes the loader id and outcome to its host.
        switch (loaderType) {
            case 2:
                ((BookmarksFragment) fragment2).showErrorSnackbar(loader.getId(), outcome);
                break;
            case 1: {
                Adapter adapter = (Adapter) this.listener;
                ((SnackbarListFragment) fragment2).showErrorSnackbar(loader.getId(), outcome);
                break;
            }
            default:
                ((CommunityMessagesTreeFragment) fragment2).showErrorSnackbar(loader.getId(), outcome);
                break;
        }
    }

    @Override
    public void onEmptyResult(SelectionListener listener) {
        switch (loaderType) {
            case 3:
                DiscussionAdapter adapter = (DiscussionAdapter) listener;
                break;
        }
    }

    @Override
    public void processResult(Loader loader, Outcome outcome) {
        switch (loaderType) {
            case 2:
                super.processResult(loader, outcome);
                BookmarksFragment host = (BookmarksFragment) fragment2;
                LinearLayoutManager layoutManager = host.layoutManager;
                // The list is moved back to position 0 only when its first row is already fully
                // visible. A user scrolled further down keeps their position.
                if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    layoutManager.scrollToPosition(0);
                }
                break;
            case 3:
                super.processResult(loader, outcome);
                CommunityMessagesTreeFragment fragment = (CommunityMessagesTreeFragment) fragment2;
                // Each messages page is loaded once. After delivery its loader is destroyed, but
                // only while the fragment is attached, and pendingNotify records that (the reset
                // that follows reports no empty result).
                if (fragment.getHost() != null) {
                    int loaderId = loader.getId();
                    pendingNotify = true;
                    NavigationUtils.destroyLoader(LoaderManager.create((ActionBaseFragment) this.fragment), loaderId);
                }
                break;
            default:
                super.processResult(loader, outcome);
                break;
        }
    }

    @Override
    public void applyResult(SelectionListener listener, Loader loader, Outcome outcome, FeedPage data) {
        switch (loaderType) {
            case 1:
                Adapter listAdapter = (Adapter) listener;
                SnackbarListFragment host = (SnackbarListFragment) fragment2;
                host.onPageLoaded(listAdapter, loader, outcome, data);
                // Once a page has been handed to the host, the snackbar with id 159 is dismissed.
                host.dismissSnackbar(159);
                break;
            case 3:
                DiscussionAdapter adapter = (DiscussionAdapter) listener;
                // A null page skips the update and leaves pendingAction untouched, so the action
                // waits for a later page.
                if (data != null) {
                    CommunityMessagesTreeFragment fragment = (CommunityMessagesTreeFragment) fragment2;
                    adapter.updateThread(loader.getId() == 166 ?
                            ((CodedAccountLoader) loader).query :
                            ((CodedSettingsLoader) loader).query, data);
                    adapter.notifyDataChanged();
                    // Reactions are loaded for the same page that was just applied to the adapter.
                    fragment.loadReactions(data);
                    // The pending action is cleared only once it applies. Otherwise it is tried
                    // again on the next delivered page.
                    // 166 loads the tree's top-level pages (10 a page, as the actions' top
                    // ranges count), the other loader a thread's replies (all in one page, as
                    // their bottom ranges count).
                    if (fragment.pendingAction != null) {
                        boolean applied = loader.getId() == 166 ?
                                fragment.pendingAction.onTopLoaded(fragment, data) :
                                fragment.pendingAction.onBottomLoaded(fragment, data);
                        if (applied) {
                            fragment.pendingAction = null;
                        }
                    }
                }
                break;
            default:
                // Type 2, and any type other than 1 and 3, falls back to the base handling.
                super.applyResult(listener, loader, outcome, data);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loaderType) {
            // Types 2 and 3 skip super.onLoadFinished and go straight to processResult.
            case 2:
                processResult(loader, (Outcome) data);
                return;
            case 3:
                processResult(loader, (Outcome) data);
                return;
            default:
                // Type 1 and any type other than 2 and 3 take the base path, which leads to
                // processResult in its own way.
                super.onLoadFinished(loader, data);
        }
    }
}
