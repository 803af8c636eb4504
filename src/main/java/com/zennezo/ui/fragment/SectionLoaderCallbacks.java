/*
 * Serves two loader roles for TtcFeedFragment, chosen by the loaderId given at construction, not
 * by the id the loader manager passes in. Role 0 creates ShareLoaders for ids 2 to 102 and stores
 * each returned video in the feed adapter. Any other role creates sublanding loader 0 and applies
 * its article. Applying an article rebinds the adapter's section arrays, keeps the list at the
 * top, updates tracking, the ad correlator and the ad state, and then starts or restarts
 * discussions loader 1.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.adapter2.FeedAdapter4;
import app.ads2.VideoEntry;
import content.articles.Article;
import content.articles.ArticleLink;
import content.articles.ArticleGroup;
import com.google.android.material.snackbar.Snackbar;
import com.zennezo.ad.AdUtils;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.SupportFeedPaths;
import app.community2.TransientBarDismissListener;
import app.consent.util.IntentActions;
import app.dialog.ClickActionDispatcher;
import app.feed.ui.StatusViews;
import app.helpers.AppHelpers;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import loader2.LoaderManager2;
import app.loaders.AccountKeyLoader;
import app.loaders.ShareLoader;
import app.loaders.SublandingLoader;
import app.loaders.SublandingResult;
import schedule.StringScheduleModule;
import app.taskloader.Loader;
import app.tracking4.TrackingHub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;

public final class SectionLoaderCallbacks implements LoaderCallbacks {
    /**
     * Role selector, 0 for share loading and anything else for sublanding; it is not the id of any
     * loader.
     */
    public final int loaderId;

    public final TtcFeedFragment fragment;

    public SectionLoaderCallbacks(TtcFeedFragment fragment, int loaderId) {
        this.loaderId = loaderId;
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle arg) {
        Loader result = null;
        final TtcFeedFragment f = this.fragment;
        switch (this.loaderId) {
            case 0:
                result = onVideoShareLoaderCreate(id, arg, f);
                break;
            default:
                result = onSublandingLoaderCreate(id, arg, f);
                break;
        }
        return result;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object rawData) {
        final TtcFeedFragment f = this.fragment;
        switch (this.loaderId) {
            case 0:
                onShareLoadFinished(loader, rawData, f);
                break;
            default:
                onSublandingLoadFinished(loader, rawData, f);
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    private static Loader onSublandingLoaderCreate(int id, Bundle arg, TtcFeedFragment f) {
        Loader result = null;
        final String tag = TtcFeedFragment.TAG;
        // Progress is shown as soon as creation is requested. It is hidden only when id 0 finishes
        // while a host is attached.
        f.setProgressVisible(true);
        final Context context = f.requireContext();
        final Account account = AppHelpers.getParcelableCompat(arg, IntentActions.EXTRA_ACCOUNT, Account.class);
        final String path = SupportFeedPaths.SUPPORT_FEED_PATH;
        if (id == 0) {
            final SublandingLoader loader = new SublandingLoader(context, path);
            loader.logTag2 = "TryingToConceiveFeed";
            result = loader;
        }
        return result;
    }

    private static Loader onVideoShareLoaderCreate(int id, Bundle arg, TtcFeedFragment f) {
        Loader result = null;
        final ArticleLink link = AppHelpers.getParcelableCompat(arg, TtcFeedFragment.VIDEO_CONFIG,
                ArticleLink.class);
        // Accepts ids 2 to 102 inclusive, and only when the arguments carry an ArticleLink;
        // otherwise the result is null.
        if (id >= 2 && id <= 102 && link != null) {
            final Context context = f.getContext();
            result = new ShareLoader(context, link.label, link.url, link.altText, link.enabled);
        }
        return result;
    }

    private static void onSublandingLoadFinished(Loader loader, Object data, TtcFeedFragment f) {
        final Outcome<SublandingResult> outcome = (Outcome<SublandingResult>) data;
        final int loaderId = loader.getId();
        // Results that arrive without a host are dropped completely, including the screen tracking
        // at the end.
        if (loaderId == 0 && f.getHost() != null) {
            f.setProgressVisible(false);
            final SublandingResult result = outcome.getValue();
            final Exception error = outcome.getException();
            // An error still falls through to applying the result. A failed load with no value
            // therefore clears the article and empties the adapter.
            if (error != null) {
                //
                // Destroy the loader.
                //
                NavigationUtils.destroyLoader(f.getLoaders(), loader.getId());
                final String message = outcome.getMessage();
                // Only one bottom bar is kept: an old one that is shown or queued is dismissed
                // before the new indefinite snackbar replaces it in bottomBar.
                if (f.bottomBar != null && f.bottomBar.isShownOrQueued()) {
                    f.bottomBar.dismiss();
                }
                final CustomSnackbar snackbar = StatusViews.createActionSnackbar(
                        f.recyclerView,
                        message,
                        Snackbar.LENGTH_INDEFINITE,
                        1,
                        2132019055,
                        new ClickActionDispatcher(f, 15)
                );
                snackbar.addCallback(new TransientBarDismissListener(f, 11));
                f.bottomBar = snackbar;
                snackbar.show();
            }
            Article newArticle = result != null ? result.article : null;
            Spannable[] sectionTitles = result != null? result.spans : null;

            final Article oldArticle = f.article;
            // True only when an article existed before and the new one is missing or has a
            // different id. Old id "a" and new null gives true; old null and new "b" gives false.
            final boolean articleIdChanged = oldArticle != null &&
                    (newArticle == null || !Objects.equals(oldArticle.id, newArticle.id));
            f.article = newArticle;
            // Collect the links of the article sections.
            final LinkedList<ArticleLink> links;
            if (newArticle != null) {
                links = new LinkedList<>();
                NativeArticleFragment.collectSectionLinks(newArticle.groups, links);
            } else {
                links = null;
            }
            // Section links are sent to messageHandler as a what-0 message carrying an array.
            // Nothing is sent when there are no links or the fragment is being removed.
            if (links != null && !links.isEmpty() && !f.isRemoving()) {
                final ArticleLink[] array = new ArticleLink[links.size()];
                final Handler handler = f.messageHandler;
                handler.sendMessage((
                        handler.obtainMessage(0, links.toArray(array))));
            }
            // Whether the list can still scroll towards the top
            final boolean headerVisible = f.recyclerView.canScrollVertically(-1);

            // Rebind the adapter when the article has changed
            final FeedAdapter4 feedAdapter = f.adapter;
            // Compares references, so the same article object skips the rebind even if its content
            // changed.
            if (newArticle != feedAdapter.article) {
                feedAdapter.article = newArticle;
                feedAdapter.sectionTitles = sectionTitles;
                // Share results are cleared on every rebind and filled again by
                // onShareLoadFinished.
                feedAdapter.contentById.clear();
                if (newArticle != null) {
                    final ArticleGroup[] sections = newArticle.groups;
                    final int length = sections.length;
                    // These three arrays run in parallel: index i in each describes section i.
                    feedAdapter.sectionTypes = new int[length];
                    feedAdapter.sectionKeys = new String[length];
                    feedAdapter.sectionData = new Object[length];
                    for (int i = 0; i < length; i++) {
                        final ArticleGroup section = sections[i];
                        // Types 1 and 5 both become a content group, and type 4 copies the items
                        // into a mutable list. A type outside 0 to 5 throws and aborts the rebind
                        // part-way.
                        final int type = CommonUtils.getContentType(section, 0);
                        final String key = section.url;
                        final Object sectionData;
                        switch (type) {
                            case 0:
                                sectionData = CommonUtils.toViewModels(section);
                                break;
                            case 1:
                                sectionData = CommonUtils.toContentGroup(section);
                                break;
                            case 2:
                                sectionData = CommonUtils.toArticleMetadata(section);
                                break;
                            case 3:
                                sectionData = CommonUtils.mapToViewModels(section);
                                break;
                            case 4:
                                sectionData = new ArrayList<>(Arrays.asList(section.items));
                                break;
                            case 5:
                                sectionData = CommonUtils.toContentGroup(section);
                                break;
                            default:
                                throw new UnsupportedOperationException("Unsupported section type: " + type);
                        }
                        feedAdapter.sectionTypes[i] = type;
                        feedAdapter.sectionKeys[i] = key;
                        feedAdapter.sectionData[i] = sectionData;
                    }
                } else {
                    feedAdapter.sectionTypes = new int[0];
                    feedAdapter.sectionKeys = new String[0];
                    feedAdapter.sectionData = new Object[0];
                }
                // Items are rebuilt only after all three arrays are filled.
                feedAdapter.rebuildItems();
            }

            if (!headerVisible) {
                f.layoutManager.scrollToPositionWithOffset(0, 0);
            }

            if (f.article != null) {
                // When the title differs from the one recorded last, the tracking group keyed by
                // the new title is removed first. A repeated title keeps its group.
                if (!TextUtils.equals(f.lastTtcArticleGuid, f.article.title)) {
                    TrackingHub.getInstance(f.requireContext()).removeGroup(f.article.title);
                }
                f.lastTtcArticleGuid = f.article.title;
            }
            if (articleIdChanged) {
                // The provider is created on the first article change and refreshed on every later
                // one.
                if (f.correlatorProvider == null) {
                    f.correlatorProvider = AdUtils.getCorrelatorProvider(f);
                }
                f.correlatorProvider.refresh();
            }

            if (!f.isRemoving()) {
                // A changed article clears the adapter views and sets ad state 0 to true, plus
                // state 1 to false when the list is at the top. Otherwise only state 0 is set to
                // false.
                if (articleIdChanged) {
                    f.clearAdapterViews();
                    final boolean listAtTop = PregnancySummaryFragment.isListAtTop(f.recyclerView);
                    f.adsLoader.updateState(0, true);
                    if (listAtTop) {
                        f.adsLoader.updateState(1, false);
                    }
                } else {
                    f.adsLoader.updateState(0, false);
                }
                if (f.scheduleModule != null) {
                    final StringScheduleModule module = f.scheduleModule;
                    // Cleared before the request so that a pending module is used only once.
                    f.scheduleModule = null;
                    f.requestArticleAds(module);
                }
                // Load suggested discussions
                final LoaderManager2 loaders = f.getLoaders();
                final String supportFeedPath = SupportFeedPaths.SUPPORT_FEED_PATH;
                final String featuredCommunityGroupGuid = "trying-to-conceive";
                if (TextUtils.isEmpty(featuredCommunityGroupGuid)) {
                    NavigationUtils.destroyLoader(loaders, 1);
                } else {
                    final Account account = f.presenter.getAuthState().account;
                    final android.os.Bundle args = new Bundle(2);
                    args.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
                    args.putString(TtcFeedFragment.COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID, featuredCommunityGroupGuid);

                    final AccountKeyLoader l = (AccountKeyLoader)loaders.getLoader(1);
                    final LoaderCallbacks callbacks = f.adListener;
                    // Loader 1 is kept when it already serves the same group key and account. A
                    // different group or account restarts it, so discussions reload for the new
                    // account.
                    if (l == null ||
                            (featuredCommunityGroupGuid.equals(l.key) && Objects.equals(account, l.account))) {
                        loaders.initLoader(1, args, callbacks);
                    } else {
                        loaders.restartLoader(1, args, callbacks);
                    }
                }

            }
            // Runs for every id-0 result that arrives with a host, even while the fragment is
            // being removed.
            f.trackScreenIfVisible();
        }
    }

    private static void onShareLoadFinished(Loader loader, Object data, TtcFeedFragment f) {
        final Outcome<VideoEntry> outcome = (Outcome<VideoEntry>) data;
        final int loaderId = loader.getId();
        // The same id range that creation accepts.
        if (loaderId >= 2 && loaderId <= 102) {
            final VideoEntry video = outcome.getValue();
            final ShareLoader l = (ShareLoader)loader;
            final FeedAdapter4 adapter = f.adapter;
            if (adapter != null &&
                    !Objects.equals(adapter.contentById.put(l.provider, video), video)) {
                adapter.rebuildItems();
            }
        }
    }
}
