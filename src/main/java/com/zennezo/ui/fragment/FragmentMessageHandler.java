/*
 * Handles messages on a Handler bound to one fragment, where the type fixed at construction picks
 * the fragment class and the what-codes it serves. handleFragmentMessage casts the fragment and
 * then switches on msg.what. Most branches build Bundles from msg.obj, msg.arg1 or msg.getData and
 * start or restart loaders on that fragment. Several branches share one pattern: they walk at most
 * 100 ArticleLink entries and give each link a loader id of a fixed base plus its index. A
 * ShareLoader already under that id is restarted only when its provider, playlistId or
 * forceRefresh no longer match the link; otherwise the loader is reused. The send helpers put a
 * Bundle into msg.obj, not into the message data.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ui.FragmentHandler;
import com.zennezo.utils.CalendarUtils;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;

import java.util.Objects;

import content.articles.Article;
import content.articles.ArticleLink;
import app.ads2.Child;
import app.ads2.ConceptionAttempt;
import app.ads2.MemoryRecord;
import app.consent.util.IntentActions;
import app.loaders.ShareLoader;
import app.registry.RegistryFeedFragment;

/**
 * Routes each message to one fragment class chosen by `type`. The fragment passed to
 * handleFragmentMessage must match `type`, or the cast throws ClassCastException.
 */
public final class FragmentMessageHandler extends FragmentHandler {

    /**
     * These are the values the type field is compared with. TYPE_REGISTRY shares its branch with
     * default, so any type outside these values is treated as a registry feed.
     */
    private static final int TYPE_CALLBACK = 0;
    private static final int TYPE_NATIVE_ARTICLE = 1;
    private static final int TYPE_HOMEFEED = 2;
    private static final int TYPE_HEALING = 3;
    private static final int TYPE_MEMORY_RECORD = 4;
    private static final int TYPE_PROFILE_SETTINGS = 5;
    private static final int TYPE_REGISTRY_SETTINGS = 6;
    private static final int TYPE_TTC_FEED = 7;
    private static final int TYPE_ARTICLE2 = 8;
    private static final int TYPE_REGISTRY = 9;

    /**
     * The type is fixed for the handler's lifetime, so one handler serves one kind of fragment.
     */
    public final int type;

    public FragmentMessageHandler(Fragment fragment, int type) {
        super(fragment);
        this.type = type;
    }

    @Override
    public void clearPendingMessages() {
        // Only the healing, TTC feed and registry types drop queued what==0 messages here. Any
        // other type clears only what the superclass clears.
        switch (type) {
            case TYPE_HEALING:
            case TYPE_TTC_FEED:
            case TYPE_REGISTRY: {
                removeMessages(0);
                break;
            }
        }

        // The superclass cleanup runs for every type, after the type-specific removal.
        super.clearPendingMessages();
    }

