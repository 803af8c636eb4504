/*
 * Opens month-by-month baby guide links natively and sends every other link to a web view or the
 * deep-link overlay. isMonthByMonthUri accepts a URI when its host passes CommonUtils.isWteHost
 * and its path carries a week number from 1 to 7 or a month number from 2 to 35, which
 * parseWeekNumber reads from the prefix and suffix pattern lists. For an accepted URI, the
 * activity shows a BabyGuideDetailFragment and starts loader 0. After the first item arrives it
 * adds a bottom banner, which is hidden whenever the progress indicator is visible. Links tapped
 * inside the article reload this same activity with the new URI, and articleUri and
 * referrerTracked survive recreation through saved state.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.BabyGuideDetailFragment;
import com.zennezo.ui.fragment.FragmentActionListener;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.UriUtils;

import app.loaders.SpannableHolder;
import app.consent.ConsentDataHelper;
import app.helpers.AppHelpers;
import app.view.insets.EdgeToEdgeKt;
import app.consent.util.IntentActions;
import android.util.Pair;
import app.feeding.tooltip.ClickHandler;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Objects;

public class DeepBabyGuideArticleActivity
        extends BaseOverlayActivity
        implements CustomTabsProvider,
        FragmentActionListener,
        ActionBarHelper {
    
    public static final String KEY_REFERRER_TRACKED = DeepBabyGuideArticleActivity.class.getName() +
            ".IS_REFERRER_TRACKED";
    
    public static final String KEY_URI = DeepBabyGuideArticleActivity.class.getName() +
            ".URI";
    
    /**
     * Raw Pair entries of prefix and suffix strings; the list order is the order parseWeekNumber
     * tries them, and the first non-zero number wins.
     */
    public static final ArrayList<Pair> weekPatterns = new ArrayList<>();
    public static final ArrayList<Pair> monthPatterns = new ArrayList<>();
    static {
        weekPatterns.add(new Pair("/first-year/month-by-month/week-", ".aspx"));
        monthPatterns.add(new Pair("/first-year/month-by-month/month-", ".aspx"));
        monthPatterns.add(new Pair("/toddler/", "-month-old/"));
        monthPatterns.add(new Pair("/toddler/", "-month-old.aspx"));
    }
    
    /**
     * Key under which loadArticle puts the article URL string in the loader arguments.
     */
    public static final String KEY_URL = DeepBabyGuideArticleActivity.class.getName() +
            ".URL";
    
    public boolean referrerTracked;
    
    public Uri articleUri;
    public SpannableHolder article;
    /**
     * Null until the first onItemRequested; setProgressVisible checks for null before toggling it.
     */
    public View bannerView;
    
    public CustomTabsLifecycleObserver customTabsObserver;
    
    public CustomSnackbar snackbar;
    
    /**
     * Example: "/first-year/month-by-month/week-3.aspx" parses to week 3, which is within 1 to 7,
     * so it is accepted. "/toddler/24-month-old/" matches no week pattern and gives month 24,
     * within 2 to 35, so it is accepted. "week-9.aspx" fails the week range and matches no month
     * pattern, so it is rejected.
     */
    public static boolean isMonthByMonthUri(Uri uri) {
        boolean result = false;
        if (uri != null && CommonUtils.isWteHost(uri.getHost()) && !TextUtils.isEmpty(uri.getPath())) {
            
            String path = uri.getPath();
            int week = parseWeekNumber(path, weekPatterns);
            if (week != 0 && (week == 0 || (week >= 1 && week <= 7))) {
                result = true;
            } else {
                int month = parseWeekNumber(path, monthPatterns);
                result = month != 0 && (month == 0 || (month >= 2 && month <= 35));
            }
        }
        return result;
    }
    
    // Returns the number between the first matching prefix and suffix, or 0 when none is found
    public static int parseWeekNumber(String path,
            ArrayList<Pair> patterns) {
        int week = 0;
        for (Pair key : patterns) {
            String prefix = (String) key.first;
            String suffix = (String) key.second;
            if (path.startsWith(prefix) && path.endsWith(suffix)) {
                int start = path.indexOf(prefix) + prefix.length();
                int end = path.lastIndexOf(suffix);
                String rawValue = path.substring(start, end);
                // An empty middle, as in "/toddler/-month-old/", is skipped without trying to
                // parse it.
                if (!TextUtils.isEmpty(rawValue)) {
                    try {
                        week = Integer.parseInt(rawValue);
                    } catch (Exception e) {
                        Log.e("DeepBabyGuideArticleActivity", "Cannot parse raw value: " + rawValue);
                    }
                }
                if (week != 0) {
                    break;
                }
            }
        }
        return week;
    }
    
    /**
     * Because the flag may come from saved state, a restored activity reports nothing, whatever
     * isLoading is.
     */
    @Override
    public final void trackReferrer(boolean isLoading) {
        // Only the first call is passed on
        if (!referrerTracked) {
            referrerTracked = true;
            super.trackReferrer(isLoading);
        }
    }
    
    @Override
    public final void setProgressVisible(boolean visible) {
        super.setProgressVisible(visible);
        if (bannerView != null) {
            // INVISIBLE rather than GONE, so the banner keeps its place in the layout while
            // progress is shown.
            bannerView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }
    
    @Override
    public final void handleDeepLink(Uri uri, boolean closeSource) {
        // closeSource set, a null URI or any scheme other than http or https all fall through to
        // the overlay.
        if (!closeSource && uri != null && UriUtils.hasScheme(uri, "https", "http")) {
            WebViewLauncher launcher = new WebViewLauncher();
            launcher.copyTrackingFrom(this);
            launcher.url = uri.toString();
            launcher.shareEnabled = ParcelWebUriUtils.isAppHostForFragment(this, uri);
            launcher.ssoEnabled = ParcelWebUriUtils.isAppHostForContext(this, uri);
            launcher.launch(this);
            finish();
        } else {
            showDeepLinkOverlay(true);
        }
    }
    
    public final void dismissSnackbar() {
        if (snackbar != null) {
            // The reference is cleared even when the snackbar is no longer shown or queued, so
            // later calls do nothing.
            if (snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            snackbar = null;
        }
    }
    
    /**
     * On androidx, initLoader reuses an existing loader 0 together with its old arguments, so a
     * new URL only takes effect when force calls restartLoader.
     */
    public final void loadArticle(Uri uri, boolean force) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        Bundle args = new Bundle(2);
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, getAccount());
        args.putString(KEY_URL, uri.toString());
        androidx.appcompat.view.menu.n_2 loaderCallbacks = this.loaderCallbacks;
        if (force && loaderManager.getLoader(0) != null) {
            loaderManager.restartLoader(0, args, loaderCallbacks);
        } else {
            loaderManager.initLoader(0, args, loaderCallbacks);
        }
    }
    
    /**
     * Callbacks for loader 0, built with the instance so loadArticle can use them as soon as
     * onCreate runs.
     */
    public final androidx.appcompat.view.menu.n_2 loaderCallbacks =
            new androidx.appcompat.view.menu.n_2((Object) this, 12);
    
    @Override
    public final void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public final CustomTabsLifecycleObserver getCustomTabsConnector() {
        return this.customTabsObserver;
    }
    
    /**
     * A link opened from inside the article reloads in place. The same URI does nothing beyond
     * dismissing the snackbar, while a different one replaces articleUri, which is then saved with
     * state, and forces a reload.
     */
    @Override
    public final void onLinkOpened(Uri uri) {
        dismissSnackbar();
        if (!Objects.equals(this.articleUri, uri)) {
            setProgressVisible(true);
            this.articleUri = uri;
            loadArticle(uri, true);
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Check for data URI
        if (intent.getData() == null) {
            finish();
            return;
        }
        customTabsObserver = new CustomTabsLifecycleObserver(this);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            this.articleUri = intent.getData();
        } else {
            this.articleUri = AppHelpers.getParcelableCompat(savedInstanceState, KEY_URI, Uri.class);
            this.referrerTracked = savedInstanceState.getBoolean(KEY_REFERRER_TRACKED);
        }
        // The URI must pass the host check and the week or month range; any other URI goes to the
        // fallback branch.
        final boolean supported = isMonthByMonthUri(this.articleUri);
        if (supported) {
            removeOverlayView();
            setContentView(R.layout.activity_content);
            ConsentDataHelper
                    miniTimerFlow = new ConsentDataHelper(this, 9);
            ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
            miniTimerFlow.callbacks = new MiniTimerView(contentFrame, null, true);
            getLifecycle().addObserver(
                    (LifecycleBinding) miniTimerFlow.observer);
            String tag = DeepBabyGuideArticleActivity.class.getName();
            // After recreation the FragmentManager restores the tagged fragment, so this check
            // keeps a second copy from being added.
            if (fm.findFragmentByTag(tag) == null) {
                BabyGuideDetailFragment fragment = new BabyGuideDetailFragment();
                fragment.setArguments(getIntent().getExtras());
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.content_area, fragment, tag);
                transaction.commit();
            }
            // The progress indicator stays up until a fragment callback hides it; the banner does
            // not exist yet, so nothing else changes.
            setProgressVisible(true);
            loadArticle(this.articleUri, false);
        } else {
            // Only the first report reaches the base class, so false is what it records for an
            // unsupported link.
            trackReferrer(false);
            handleDeepLink(this.articleUri, false);
        }
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_REFERRER_TRACKED, this.referrerTracked);
        outState.putParcelable(KEY_URI, this.articleUri);
    }
    
    @Override
    public final void onItemRequested(NativeArticleFragment fragment,
            SpannableHolder article) {
        trackReferrer(true);
        // The banner is inflated only once, against the container but without attaching, then
        // added to it explicitly and given bottom and IME insets.
        if (bannerView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            CoordinatorLayout parent = (CoordinatorLayout) findViewById(R.id.container);
            View banner = inflater.inflate(R.layout.banner_content_pregnancy_tools, parent, false);
            banner.setOnClickListener(new ClickHandler(this, 29));
            parent.addView(bannerView = banner);
            EdgeToEdgeKt.setupBottomInsets(bannerView);
            EdgeToEdgeKt.setupImeInsets(bannerView);
        }
        // Bringing the banner to the front on every item keeps it above views added to the
        // container since it was inserted.
        bannerView.bringToFront();
        // This runs after the banner exists, so hiding progress also makes the banner VISIBLE.
        setProgressVisible(false);
    }
    
    @Override
    public final void startIntent(Intent intent) {
        trackReferrer(true);
        setProgressVisible(false);
        if (getCallingActivity() != null) {
            // setFlags replaces every flag already on the intent, so when a caller waits for a
            // result the forwarded intent carries FORWARD_RESULT and then NO_ANIMATION.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finishAndReturn();
    }
    
    @Override
    public final void onItemUnavailable(SpannableHolder article) {
        trackReferrer(false);
        setProgressVisible(false);
        // With an article, its summary is parsed as the fallback URI; otherwise the current
        // articleUri is used.
        Uri uri = article != null ?
                Uri.parse(article.article.summary) :
                this.articleUri;
        handleDeepLink(uri, false);
    }
}
