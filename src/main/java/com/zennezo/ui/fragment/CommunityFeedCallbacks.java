/*
 * Drives the healing feed of a HealingFeedFragment. A click on a Group2 either opens the community
 * screen or acts on the group, depending on auth state. Loader 0 is a SublandingLoader whose key
 * comes from the fragment's TYPE_KEY argument. When it finishes, the handler shows an error
 * snackbar on failure, sends link impressions, and rebuilds the FeedAdapter's section arrays if
 * the Article changed. It then starts, restarts or destroys loader 1 for the featured group, whose
 * results go to the fragment's alternateTabLoaderCallbacks. Progress is shown when the loader is
 * created and hidden when loader 0 finishes.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.SupportFeedUrls;

import app.adapter2.FeedAdapter;
import app.adapter2.ObjectClickListener;
import content.articles.Article;
import content.articles.ArticleGroup;
import content.articles.ArticleLink;
import app.community2.TransientBarDismissListener;
import app.dialog.ClickActionDispatcher;
import app.helpers.AppHelpers;
import app.loaders.AccountKeyLoader;
import app.loaders.SublandingLoader;
import app.loaders.SublandingResult;
import app.consent.util.IntentActions;
import app.feed.model.Group2;
import app.feed.ui.StatusViews;
import app.tracking4.TrackingHub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class CommunityFeedCallbacks implements ObjectClickListener, LoaderCallbacks {

    public final HealingFeedFragment fragment;

    public CommunityFeedCallbacks(HealingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick2(View view, Object data) {
        // The click data must be a Group2, or the cast throws; its iconUrl is the value handed to
        // CommunityActivity.createIntent.
        Group2 group = (Group2)data;
        Intent intent = CommunityActivity.createIntent(view.getContext(), group.iconUrl);
        fragment.startActivity(intent);
    }

    @Override
    public void onItemAction(View view, Object data) {
        Group2 group = (Group2)data;
        HealingFeedFragment fragment = this.fragment;
        // When shouldSync(2) holds, the fragment handles the group directly. Otherwise the group
        // goes into a one-entry bundle under GROUP_KEY and is passed to executeRequest(1, 4,
        // args).
        if (fragment.presenter.getAuthState().shouldSync(2)) {
            fragment.onHealingArticleSelected(group);
        } else {
            Bundle args = new Bundle(1);
            args.putParcelable(HealingFeedFragment.GROUP_KEY, group);
            fragment.executeRequest(1, 4, args);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        HealingFeedFragment fragment = this.fragment;
        // The progress indicator is turned on for every id, but only loader 0 turns it off again
        // in onLoadFinished, and only while the fragment still has a host.
        fragment.setProgressVisible(true);
        Context context = fragment.requireContext();
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        int type = args.getInt(HealingFeedFragment.TYPE_KEY);
        String sublandingKey = null;
        // Types 0 to 3 each map to one SupportFeedUrls constant. Any other value leaves
        // sublandingKey null, and the null key is still passed to SublandingLoader.
        switch (type) {
            case 0:
                sublandingKey = SupportFeedUrls.FEED_MISCARRIAGE;
                break;
            case 1:
                sublandingKey = SupportFeedUrls.FEED_STILLBIRTH;
                break;
            case 2:
                sublandingKey = SupportFeedUrls.FEED_CHILD_LOSS;
                break;
            case 3:
                sublandingKey = SupportFeedUrls.FEED_MEDICAL_LOSS;
                break;
            default:
        }
        switch (id) {
            case 0: {
                SublandingLoader loader = new SublandingLoader(context, sublandingKey);
                loader.logTag2 = "HealingFeed";
                return loader;
            }
            default:
                // Ids other than 0 get no loader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        int loaderId = loader.getId();
        switch (loaderId) {
            case 0: {
                HealingFeedFragment fragment = this.fragment;
                if (fragment.getHost() != null) {
                    int currentType = 0;
                    // Progress is hidden before the outcome is inspected, so it goes away on
                    // failure as well as on success.
                    fragment.setProgressVisible(false);
                    // The value is read before the exception check. On failure the rest of the
                    // method still runs with whatever the Outcome holds, and a null value clears
                    // fragment.article and empties the adapter.
                    SublandingResult result = (SublandingResult) outcome.getValue();
                    if (outcome.getException() != null) {
                        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), loader.getId());
                        String message = outcome.getMessage();
                        BaseTransientBottomBar snackbar = fragment.snackbar;
                        // Any snackbar still shown or queued is dismissed first, so at most one
                        // error snackbar stays on screen.
                        if (snackbar != null && snackbar.isShownOrQueued()) {
                            snackbar.dismiss();
                        }
                        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its
                        // action is used; the action is routed through ClickActionDispatcher with
                        // code 10.
                        CustomSnackbar newSnackbar = StatusViews.createActionSnackbar(fragment.recyclerView,
                                message,
                                BaseTransientBottomBar.LENGTH_INDEFINITE,
                                1, 2132019055,
                                new ClickActionDispatcher(fragment, 10));
                        // The dismiss listener is attached before show() so it also sees an early
                        // dismissal. The new bar is stored in fragment.snackbar so the next
                        // failure can dismiss it.
                        newSnackbar.addCallback(new TransientBarDismissListener(fragment, 5));
                        fragment.snackbar = newSnackbar;
                        newSnackbar.show();
                    }
                    Article article = null;
                    Spannable[] sectionTitles = null;
                    if (result != null) {
                        article = result.article;
                        sectionTitles = result.spans;
                    }
                    fragment.article = article;
                    LinkedList<ArticleLink> visibleLinks = null;
                    if (article != null) {
                        visibleLinks = new LinkedList<>();
                        // collectSectionLinks walks article.groups and appends the links it finds
                        // to visibleLinks.
                        NativeArticleFragment.collectSectionLinks(article.groups, visibleLinks);
                    }
                    // Impressions are sent only when there is at least one link and the fragment
                    // is not being removed. The links travel as an array in the obj of message 0.
                    if (visibleLinks != null && !visibleLinks.isEmpty() && !fragment.isRemoving()) {
                        Handler impressionTracker = fragment.impressionTracker;
                        impressionTracker.sendMessage(impressionTracker.obtainMessage(0,
                                visibleLinks.toArray(new ArticleLink[visibleLinks.size()])));
                    }
                    // This is true when the list can still scroll up, meaning the user has moved
                    // away from the top. In that case the scroll position is kept after the
                    // rebuild below.
                    boolean unsafeRecycler = fragment.recyclerView.canScrollVertically(-1);
                    FeedAdapter adapter = fragment.adapter;
                    // The Article is compared by reference. Reloading the same instance skips the
                    // whole rebuild, including the sectionTitles update and the token cache clear.
                    if (article != adapter.mData) {
                        adapter.mData = article;
                        adapter.sectionTitles = sectionTitles;
                        adapter.tokenCache.clear();
                        if (article != null) {
                            ArticleGroup[] groups = article.groups;
                            final int length = groups.length;
                            // The three arrays are parallel: index i holds the type, url key and
                            // converted data of groups[i]. Example: three groups give three arrays
                            // of length 3.
                            adapter.sectionTypes = new int[length];
                            adapter.sectionKeys = new String[length];
                            adapter.sectionData = new Object[length];
                            for (int i = 0; i < length; i++) {
                                ArticleGroup group = groups[i];
                                int type = CommonUtils.getContentType(group, 0);
                                String key = group.url;
                                Object value = null;
                                // Each value is what FeedAdapter.buildItems reads for its type
                                // (1 and 5 a ContentGroup, 2 an ArticleMetadata).
                                switch (type) {
                                    case 0:
                                        value = CommonUtils.toViewModels(group);
                                        break;
                                    case 1:
                                        value = CommonUtils.toContentGroup(group);
                                        break;
                                    case 2:
                                        value = CommonUtils.toArticleMetadata(group);
                                        break;
                                    case 3:
                                        value = CommonUtils.mapToViewModels(group);
                                        break;
                                    case 4:
                                        value = new ArrayList<>(Arrays.asList(group.items));
                                        break;
                                    case 5:
                                        value = CommonUtils.toContentGroup(group);
                                        break;
                                    default:
                                        // An unknown type throws out of onLoadFinished after
                                        // mData, sectionTitles and the token cache have already
                                        // been changed.
                                        throw new UnsupportedOperationException("Unsupported section type: " + type);
                                }
                                adapter.sectionTypes[i] = type;
                                adapter.sectionKeys[i] = key;
                                adapter.sectionData[i] = value;
                            }
                        } else {
                            // A null article gets empty arrays rather than null ones, so
                            // buildItems sees zero sections.
                            adapter.sectionTypes = new int[0];
                            adapter.sectionKeys = new String[0];
                            adapter.sectionData = new Object[0];
                        }
                        adapter.buildItems();
                    }
                    // If the list was at the top before the rebuild, it is pinned back to position
                    // 0 with no offset.
                    if (!unsafeRecycler) {
                        fragment.layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                    Article shownArticle = fragment.article;
                    // removeGroup runs once each time the shown title differs from
                    // lastArticleGuid. The title is then recorded, so reloading the same article
                    // does not repeat the call.
                    if (shownArticle != null && !TextUtils.equals(fragment.lastArticleGuid, shownArticle.title)) {
                        TrackingHub.getInstance(fragment.requireContext()).removeGroup(fragment.article.title);
                    }
                    if (fragment.article != null) {
                        fragment.lastArticleGuid = fragment.article.title;
                    }
                    // A fragment currentType of -1 falls back to 0. Example: -1 gives 0 and
                    // "miscarriage-support", 2 gives "grief-loss", and 4 gives null.
                    int selectedType = fragment.currentType;
                    if (selectedType != -1) {
                        currentType = selectedType;
                    }
                    String groupGuid;
                    if (currentType == 0) {
                        groupGuid = "miscarriage-support";
                    } else if (currentType == 1 || currentType == 2 || currentType == 3) {
                        groupGuid = "grief-loss";
                    } else {
                        groupGuid = null;
                    }
                    loader2.LoaderManager2 loaderManager = loader2.LoaderManager.getInstance(fragment);
                    // With no featured group guid, loader 1 is destroyed, so no stale featured
                    // group from an earlier type remains.
                    if (TextUtils.isEmpty(groupGuid)) {
                        NavigationUtils.destroyLoader(loaderManager, 1);
                    } else {
                        Account account = fragment.presenter.getAuthState().account;
                        Bundle args = new Bundle(2);
                        args.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
                        args.putString(HealingFeedFragment.FEATURED_GROUP_GUID_KEY, groupGuid);
                        AccountKeyLoader featuredLoader = (AccountKeyLoader) loaderManager.getLoader(1);
                        // The featured group's loader is TabLoaderCallbacks' other type (the fragment's alternate one).
                        TabLoaderCallbacks featuredCallbacks = fragment.alternateTabLoaderCallbacks;
                        // An existing loader is restarted only if its key or account differs from
                        // the current guid and account. Otherwise initLoader is called, which
                        // covers both the first creation and an unchanged guid and account.
                        if (featuredLoader != null &&
                                (!Objects.equals(groupGuid, featuredLoader.key) ||
                                        !Objects.equals(account, featuredLoader.account))) {
                            loaderManager.restartLoader(1, args, featuredCallbacks);
                        } else {
                            loaderManager.initLoader(1, args, featuredCallbacks);
                        }
                    }
                    // Runs last, after the article, adapter and featured loader have been updated.
                    fragment.trackScreenIfVisible();
                }
            break;
            }
            default:
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}
}
