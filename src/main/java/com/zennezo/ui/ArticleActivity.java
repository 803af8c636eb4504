/*
 * Displays an article from the intent's URI. It hosts a NativeArticleFragment under
 * UI_FRAGMENT_TAG and loads the article through loader 0, keyed by the URI string. When the
 * fragment reports a loaded article in onItemRequested, the article is posted to uiHandler and the
 * pending anchor is scrolled to. Links opened inside the page reload this same activity, and
 * content that is not available opens in a web view or a content screen. Around this it manages a
 * sticky banner, a share item shown only once articleResult is set, an add-to-calendar item driven
 * by the account's due date, and ad calls placed at each lifecycle step. pageUri,
 * pendingAnchorLink and referrerTracked survive recreation through the saved state.
 */
package com.zennezo.ui;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.account.AccountProfile;
import app.account.AccountUtil;

import app.tracking4.TrackingManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import app.ui.bridge.DispatchingCallback;

import com.zennezo.content.model.PregnancyFeed.TestScreeningEntry;

import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ui.fragment.FragmentActionListener;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.ui.fragment.RequestActionsFragment;
import com.zennezo.utils.AddToCalendarHelper;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyTimeline;

import androidx.core.content.ContextCompat;
import content.articles.Article;

import app.feeding.tooltip.ClickHandler;

import app.helpers.AppHelpers;

import app.view.insets.EdgeToEdgeKt;

import app.consent.util.IntentActions;

import app.breastfeeding.AccountsListener;

import app.loaders.SpannableHolder;

import app.util.AbstractEncoder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Allows opening arbitrary content including native articles.
 */
