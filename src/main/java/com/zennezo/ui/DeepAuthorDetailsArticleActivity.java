/*
 * Opens a deep link either as a native author page or as a web fallback, depending on whether
 * ContributorCommand can parse a contributor key from the URI. When a key is found, the activity
 * drops its overlay, sets its own layout, attaches a MiniTimerView to the content frame, adds an
 * AuthorBioFragment and starts loader 0 for the article. When no key is found, it hands the URI to
 * handleDeepLink. That method opens http and https links in a WebViewLauncher and finishes; any
 * other URI shows the deep-link overlay. The fragment reports back through the
 * FragmentActionListener methods, and each of them hides the progress indicator and reports the
 * referrer at most once. referrerTracked and articleUri are saved and restored, so a recreated
 * activity keeps its URI and does not report again.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.loaders.SpannableHolder;
import app.ui.bridge.DispatchingCallback;
import app.community.ContributorCommand;
import app.consent.ConsentDataHelper;
import app.deeplink.DeepLinkHandler;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.AuthorBioFragment;
import com.zennezo.ui.fragment.FragmentActionListener;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.UriUtils;


public class DeepAuthorDetailsArticleActivity
        extends BaseOverlayActivity
        implements CustomTabsProvider,
        FragmentActionListener,
        ActionBarHelper {
    
    /**
     * The class-name prefix keeps this key apart from other classes' keys in the same saved-state
     * bundle.
     */
    public static final String KEY_REFERRER_TRACKED = DeepAuthorDetailsArticleActivity.class.getName() +
            ".IS_REFERRER_TRACKED";
    
    public static final String KEY_URI = DeepAuthorDetailsArticleActivity.class.getName() +
            ".URI";
    
    /**
     * Key under which loadArticle puts the article URL string in the loader arguments.
     */
    public static final String KEY_URL = DeepAuthorDetailsArticleActivity.class.getName() +
            ".URL";
    
    /**
     * Becomes true on the first trackReferrer call and is restored in onCreate, so a recreated
     * activity drops any further reports.
     */
    public boolean referrerTracked;
    
    /**
     * Taken from the intent data on first creation and from saved state afterwards.
     */
    public Uri articleUri;
    public SpannableHolder article;
    
    public CustomTabsLifecycleObserver customTabsObserver;
    
    public CustomSnackbar snackbar;
    
    /**
     * Callbacks handed to loader 0 by loadArticle; the field is built with the instance, so it
     * exists before onCreate calls loadArticle.
     */
    public final DispatchingCallback loaderCallbacks = new DispatchingCallback(this, 16);
    
    /**
     * Because the flag may also come from saved state, a restored activity drops every report,
     * whatever isLoading is.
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
    public final void handleDeepLink(Uri uri, boolean closeSource) {
        // closeSource set, a null URI or any scheme other than http or https all fall through to
        // the overlay.
        if (!closeSource && uri != null && UriUtils.hasScheme(uri, "https", "http")) {
            WebViewLauncher launcher = new WebViewLauncher();
            launcher.copyTrackingFrom(this);
            launcher.url = uri.toString();
            // Sharing and SSO in the web view depend on whether the link's host counts as the
            // app's own.
            launcher.shareEnabled = ParcelWebUriUtils.isAppHostForFragment(this, uri);
            launcher.ssoEnabled = ParcelWebUriUtils.isAppHostForContext(this, uri);
            launcher.launch(this);
            // Finishes once the web view is launched, so this activity does not stay beneath it.
            finish();
        } else {
            showDeepLinkOverlay(true);
        }
    }
    
    /**
     * The uri must be non-null because its string form goes into the loader arguments, which hold
     * the account and the URL.
     */
    public final void loadArticle(Uri uri, boolean force) {
        loader2.LoaderManager2 loaderManager = loader2.LoaderManager.getInstance(this);
        Bundle args = new Bundle(2);
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, getAccount());
        args.putString(KEY_URL, uri.toString());
        DispatchingCallback loaderCallbacks = this.loaderCallbacks;
        // force only takes effect when loader 0 already exists; in every other case initLoader is
        // called.
        if (force && loaderManager.getLoader(0) != null) {
            loaderManager.restartLoader(0, args, loaderCallbacks);
        } else {
            loaderManager.initLoader(0, args, loaderCallbacks);
        }
    }
    
    @Override
    public final void setupToolbar(Toolbar toolbar) {
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public final CustomTabsLifecycleObserver getCustomTabsConnector() {
        return this.customTabsObserver;
    }
    
    /**
     * Resolves the tapped link through DeepLinkHandler, using this activity's provider data and
     * custom-tabs observer; when no intent comes back, nothing starts and the current page stays.
     */
    @Override
    public final void onLinkOpened(Uri uri) {
        DeepLinkHandler handler = new DeepLinkHandler();
        handler.uri = uri;
        handler.setProviderData(this);
        handler.setCustomTabConfig(this.customTabsObserver);
        Intent intent = handler.buildViewIntent(this);
        if (intent != null) {
            startActivity(intent);
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A deep-link activity has nothing to show without a data URI, so it finishes before any
        // field is set up.
        if (!(intent.getData() != null)) {
            finish();
            return;
        }
        // Created before either branch, so getCustomTabsConnector returns it in both the native
        // and the fallback path.
        customTabsObserver = new CustomTabsLifecycleObserver(this);
        boolean hasContent = false;
        if (savedInstanceState == null) {
            this.articleUri = intent.getData();
        } else {
            this.articleUri = AppHelpers.getParcelableCompat(savedInstanceState, KEY_URI, Uri.class);
            this.referrerTracked = savedInstanceState.getBoolean(KEY_REFERRER_TRACKED);
        }
        // The native layout is used only when the URI yields a non-null contributor key; otherwise
        // control goes to the fallback below.
        hasContent = ContributorCommand.parseContributorKey(this.articleUri) != null;
        if (hasContent) {
            removeOverlayView();
            setContentView(R.layout.activity_content);
            ConsentDataHelper
                    miniTimerFlow = new ConsentDataHelper(this, 9);
            ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
            miniTimerFlow.callbacks = new MiniTimerView(contentFrame, null, true);
            // The timer's observer is cast to LifecycleBinding and tied to this activity's
            // lifecycle.
            getLifecycle().addObserver(
                    (LifecycleBinding) miniTimerFlow.observer);
            FragmentManager fm = getSupportFragmentManager();
            String tag = DeepAuthorDetailsArticleActivity.class.getName();
            // After recreation the FragmentManager restores the tagged fragment, so this check
            // keeps a second copy from being added.
            if (fm.findFragmentByTag(tag) == null) {
                AuthorBioFragment fragment = new AuthorBioFragment();
                fragment.setArguments(getIntent().getExtras());
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.content_area, fragment, tag);
                transaction.commit();
            }
            // The progress indicator stays up until one of the fragment callbacks below hides it.
            setProgressVisible(true);
            loadArticle(this.articleUri, false);
        } else {
            // Because trackReferrer passes on only its first call, this false is the value the base
            // class sees.
            trackReferrer(false);
            handleDeepLink(this.articleUri, false);
        }
        
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets whatever menu the superclass built be shown.
        return true;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_REFERRER_TRACKED, this.referrerTracked);
        outState.putParcelable(KEY_URI, this.articleUri);
    }
    
    /**
     * The article loaded, so the referrer is reported as loading (first report only) and progress
     * is hidden.
     */
    @Override
    public final void onItemRequested(NativeArticleFragment fragment,
            SpannableHolder article) {
        trackReferrer(true);
        setProgressVisible(false);
    }
    
    @Override
    public final void startIntent(Intent intent) {
        trackReferrer(true);
        setProgressVisible(false);
        // The target is started without a transition animation and this activity then leaves
        // through finishAndReturn.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finishAndReturn();
    }
    
    @Override
    public final void onItemUnavailable(SpannableHolder article) {
        trackReferrer(false);
        setProgressVisible(false);
        // With an article, its summary is parsed as the fallback URI; with none, the original link
        // is used, and handleDeepLink then opens it in the web view or shows the overlay.
        Uri uri = article != null ?
                Uri.parse(article.article.summary) :
                this.articleUri;
        handleDeepLink(uri, false);
    }
}