    @Override
    public final void handleFragmentMessage(BaseFragment fragment, Message msg) {
        switch (type) {
            case TYPE_NATIVE_ARTICLE: {
                final NativeArticleFragment f = (NativeArticleFragment) fragment;

                switch (msg.what) {
                    case 0: {
                        // what 0 passes msg.obj straight to the fragment as an Article.
                        f.loadAdsForArticle((Article) msg.obj);
                        break;
                    }
                    case 1: {
                        final Article obj = (Article) msg.obj;
                        final ArticleLink[] links = obj.links;
                        // An article with no links is reported as unavailable for the current
                        // item. Otherwise only the first link is used, as the argument for loader
                        // 2.
                        if (links.length == 0) {
                            f.articleListener.onItemUnavailable(f.currentItem);
                        } else {
                            final Bundle a = new Bundle(1);

                            a.putParcelable(NativeArticleFragment.EXTRA_VIDEO_CONFIG, links[0]);

                            // initLoader reuses a loader already registered under id 2 and ignores
                            // the new Bundle, so a later article does not replace an existing
                            // loader 2.
                            LoaderManager
                                    .getInstance(f)
                                    .initLoader(2,
                                            a,
                                            f.viewCallback);
                        }
                        break;
                    }
                    case 2: {
                        final String[] links = (String[]) msg.obj;
                        // Only arg1 == 1 sets forceRefresh, and any other value means false.
                        final boolean forceRefresh = msg.arg1 == 1;

                        // The same account goes into every loader Bundle built in this loop.
                        final Account account = f.presenter.getAuthState().account;

                        final LoaderManager loaderManager = LoaderManager.getInstance(f);
                        // At most 100 URLs are handled. For example, 5 URLs use loader ids 3 to 7,
                        // and 100 or more use ids 3 to 102, which stay below the 155 base used for
                        // share loaders.
                        for (int i = 0, e = Math.min(links.length, 100); i < e; ++i) {
                            final String providerUrl = links[i];

                            final Bundle a = new Bundle(3);

                            a.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
                            a.putString(NativeArticleFragment.EXTRA_PRODUCT_URL, providerUrl);
                            a.putBoolean(NativeArticleFragment.SOURCE_TAG, forceRefresh);

                            // When a loader already exists under this id, initLoader keeps it and
                            // does not apply the new Bundle, so forceRefresh affects only newly
                            // created loaders.
                            loaderManager.initLoader(3 + i,
                                    a,
                                    f.adLoaderCallback);
                        }
                        break;
                    }
                    case 3: {
                        final String shareUrl = (String) msg.obj;
                        // what 3 carries a plain String in msg.obj and hands it to the fragment's
                        // anchor-link handling.
                        f.handleAnchorLink(shareUrl);
                        break;
                    }
                    case 4: {
                        final LoaderManager loaderManager = LoaderManager.getInstance(f);

                        // Share loaders for this type use ids 155 to 254, which stays below the
                        // fixed ids 258 and 259 used by later cases.
                        final ArticleLink[] links = (ArticleLink[]) msg.obj;

                        for (int i = 0, e = Math.min(links.length, 100); i < e; ++i) {
                            final ArticleLink link = links[i];

                            final Bundle a = new Bundle(1);

                            a.putParcelable(NativeArticleFragment.EXTRA_VIDEO_CONFIG, link);

                            final int loaderId = 155 + i;
                            final Loader<?> loader = loaderManager.getLoader(loaderId);
                            // Only an existing ShareLoader is compared with the link. A missing
                            // loader, or one of another class, goes to initLoader below.
                            if (loader instanceof ShareLoader) {
                                final ShareLoader rl = (ShareLoader) loader;
                                // Any single difference forces a restart. For example, if link 0
                                // now has a different url, loader 155 is restarted with the new
                                // Bundle, and continue skips the initLoader call.
                                if (!Objects.equals(link.url, rl.provider) ||
                                        !Objects.equals(link.label, rl.playlistId) ||
                                        link.enabled != rl.forceRefresh) {
                                    loaderManager.restartLoader(loaderId,
                                            a,
                                            f.viewCallback);
                                    continue;
                                }
                            }

                            // When this point is reached with an unchanged ShareLoader, initLoader
                            // reuses it and it is not reloaded.
                            loaderManager.initLoader(loaderId,
                                    a,
                                    f.viewCallback);
                        }
                        break;
                    }
                    case 5: {
                        final Article obj = (Article) msg.obj;

                        // The fragment's due date is the start point of the timeline, and the
                        // current clock time is its end.
                        final long lmpDate = f.getCurrentRequest().getDueDate();
                        final long conceptionDate = System.currentTimeMillis();

                        final PregnancyProgress pt;

                        // Long.MIN_VALUE marks an unset date.
                        if (lmpDate == Long.MIN_VALUE) {
                            // With no date set, the fixed progress object PhotoTransform.TYPE_ONE
                            // is used instead of a computed timeline.
                            pt = PhotoTransform.TYPE_ONE;
                        } else {
                            pt = new PregnancyTimeline(lmpDate, conceptionDate);
                        }

                        //
                        // Get weeks/months for current pregnancy progress.
                        //
                        if (pt.isMonthValid(true)) {
                            // Nothing is loaded unless the progress reports a valid month for the
                            // argument true.
                            final Context context = f.requireContext();

                            final int months = pt.getCurrentMonth();
                            final int period;

                            // Month counts below 0 or above 35 give UNSET. Counts of 2 or more are
                            // packed as months. Counts of 0 or 1 fall back to weeks.
                            if (months < 0 || months > 35) {
                                period = CalendarUtils.UNSET;
                            } else if (months >= 2) {
                                period = CalendarUtils.pack(months, 0);
                            } else {
                                // Integer division by 7 applies here, and more than 7 weeks is
                                // capped to 2 months. For example, a value of 30 gives 4, packed
                                // as 4 weeks. A value of 60 gives 8, packed as 2 months. A value
                                // below 7 gives 0, which is raised to 1 week.
                                final int weeks = pt.getWeeksSinceDueDate() / 7;
                                period = weeks > 7
                                        ? CalendarUtils.pack(2, 0)  //months
                                        : CalendarUtils.pack(0, weeks == 0 ? 1 : weeks);  //weeks
                            }

                            final String category = CalendarUtils.getPeriodLabel(period, context);

                            // The loader runs only when getPeriodLabel returns a non-empty label
                            // for the packed period.
                            if (!TextUtils.isEmpty(category)) {
                                final Bundle a = new Bundle(1);

                                a.putString(NativeArticleFragment.EXTRA_URL, category);

                                // restartLoader always discards any earlier loader 258, so the
                                // newest label replaces the previous query.
                                LoaderManager
                                        .getInstance(f)
                                        .restartLoader(258,
                                                a,
                                                f.scrollListener);
                            }
                        }
                        break;
                    }
                    case 6: {
                        // what 6 reads its two strings from the message's data Bundle, not from
                        // msg.obj, so sendWithBundle cannot feed it.
                        final Bundle params = msg.getData();

                        final String articleUrl = params.getString(NativeArticleFragment.EXTRA_PLAYLIST_PROVIDER);
                        final String category = params.getString(NativeArticleFragment.EXTRA_PLAYLIST_ID);

                        final LoaderManager loaderManager = LoaderManager.getInstance(f);

                        final Bundle a = new Bundle(2);
                        a.putString(NativeArticleFragment.EXTRA_PLAYLIST_PROVIDER, articleUrl);
                        a.putString(NativeArticleFragment.EXTRA_PLAYLIST_ID, category);

                        // The share URL key is added only when the fragment currently has an
                        // article, and it holds that article's summary.
                        final Article obj = f.getArticle();
                        if (obj != null) {
                            final String summary = obj.summary;
                            a.putString(NativeArticleFragment.EXTRA_VIDEO_SHARE_URL, summary);
                        }

                        final Loader<?> loader =
                                loaderManager.getLoader(259);
                        // An existing loader 259 is replaced with one built from the new Bundle.
                        // When there is none, initLoader creates it.
                        if (loader != null) {
                            loaderManager.restartLoader(259,
                                    a,
                                    f.adsCallback);
                        } else {
                            loaderManager.initLoader(259,
                                    a,
                                    f.adsCallback);
                        }
                    }
                }

                break;
            }
            case TYPE_ARTICLE2: {
                final NativeArticleFragment2 f = (NativeArticleFragment2) fragment;
                switch (msg.what) {
                    case 0: {
                        // what 0 passes the message's data Bundle through unchanged as the
                        // arguments for loader 1. Any earlier loader 1 is discarded first.
                        final Bundle a = msg.getData();

                        final LoaderManager loaderManager = LoaderManager.getInstance(f);
                        loaderManager.restartLoader(1,
                                a,
                                f.adsHelper);
                        break;
                    }
                    case 1: {
                        final String[] urls = (String[]) msg.obj;
                        // This follows the same scheme as NativeArticleFragment's what 2, but with
                        // ids 5 to 104 and the flag stored under EXTRA_FOLLOW_URL. Only arg1 == 1
                        // means true.
                        final boolean forceRefresh = msg.arg1 == 1;

                        final Account account = f.presenter.getAuthState().account;

                        final LoaderManager loaderManager = LoaderManager.getInstance(f);
                        for (int i = 0, e = Math.min(urls.length, 100); i < e; ++i) {
                            final String url = urls[i];

                            final Bundle a = new Bundle(2);
                            a.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
                            a.putString(NativeArticleFragment2.PRODUCTS_URL_KEY, url);
                            a.putBoolean(IntentActions.EXTRA_FOLLOW_URL, forceRefresh);

                            // Ids 5 to 104 stay clear of the fixed loader ids 1 to 4 used by this
                            // fragment's other cases.
                            loaderManager.initLoader(5 + i,
                                    a,
                                    f.adClickListener);
                        }
                        break;
                    }
                    case 2: {
                        final LoaderManager loaderManager = LoaderManager.getInstance(f);

                        final ArticleLink[] links = (ArticleLink[]) msg.obj;

                        for (int i = 0, e = Math.min(links.length, 100); i < e; ++i) {
                            final ArticleLink link = links[i];

                            final Bundle a = new Bundle(1);

                            a.putParcelable(NativeArticleFragment2.VIDEO_CONFIG_KEY, link);

                            // Share loaders for this type use ids 157 to 256. The reconcile check
                            // below matches the one in NativeArticleFragment's what 4.
                            final int loaderId = 157 + i;
                            final Loader<?> loader = loaderManager.getLoader(loaderId);
                            if (loader instanceof ShareLoader) {
                                final ShareLoader rl = (ShareLoader) loader;
                                if (!Objects.equals(link.url, rl.provider) ||
                                        !Objects.equals(link.label, rl.playlistId) ||
                                        link.enabled != rl.forceRefresh) {
                                    loaderManager.restartLoader(loaderId,
                                            a,
                                            f.articleAdsLoaderCallbacks);
                                    continue;
                                }
                            }

                            loaderManager.initLoader(loaderId,
                                    a,
                                    f.articleAdsLoaderCallbacks);
                        }
                        break;
                    }
                    case 3: {
                        // arg1 == 1 selects loader 3. Any other value picks loader 4 when native
                        // ads are enabled, or loader 2 when they are not.
                        final int impressionUrlIndex = msg.arg1;
                        final Bundle a = (Bundle) msg.obj;
                        // A null Bundle in msg.obj is ignored and starts no loader.
                        if (a != null) {
                            final LoaderManager loaderManager = LoaderManager.getInstance(f);
                            if (impressionUrlIndex == 1) {
                                loaderManager.restartLoader(3,
                                        a,
                                        f.skinToneListener);
                            } else {
                                if (f.isNativeAdEnabled) {
                                    loaderManager.restartLoader(4,
                                            a,
                                            f.shareListener);
                                } else {
                                    loaderManager.restartLoader(2,
                                            a,
                                            f.bannerListener);
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // The fragment must implement ResultListener. msg.what and the Bundle in msg.obj are
            // passed through, which is the shape sendWithBundle produces.
            case TYPE_CALLBACK: {
                ((ResultListener) fragment).onResult(msg.what, (Bundle) msg.obj);
                break;
            }
            case TYPE_TTC_FEED: {
                final TtcFeedFragment f = (TtcFeedFragment) fragment;

                switch (msg.what) {
                    case 0: {
                        final ArticleLink[] links = (ArticleLink[]) msg.obj;
                        // TtcFeedFragment supplies its own loader2.LoaderManager through
                        // getLoaders instead of the androidx LoaderManager.getInstance.
                        final loader2.LoaderManager loaderManager =
                                f.getLoaders();

                        for (int i = 0, e = Math.min(links.length, 100); i < e; ++i) {
                            final ArticleLink link = links[i];

                            final Bundle a = new Bundle(1);

                            a.putParcelable(TtcFeedFragment.VIDEO_CONFIG, link);

                            // Ids run from 2 to 101. An unchanged ShareLoader is reused, and a
                            // changed one is restarted.
                            final int loaderId = 2 + i;
                            final Loader<?> loader = loaderManager.getLoader(loaderId);
                            if (loader instanceof ShareLoader) {
                                final ShareLoader rl = (ShareLoader) loader;
                                if (!Objects.equals(link.url, rl.provider) ||
                                        !Objects.equals(link.label, rl.playlistId) ||
                                        link.enabled != rl.forceRefresh) {
                                    loaderManager.restartLoader(loaderId,
                                            a,
                                            f.feedLoaderCallbacks);
                                    continue;
                                }
                            }

                            loaderManager.initLoader(loaderId,
                                    a,
                                    f.feedLoaderCallbacks);
                        }
                        break;
                    }
                }
                break;
            }
            case TYPE_HEALING: {
                final HealingFeedFragment f = (HealingFeedFragment) fragment;

                switch (msg.what) {
                    case 0: {
                        final ArticleLink[] links = (ArticleLink[]) msg.obj;
                        final LoaderManager loaderManager =
                                LoaderManager.getInstance(f);

                        for (int i = 0, e = Math.min(links.length, 100); i < e; ++i) {
                            final ArticleLink link = links[i];

                            final Bundle a = new Bundle(1);

                            a.putParcelable(HealingFeedFragment.VIDEO_CONFIG_KEY, link);

                            // Ids run from 2 to 101, and each link is reconciled the same way as
                            // in the other feed branches.
                            final int loaderId = 2 + i;
                            final Loader<?> loader = loaderManager.getLoader(loaderId);
                            if (loader instanceof ShareLoader) {
                                final ShareLoader rl = (ShareLoader) loader;
                                if (!Objects.equals(link.url, rl.provider) ||
                                        !Objects.equals(link.label, rl.playlistId) ||
                                        link.enabled != rl.forceRefresh) {
                                    loaderManager.restartLoader(loaderId,
                                            a,
                                            f.secondTrackerItemListener);
                                    continue;
                                }
                            }

                            loaderManager.initLoader(loaderId,
                                    a,
                                    f.secondTrackerItemListener);
                        }
                        break;
                    }
                }
                break;
            }
            case TYPE_HOMEFEED: {
                final HomeFeedFragment f = (HomeFeedFragment) fragment;
                switch (msg.what) {
                    case 0: {
                        final ArticleLink[] links = (ArticleLink[]) msg.obj;
                        final LoaderManager loaderManager = LoaderManager.getInstance(f);

                        for (int i = 0, e = Math.min(links.length, 100); i < e; ++i) {
                            final ArticleLink link = links[i];

                            final Bundle a = new Bundle(1);

                            a.putParcelable(HomeFeedFragment.VIDEO_CONFIG_KEY, link);
                            // This feed's ids start at 1, so they run from 1 to 100 for the
                            // maximum of 100 links.
                            final int loaderId = 1 + i;
                            final Loader<?> loader = loaderManager.getLoader(loaderId);
                            if (loader instanceof ShareLoader) {
                                final ShareLoader rl = (ShareLoader) loader;
                                if (!Objects.equals(link.url, rl.provider) ||
                                        !Objects.equals(link.label, rl.playlistId) ||
                                        link.enabled != rl.forceRefresh) {
                                    loaderManager.restartLoader(loaderId,
                                            a,
                                            f.itemClickListener);
                                    continue;
                                }
                            }
                            loaderManager.initLoader(loaderId,
                                    a,
                                    f.itemClickListener);
                        }
                        break;
                    }
                }
                break;
            }
            case TYPE_REGISTRY_SETTINGS: {
                final SettingsFragment4 f = (SettingsFragment4) fragment;

                switch (msg.what) {
                    case 0: {
                        final ConceptionAttempt conceptionAttempt = (ConceptionAttempt) msg.obj;
                        // Only arg1 == 1 asks for a refresh, and the ConceptionAttempt comes from
                        // msg.obj.
                        final boolean shouldRefresh = msg.arg1 == 1;
                        f.showRecordFragment(conceptionAttempt, shouldRefresh);
                        break;
                    }
                }
                break;
            }
            case TYPE_MEMORY_RECORD: {
                final MemoryRecordFragment f = (MemoryRecordFragment) fragment;

                switch (msg.what) {
                    case 0: {
                        final MemoryRecord memoryRecord = (MemoryRecord) msg.obj;
                        // Only arg1 == 1 asks for a refresh, and the MemoryRecord comes from
                        // msg.obj.
                        final boolean shouldRefresh = msg.arg1 == 1;
                        f.showFragment(memoryRecord, shouldRefresh);

                        break;
                    }
                }
                break;
            }
            case TYPE_PROFILE_SETTINGS: {
                final ProfileSettingsFragment f = (ProfileSettingsFragment) fragment;

                switch (msg.what) {
                    case 0: {
                        final Child child = (Child) msg.obj;
                        // Only arg1 == 1 asks for a refresh, and the Child comes from msg.obj.
                        final boolean shouldRefresh = msg.arg1 == 1;
                        f.showContent(child, shouldRefresh);

                        break;
                    }
                }
                break;
            }
            case TYPE_REGISTRY:
            // Every type value without its own case ends up here, so the fragment must then be a
            // RegistryFeedFragment.
            default: {
                final RegistryFeedFragment f = (RegistryFeedFragment) fragment;

                switch (msg.what) {
                    case 0: {
                        final ArticleLink[] links = (ArticleLink[]) msg.obj;
                        // The loader manager comes from the fragment's obtainLoaderManager, and
                        // link ids run from 3 to 102.
                        final LoaderManager loaderManager = f.obtainLoaderManager();

                        for (int i = 0, e = Math.min(links.length, 100); i < e; ++i) {
                            final ArticleLink link = links[i];

                            final Bundle a = new Bundle(1);
                            a.putParcelable(RegistryFeedFragment.VIDEO_CONFIG_KEY, link);

                            final int loaderId = 3 + i;
                            final Loader<?> loader = loaderManager.getLoader(loaderId);
                            if (loader instanceof ShareLoader) {
                                final ShareLoader rl = (ShareLoader) loader;
                                if (!Objects.equals(link.url, rl.provider) ||
                                        !Objects.equals(link.label, rl.playlistId) ||
                                        link.enabled != rl.forceRefresh) {
                                    // getRegistryLoaderCallbacks is called each time it is needed
                                    // rather than read once before the loop.
                                    loaderManager.restartLoader(loaderId,
                                            a,
                                            f.getRegistryLoaderCallbacks());
                                    continue;
                                }
                            }
                            loaderManager.initLoader(loaderId,
                                    a,
                                    f.getRegistryLoaderCallbacks());
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    public void sendWithBundle(int what, Bundle data) {
        // The Bundle becomes msg.obj. This suits the TYPE_CALLBACK branch, which reads obj as a
        // Bundle, but branches that read getData will find it empty.
        obtainMessage(what, data).sendToTarget();
    }

    /**
     * This is the delayed form of sendWithBundle, with the Bundle also in msg.obj. Note that the
     * Bundle comes first in its parameter list and the what-code second.
     */
    public void sendWithBundleDelayed(Bundle data, int what, long delayMillis) {
        sendMessageDelayed(obtainMessage(what, data), delayMillis);
    }
}