public class ArticleActivity
        extends BaseOverlayActivity
        implements CustomTabsProvider, FragmentActionListener {

    public static final String UI_FRAGMENT_TAG = ArticleActivity.class.getName() +
            ".UI_FRAGMENT";
    public static final int FRAGMENT_ID = NativeArticleFragment.SCROLL_VIEW_ID;

    /**
     * Key of the URI string in the loader arguments.
     */
    public static final String URL_EXTRA = ArticleActivity.class.getName() + ".URL";
    /**
     * Saved-state key. With the two keys below it, this lets recreation restore the current page
     * and anchor instead of the intent's.
     */
    public static final String PENDING_ANCHOR_LINK_FRAGMENT_EXTRA =
            ArticleActivity.class.getName() + ".PENDING_ANCHOR_LINK_FRAGMENT";
    public static final String IS_REFERRER_TRACKED_EXTRA =
            ArticleActivity.class.getName() + ".IS_REFERRER_TRACKED";
    public static final String URI_EXTRA = ArticleActivity.class.getName() + ".URI";
    public static final String ARTICLE_EXTRA = ArticleActivity.class.getName() + ".ARTICLE";

    public CustomTabsLifecycleObserver pageHelper;
    public AddToCalendarHelper calendarHelper;

    /**
     * Set on the first trackReferrer call and saved across recreation, so the referrer is tracked
     * at most once per screen.
     */
    public boolean referrerTracked;
    public MenuItem shareMenuItem;
    public Uri pageUri;

    public SpannableHolder articleResult;
    public View floatingView;
    /**
     * The URI fragment to scroll to after the next load. onItemRequested clears it once it has
     * been handed to the fragment.
     */
    public String pendingAnchorLink;
    public ActivityMessageHandler uiHandler;
    /**
     * Receives a call at each lifecycle step, from onStart to onDestroy.
     */
    public final RequestActionsFragment adsLifecycle = new RequestActionsFragment();
    public boolean abTestEnabled;

    public final AccountsListener profileListener = new AccountsListener(this, 2);

    public final androidx.appcompat.view.menu.n_2 loaderCallbacks =
            new androidx.appcompat.view.menu.n_2((Object) this, 8);

    /**
     * The viewport that contains the ad item.
     */
    public ViewGroup bannerContainer;
    public BannerAdsViewHolder bannerHolder;
    public BannerAdsViewHolder.StatePool bannerStatePool;
    public CorrelatorProvider correlator;
    public List itemList;
    public final com.lansano.otpublishers.headless.UI.fragment.d_2 adsBannerListener =
            new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 1);

    public final androidx.core.view.e_2 viewListener = new androidx.core.view.e_2(this, 12);

    @Override
    public final void trackReferrer(boolean onChain) {
        if (!referrerTracked) {
            referrerTracked = true;
            super.trackReferrer(true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_article;
    }

    @Override
    public final void setProgressVisible(boolean visible) {
        // The share item is hidden while progress shows and is shown again when progress ends.
        super.setProgressVisible(visible);

        if (shareMenuItem != null) {
            shareMenuItem.setVisible(!visible);
        }
    }

    @Override
    public final void handleDeepLink(Uri uri, boolean overlayShown) {
        // A web URI, when no overlay is shown, goes to a web-view launcher that carries this
        // screen's tracking. The launcher's share and SSO flags come from two host checks, and
        // then this activity finishes. Anything else, including null, shows the deep-link overlay.
        if (!overlayShown && uri != null &&
                ParcelWebUriUtils.hasScheme(uri, "https", "http")) {
            String extraKey = IntentActions.KEY_URL;
            WebViewLauncher launcher = new WebViewLauncher();
            launcher.copyTrackingFrom(this);
            launcher.url = uri.toString();
            launcher.shareEnabled = ParcelWebUriUtils.isAppHostForFragment(this, uri);
            launcher.ssoEnabled = ParcelWebUriUtils.isAppHostForContext(this, uri);
            launcher.launch(this);
            finish();
            return;
        }

        showDeepLinkOverlay(true);
    }

    public final NativeArticleFragment findArticleFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(UI_FRAGMENT_TAG);
        return f instanceof NativeArticleFragment ? (NativeArticleFragment) f : null;
    }

    /**
     * Shows progress and starts loader 0 with the parent screen and the URI string.
     */
    public final void loadArticle(Uri uri, boolean forceRefresh) {
        setProgressVisible(true);

        LoaderManager lm = LoaderManager.getInstance(this);

        Bundle args = new Bundle(2);
        args.putParcelable(IntentActions.EXTRA_PARENT_SCREEN,
                getAction2());
        args.putString(URL_EXTRA, uri.toString());

        // When forceRefresh is set and the loader exists, it is restarted so the new URI replaces
        // the old result. Otherwise initLoader reuses the existing loader's data, for example
        // after rotation.
        if (forceRefresh && lm.getLoader(0) != null) {
            lm.restartLoader(0, args, loaderCallbacks);
        } else {
            lm.initLoader(0, args, loaderCallbacks);
        }
    }

    @Override
    public final CustomTabsLifecycleObserver getCustomTabsConnector() {
        return pageHelper;
    }

    @Override
    public final void onLinkOpened(Uri uri) {
        // The same URI, or both URIs null, does nothing. A different URI becomes the page, its
        // fragment becomes the pending anchor, and the loader is restarted.
        if (!Objects.equals(pageUri, uri)) {
            pageUri = uri;
            pendingAnchorLink = pageUri.getFragment();

            loadArticle(pageUri, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without data the activity finishes before any views or loaders are set up. This also
        // guarantees the non-null data that onItemRequested reads later.
        if (intent.getData() == null) {
            finish();
            return;
        }

        // On first creation the page comes from the intent. Recreation restores the saved values
        // instead, because onLinkOpened may have moved to another page.
        if (savedInstanceState == null) {
            pageUri = intent.getData();
            pendingAnchorLink = pageUri.getFragment();
        } else {
            referrerTracked = savedInstanceState.getBoolean(IS_REFERRER_TRACKED_EXTRA);
            pendingAnchorLink = savedInstanceState.getString(PENDING_ANCHOR_LINK_FRAGMENT_EXTRA);
            pageUri = AppHelpers.getParcelableCompat(
                    savedInstanceState, URI_EXTRA, Uri.class);
        }

        Objects.toString(pageUri);

        com.zennezo.abtest.AbTestFlags reader = RemoteConfigReader.getProvider(this);
        abTestEnabled = reader.isArticleStickyBannerAd320x50Enabled();

        bannerContainer = findViewById(R.id.banner_container);
        // The banner slot starts hidden.
        bannerContainer.setVisibility(View.GONE);
        bannerStatePool = BannerAdsViewHolder.StatePool.getInstance(adsBannerListener);
        // The banner view is inflated with attachToRoot false and then added explicitly, so the
        // holder keeps a reference to the item view.
        bannerHolder = new BannerAdsViewHolder(
                        LayoutInflater.from(this).inflate(
                                        2131624568,
                                        bannerContainer,
                                        false),
                        adsBannerListener);

        bannerContainer.addView(bannerHolder.itemView);

        // Initializes page helper.
        pageHelper = new CustomTabsLifecycleObserver(this);

        calendarHelper = new AddToCalendarHelper(this, loader2.LoaderManager.getInstance(this), new DispatchingCallback(this, 12));
        {
            AccountProfile profile = AccountUtil.getProfile(this);
            // When the profile's due date differs from the helper's, the helper takes the new date
            // and clears the old event. It then records in restart whether loader 1 already
            // exists, refreshes the menu, and looks up the event again.
            if (profile.hasAccount()) {
                long dueDate = profile.getDueDateOrDefault();
                if (calendarHelper.startMillis != dueDate) {
                    calendarHelper.startMillis = dueDate;
                    calendarHelper.eventCallback = null;
                    calendarHelper.restart = calendarHelper.loaderManager.getLoader(1) != null;
                    ((ArticleActivity) calendarHelper.tracker.target).supportInvalidateOptionsMenu();
                    calendarHelper.addEventToCalendar();
                }
            }
        }

        {
            floatingView = findViewById(R.id.floating_view);
            // Bottom insets are applied so the floating view sits clear of the system bars in the
            // edge-to-edge layout.
            EdgeToEdgeKt.setupBottomInsets(floatingView);
            floatingView.setOnClickListener(
                    new ClickHandler(this, 26));
        }

        uiHandler = new ActivityMessageHandler(this, 1);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is created only when none was restored. It receives the intent extras as
        // its arguments.
        if (fm.findFragmentByTag(UI_FRAGMENT_TAG) == null) {
            Fragment fragment = new NativeArticleFragment();
            fragment.setArguments(getIntent().getExtras());

            FragmentTransaction fts = fm.beginTransaction();
            fts.replace(R.id.fragment_container, fragment, UI_FRAGMENT_TAG);
            fts.commit();
        }

        // Passing false lets a recreated activity reuse the loader's existing result instead of
        // loading again.
        loadArticle(pageUri, false);
        AccountStore accountHelper = AccountHelper.getInstance(this);
        // Registered here and unregistered in onDestroy.
        accountHelper.registerListener(profileListener);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_native_article, menu);
        shareMenuItem = menu.findItem(R.id.menu_share);
        if (shareMenuItem != null) {
            // Share is shown only after an article has loaded.
            shareMenuItem.setVisible(articleResult != null);
        }

        super.onCreateOptionsMenu(menu);

        // Add-to-calendar item is shown only when an event is available.
        if (calendarHelper.eventCallback == null) {
            menu.removeItem(2131427469);
            return true;
        }
        MenuItem calendarItem = menu.add(0, 2131427469, 0, 2132017184);
        ArticleActivity activity = calendarHelper.activity;
        int color = ContextCompat.getColor(activity, android.R.color.white);
        Drawable drawable = CommonUtils.getDrawableCompat(activity, 2131231385);
        CommonUtils.tintDrawable(drawable, color);
        calendarItem.setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public final void onDestroy() {
        // uiHandler is null when onCreate finished early, hence the check. Removing message 0
        // drops any article posted by onItemRequested that has not been handled yet.
        super.onDestroy();
        adsLifecycle.runRetry();
        adsLifecycle.unregisterAll();
        AccountStore accountHelper = AccountHelper.getInstance(this);
        accountHelper.unregisterListener(profileListener);
        if (uiHandler != null) {
            uiHandler.removeMessages(0);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // Shares only while the article fragment is resumed.
            final NativeArticleFragment articleFrg = findArticleFragment();
            // Shares only when an article has loaded and the fragment is resumed. Tracking and the
            // early return happen only when isMissingOrInactive is true. Every path still ends by
            // returning true.
            if (articleResult != null && articleFrg != null && articleFrg.isResumed()) {
                Article article = articleResult.article;

                AbstractEncoder.buildShareContent(this, article).share(this);

                if (TrackingManager.isMissingOrInactive(article)) {
                    final TrackingManager t = getTracker();
                    String url = article.url;
                    HashMap params = TrackingManager.buildSimpleLinkClickParams(articleFrg.getLabel(),
                            "article_share", url, "native", "button");
                    Map contextParams = TrackingManager.buildSourceContextParams(articleFrg.getAction2());
                    params.put("Link_click_subtype", "link_click_simple");
                    t.sendSnowplowEvent("snowplow_link_click", params, contextParams);
                    t.trackShare(articleFrg.getDescription(),
                            articleFrg.getSubtitle(),
                            articleFrg.subSection,
                            article);
                    return true;
                }
            }
        } else {
            AddToCalendarHelper helper = calendarHelper;
            // Any other item goes to super. So does the calendar item when there is no event or no
            // due date.
            if (item.getItemId() != 2131427469 || helper.eventCallback == null
                    || helper.startMillis == Long.MIN_VALUE) {
                return super.onOptionsItemSelected(item);
            }
            Context context = helper.activity;
            TrackingManager t = TrackingManager.getInstance(context);
            LinkedHashMap params = t.buildScreenParams("My_pregnancy", "Native_article");
            Calendar beginCalendar = null;
            t.dispatchEvent(null, "Add_to_calendar", params);
            TestScreeningEntry event = helper.eventCallback;
            long dueDate = helper.startMillis;
            // The event date is the LMP derived from the due date, plus actualDay days, at
            // 11:00:00. For example, an actualDay of 84 lands 84 days after the LMP at 11:00.
            Calendar now = Calendar.getInstance();
            Calendar eventDate = Calendar.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            eventDate.setTimeInMillis((dueDate != Long.MIN_VALUE
                    ? new PregnancyTimeline(dueDate, currentTimeMillis)
                    : PhotoTransform.TYPE_ONE).getLmpMillis());
            eventDate.add(Calendar.DAY_OF_YEAR, event.actualDay);
            eventDate.set(Calendar.HOUR_OF_DAY, 11);
            eventDate.set(Calendar.MINUTE, 0);
            eventDate.set(Calendar.SECOND, 0);
            // Only a future date becomes the begin time. A past date sends the insert with no
            // begin or end time.
            if (eventDate.after(now)) {
                beginCalendar = eventDate;
            }
            String title = event.title;
            Object[] descriptionArgs = {event.description, event.link};
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.dir/event")
                    .putExtra("title", title)
                    .putExtra("calendar_color", ContextCompat.getColor(context, 2131099833))
                    .putExtra("description", context.getString(2132017339, descriptionArgs));
            if (beginCalendar != null) {
                long timeInMillis = beginCalendar.getTimeInMillis();
                intent.putExtra("beginTime", timeInMillis);
                // The event lasts one hour (3600000 ms).
                intent.putExtra("endTime", 3600000L + timeInMillis);
            }
            // The activity is started only when the resolver check returns an activity for the
            // intent.
            if (CommonUtils.resolveExportedActivity(intent, context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        adsLifecycle.runRetryAlt();
    }

    @Override
    public final void onResume() {
        super.onResume();
        adsLifecycle.runReload();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // The handler is registered once the fragments have resumed.
        uiHandler.register();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PENDING_ANCHOR_LINK_FRAGMENT_EXTRA, pendingAnchorLink);
        outState.putBoolean(IS_REFERRER_TRACKED_EXTRA, referrerTracked);
        outState.putParcelable(URI_EXTRA, pageUri);
    }

    @Override
    public final void onStart() {
        super.onStart();
        adsLifecycle.runRefresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        adsLifecycle.runPrivacy();
    }

    @Override
    public final void onItemRequested(NativeArticleFragment item, SpannableHolder result) {
        Article article = result.article;

        Uri uri = Uri.parse(article.url);
        // The intent's data is non-null here because onCreate finished when it was missing.
        if (getIntent().getData().getPath().equals(uri.getPath())) {
            // The loaded article is the current page.
            trackReferrer(true);
        }

        // Message 0 hands the article to the UI handler. onDestroy removes any such message still
        // pending.
        uiHandler.sendMessage(
                uiHandler.obtainMessage(0, article));
        if (floatingView != null) {
            // Keeps the floating view drawn above the newly loaded content.
            floatingView.bringToFront();
        }

        // The anchor is used once. If the fragment already has a scroll view and a handler,
        // message 3 scrolls to it now. Otherwise the anchor is stored on the fragment for later,
        // and an empty anchor is stored the same way.
        String anchor = pendingAnchorLink;
        if (anchor != null) {
            pendingAnchorLink = null;
            if (!TextUtils.isEmpty(anchor) && item.scrollView != null) {
                Handler handler = item.handler;
                if (handler != null) {
                    item.pendingAnchorLink = null;
                    handler.sendMessage(handler.obtainMessage(3, anchor));
                    return;
                }
            }
            item.pendingAnchorLink = anchor;
        }
    }

    @Override
    public final void startIntent(Intent intent) {
        trackReferrer(true);
        // The next screen opens without animation, and then this one closes through
        // finishAndReturn.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finishAndReturn();
    }

    @Override
    public final void onItemUnavailable(SpannableHolder result) {
        Uri uri = null;
        if (result != null) {
            Article article = result.article;
            switch (article.id) {
                case 262145: {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(getPackageName());
                    intent.setData(
                            Uri.withAppendedPath(IntentActions.CONTENT_URI,
                                    String.valueOf(article.settings.id)));

                    startActivity(intent);
                    finish();
                    return;
                }
                default: {
                    uri = Uri.parse(article.url);
                    break;
                }
            }
        }
        handleDeepLink(uri, false);
    }
}
