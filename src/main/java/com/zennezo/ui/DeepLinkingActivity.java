/*
 * Opens an incoming link or shows an error page for it. onCreate sets the layout, reads the screen
 * name and referrer extras, and overlays a centred progress view. It then sets up the toolbar and
 * passes handleIntentData to AutoLoginHelper.run. The boolean that callback receives becomes the
 * autologin flag of handleUri. handleUri either forwards an http or https link to ArticleActivity
 * and finishes, or attaches the error page. logUnsupportedLink works out a referrer from the
 * intent and decides from it whether to report the link as an exception.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.WTEApplication;
import com.zennezo.ui.feeding.AutoLoginHelper;
import com.zennezo.ui.fragment.ArticleContentFragment;
import com.zennezo.ui.view.FixAppBarLayoutBehavior;
import com.zennezo.utils.CommonUtils;
import com.qualalia.view.R;

import com.zennezo.utils.ReferrerHelper;
import constants.IntentExtras;
import drawable.ErrorBackgroundDrawable;
import helpers.AppHelpers;
import listeners.ActivityClickListener;
import notification.NotificationTracker;

/**
 * <p>Handles incoming links in a certain way:
 * <ol>
 * <li>{@link #setProgressVisible displays a progress}</li>
 * <li>{@link #handleUri handles the uri} by redirecting to
 * {@link com.zennezo.ui.ArticleActivity} or
 * {@link #setErrorVisible displays the error} </li>
 * </ol></p>
 */
public class DeepLinkingActivity extends BaseActivity implements AppBarProvider {

    public static final int NO_REQUEST = 0;

    /**
     * Set in onCreate to the coordinator layout. It is null once removeSplashView has run.
     */
    public View splashView;
    public View progressView;
    /**
     * Non-null exactly while the error page is attached. setErrorVisible uses it to avoid
     * inflating the page twice.
     */
    public View errorView;
    /**
     * Comes from the EXTRA_TRACKING_REFERRER extra and is returned by getTrackingReferrer. The
     * referrer in logUnsupportedLink is a separate local value built by getReferrerFrom.
     */
    public String referrer;
    /**
     * Comes from the EXTRA_SCREEN_NAME extra and serves as the screen name. That name is also
     * passed into the article screen's arguments.
     */
    public String deepLinkUrl;
    public boolean skipRedirect;

    public DeepLinkingActivity() {
    }

    /**
     * Handles URI
     *
     * @param uri       URI to be handled.
     * @param autologin When <code>true</code>, the error page is shown instead of opening the URI.
     */
    public void handleUri(@Nullable Uri uri, boolean autologin) {
        if (autologin
                || uri == null
                || !CommonUtils.hasScheme(uri, "https", "http")) {
            setErrorVisible(true);
        } else {
            Intent i = new Intent(this, ArticleActivity.class);
            i.setData(uri);
            // The explicit class plus setPackage keeps the intent inside this app.
            i.setPackage(getPackageName());
            Bundle extras = new Bundle(2);
            // Only the screen name is filled in; the other arguments are null.
            ArticleContentFragment.putArguments(getScreenName(), null, extras, null);
            i.putExtras(extras);
            startActivity(i);
            // Finishing removes this screen, so going back from the article does not return here.
            finish();
        }
    }

    @Override
    public final String getTrackingReferrer() {
        return referrer;
    }

    /**
     * Subclasses that override this must call super. bringToFront draws the progress above views
     * added later, such as the error page. INVISIBLE hides it without giving up its place in the
     * layout.
     */
    @CallSuper
    public void setProgressVisible(boolean visible) {
        View progress = progressView;
        if (progress != null) {
            progress.bringToFront();
            progress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setErrorVisible(boolean visible) {
        if (visible) {
            if (errorView != null) {
                return;
            }
            View errorView = LayoutInflater.from(this)
                    .inflate(R.layout.view_error_page_deep_linking, null, false);
            this.errorView = errorView;
            // addContentView layers the page over the existing content at full size.
            addContentView(errorView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View errorBgContainer = errorView.findViewById(R.id.error_bg_container);
            errorBgContainer.setBackground(new ErrorBackgroundDrawable(this));

            // One listener with the code 11 is shared by all four buttons.
            View.OnClickListener listener = new ActivityClickListener(this, 11);
            errorView.findViewById(R.id.go_to_daily_feed).setOnClickListener(listener);
            errorView.findViewById(R.id.go_to_feedback).setOnClickListener(listener);
            errorView.findViewById(R.id.go_to_community).setOnClickListener(listener);

            View web = errorView.findViewById(R.id.go_to_web);
            web.setOnClickListener(listener);

            // The web button is shown only when the intent's data is an http or https link. That
            // link is stored as the button's tag.
            boolean showWeb = false;
            Intent intent = getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    showWeb = CommonUtils.hasScheme(uri, "https", "http");
                }
            }

            if (showWeb) {
                web.setVisibility(View.VISIBLE);
                web.setTag(intent.getData());
            } else {
                web.setVisibility(View.GONE);
            }
        } else {
            View errorView = this.errorView;
            // The field is cleared before removal, so a later call with true inflates a fresh
            // page.
            this.errorView = null;
            if (errorView != null) {
                ViewParent parent = errorView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(errorView);
                }
            }
        }
    }

