/*
 * Opens a feeding tracker promo from a deep link. A link on the promo path with a non-empty "uri"
 * query parameter loads that page through loader 0. The page shows under a FeedingPromoFragment,
 * next to a mini timer view bound to the feeding timer service. Any other link goes straight to
 * handleDeepLink. onItemRequested, startIntent and onItemUnavailable hide the progress and report
 * the referrer, which trackReferrer lets through only once per activity, even across recreation.
 */
package com.zennezo.ui.feeding.promo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.webkit.internal.i_2;

import com.zennezo.R;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.BaseOverlayActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.FragmentActionListener;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;

import app.consent.ConsentDataHelper;
import app.consent.util.IntentActions;
import app.dialog.FeedingPromoFragment;
import app.loaders.SpannableHolder;

import java.util.Objects;

import androidx.loader.app.LoaderManager;

public class FeedingPromoActivity extends BaseOverlayActivity
        implements FragmentActionListener, CustomTabsProvider, ActionBarHelper {

    /**
     * Both keys are prefixed with the class name so they cannot collide with other entries in the
     * same Bundle or Intent.
     */
    public static final String KEY_REFERRER_TRACKED = FeedingPromoActivity.class.getName() + ".IS_REFERRER_TRACKED";
    public static final String KEY_URL = FeedingPromoActivity.class.getName() + ".URL";
    public static final Uri PROMO_URI = Uri.withAppendedPath(IntentActions.BASE_URI, "tools-promo");
    /**
     * onCreate treats a link like this one, on the promo path with a "uri" parameter, as an
     * external page to load in place.
     */
    public static final Uri DEFAULT_PROMO_URI = PROMO_URI.buildUpon()
            .appendQueryParameter("uri",
                    "https://www.promo.example/first-year/baby-feeding/android-app-baby-feeding-tracker-promo")
            .build();
    public boolean referrerTracked;
    public SpannableHolder item;
    public Uri currentUrl;
    public CustomTabsLifecycleObserver customTabsObserver;
    public CustomSnackbar snackbar;
    public final i_2 delegate = new i_2(this, 22);

    /**
     * Only the first call reaches super. If onItemUnavailable(false) runs and then
     * startIntent(true) runs, only false is reported.
     */
    @Override
    public final void trackReferrer(boolean handled) {
        if (!referrerTracked) {
            referrerTracked = true;
            super.trackReferrer(handled);
        }
    }

    @Override
    public final String getSubtitle() {
        return "Feeding_tracker_promo";
    }

    /**
     * The reference is dropped even when the snackbar is no longer shown, so a later call does
     * nothing.
     */
    public final void dismissSnackbar() {
        if (snackbar != null) {
            if (snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            snackbar = null;
        }
    }

    /**
     * Both branches use loader id 0. initLoader keeps an existing loader and ignores the new args,
     * so after recreation it reconnects to the retained load instead of starting over.
     */
    public final void loadUrl(Uri url, boolean restart) {
        // The delegate (i_2 kind 22) is an androidx loader callback.
        LoaderManager lm = LoaderManager.getInstance(this);
        Bundle args = new Bundle(2);
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, getAccount());
        args.putString(KEY_URL, url.toString());
        // restartLoader is used only when a loader exists and restart is asked for. It drops the
        // old load and starts one with the new URL.
        if (restart && lm.getLoader(0) != null) {
            lm.restartLoader(0, args, delegate);
        } else {
            lm.initLoader(0, args, delegate);
        }
    }

    @Override
    public final void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The title is cleared and the up arrow shown; onOptionsItemSelected finishes the activity
        // when that arrow is pressed.
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final CustomTabsLifecycleObserver getCustomTabsConnector() {
        return customTabsObserver;
    }

    @Override
    public final void onLinkOpened(Uri linkUrl) {
        dismissSnackbar();
        // A link to the page already loaded only dismisses the snackbar; any other link shows
        // progress and restarts the loader with it.
        if (!Objects.equals(currentUrl, linkUrl)) {
            setProgressVisible(true);
            currentUrl = linkUrl;
            loadUrl(linkUrl, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri url = intent.getData();
        if (url == null) {
            finish();
            // The return is needed because finish does not stop onCreate, and the lines below
            // dereference url.
            return;
        }
        String page = url.getQueryParameter("uri");
        // A promo-path link with uri=X sets externalLink and currentUrl to X. A link on another
        // path with uri=X still uses X but goes to handleDeepLink. A link without the parameter is
        // used as it stands.
        boolean externalLink = PROMO_URI.getPath().equals(url.getPath()) && !TextUtils.isEmpty(page);
        currentUrl = TextUtils.isEmpty(page) ? url : Uri.parse(page);
        customTabsObserver = new CustomTabsLifecycleObserver(this);
        // Restored before any trackReferrer call so recreation does not repeat the screen view.
        if (savedInstanceState != null) {
            referrerTracked = savedInstanceState.getBoolean(KEY_REFERRER_TRACKED);
        }
        if (externalLink) {
            removeOverlayView();

            setContentView(R.layout.activity_feeding_promo);

            ConsentDataHelper holder = new ConsentDataHelper(this, 9);

            ViewGroup parent = findViewById(R.id.parent);
            holder.callbacks = new MiniTimerView(parent, null, true);
            // holder.callbacks is set before the observer is added because LifecycleBinding kind 0
            // reads it when ON_CREATE reaches it.
            getLifecycle().addObserver((LifecycleBinding) holder.observer);

            FragmentManager fm = getSupportFragmentManager();
            // After recreation the fragment manager restores the tagged fragment, so the check
            // keeps a second copy from being added.
            if (fm.findFragmentByTag(FeedingPromoActivity.class.getName()) == null) {
                Fragment f = new FeedingPromoFragment();
                // The fragment gets the activity's intent extras as its arguments.
                f.setArguments(intent.getExtras());
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(2131427909, f, FeedingPromoActivity.class.getName());
                ft.commit();
            }

            // The progress stays visible until onItemRequested, startIntent or onItemUnavailable
            // hides it.
            setProgressVisible(true);
            loadUrl(currentUrl, false);
        } else {
            // This path loads nothing: the referrer is reported as not handled, and the link goes
            // to handleDeepLink directly.
            trackReferrer(false);
            handleDeepLink(currentUrl, false);
        }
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

        // Read back in onCreate before any trackReferrer call.
        outState.putBoolean(KEY_REFERRER_TRACKED, referrerTracked);
    }

    @Override
    public final void onItemRequested(NativeArticleFragment nf, SpannableHolder item) {
        // The referrer is reported as handled once the item arrives.
        trackReferrer(true);
        setProgressVisible(false);
    }

    @Override
    public final void startIntent(Intent intent) {
        trackReferrer(true);
        setProgressVisible(false);
        // The new screen opens without animation, and this activity then finishes through
        // finishAndReturn.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finishAndReturn();
    }

    @Override
    public final void onItemUnavailable(SpannableHolder item) {
        trackReferrer(false);
        setProgressVisible(false);
        // A null item falls back to currentUrl; otherwise the article's own URL goes to
        // handleDeepLink.
        handleDeepLink(item != null ? Uri.parse(item.article.url) : currentUrl, false);
    }
}