    /**
     * Can be called more than once: the first call clears the field, so later calls do nothing.
     */
    public final void removeSplashView() {
        View splashView = this.splashView;
        if (splashView != null) {
            this.splashView = null;
            ViewParent parent = splashView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(splashView);
            }
        }
    }

    public final void handleIntentData(boolean autologin) {
        // Reads the data of the current intent each time it is called.
        handleUri(getIntent().getData(), autologin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deep_link);

        Intent intent = getIntent();

        // Becomes true when the application is not initialized or the intent asks to skip the
        // redirect.
        skipRedirect = !WTEApplication.initialized
                || intent.getBooleanExtra(IntentExtras.EXTRA_SKIP_REDIRECT, false);
        deepLinkUrl = intent.getStringExtra(IntentExtras.EXTRA_SCREEN_NAME);
        referrer = intent.getStringExtra(IntentExtras.EXTRA_TRACKING_REFERRER);

        // Inflated without a parent, then added with wrap-content size and centred gravity.
        View progressView = LayoutInflater.from(this)
                .inflate(R.layout.view_deep_link_progress, null, false);
        addContentView(progressView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
        this.progressView = progressView;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FixAppBarLayoutBehavior.apply(getAppBarLayout());

        splashView = findViewById(R.id.coordinator_layout);

        // The link is handled only through this callback, not directly in onCreate.
        AutoLoginHelper.run(this, this::handleIntentData);
    }

    /**
     * Returns null by default, so up navigation adds no source type; subclasses can override it.
     */
    @Nullable
    public SourceType getSourceType() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Falls back to StartupActivity when no parent intent is found. The source type goes
            // along as its enum name, and this screen finishes.
            Intent upIntent = AppHelpers.getParentActivityIntent(this);
            if (upIntent == null) {
                upIntent = new Intent(this, StartupActivity.class);
            }
            SourceType sourceType = getSourceType();
            if (sourceType != null) {
                upIntent.putExtra(MainActivity.EXTRA_SOURCE_TYPE, sourceType.name());
            }
            startActivity(upIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return deepLinkUrl;
    }

    /**
     * An empty referrer logs only when autologin is false. A "Notification_" referrer is first
     * tracked as an opened notification. For "Deep Linking" or "App Indexing", an app crawler
     * stops the log. Otherwise autologin true sends the referrer to analytics instead of logging.
     * For example, "Deep Linking" with no crawler and autologin false is logged.
     */
    public void logUnsupportedLink(boolean autologin) {
        Intent intent = getIntent();
        String referrer = getReferrerFrom(intent);

        boolean log = true;
        if (TextUtils.isEmpty(referrer)) {
            log = !autologin;
        } else {
            boolean isAppCrawler = false;

            if (referrer.startsWith("Notification_")) {
                NotificationTracker.trackNotificationOpened(this, intent);
            } else if ("Deep Linking".equals(referrer) || "App Indexing".equals(referrer)) {
                isAppCrawler = isAppCrawler();
            }

            if (!isAppCrawler) {
                if (autologin) {
                    log = false;
                    getAnalytics().trackReferrer(referrer);
                }
            } else {
                log = false;
            }
        }

        if (log) {
            AppHelpers.logException("DeepLinkingActivity",
                    new DeepLinkException("DeepLink is not supported for uri="
                            + intent.getData()
                            + ", referrer="
                            + referrer));
        }
    }

    /**
     * With no data the result is null. An android-app scheme is checked first and gives "App
     * Indexing", even for an intent aimed at this app. This package or the wte-app scheme gives
     * the EXTRA_REFERRER extra, which may be null. Any other link gives "Deep Linking".
     */
    public final String getReferrerFrom(@NonNull Intent intent) {
        String packageName = getPackageName();

        String referrer = null;

        Uri data = intent.getData();
        if (data != null) {
            boolean isWteApp = packageName.equals(intent.getPackage());
            if (CommonUtils.hasScheme(data, "android-app")) {
                referrer = "App Indexing";
            } else if (isWteApp
                    || CommonUtils.hasScheme(data, "wte-app")) {
                referrer = intent.getStringExtra(IntentExtras.EXTRA_REFERRER);
            } else {
                referrer = "Deep Linking";
            }
        }

        return referrer;
    }

    public final boolean isAppCrawler() {
        boolean isAppCrawler = false;
        Uri referrer = ReferrerHelper.getReferrer(this);
        // Only an android-app referrer whose authority is com.google.appcrawler counts as a
        // crawler.
        if (referrer != null
                && "android-app".equals(referrer.getScheme())
                && "com.google.appcrawler".equals(referrer.getAuthority())) {
            isAppCrawler = true;
        }
        return isAppCrawler;
    }

    @NonNull
    @Override
    public final AppBarLayout getAppBarLayout() {
        // Looked up on each call; the result is not cached.
        return findViewById(R.id.appbar);
    }
}
