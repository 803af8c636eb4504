/*
 * Shows survey results next to an article whose link arrives in the "uri" query parameter. If the
 * path equals SURVEY_RESULT_URI's path and the parameter is non-empty, onCreate sets the layout,
 * adds a PollFragment built from the intent extras and starts loader 0 for the article. The
 * fragment callbacks then hide the progress: onItemRequested reports success, while
 * onItemUnavailable reports failure and falls back to handleDeepLink. handleDeepLink opens http or
 * https links through DeepLinkHandler and shows the overlay for anything else. referrerTracked is
 * saved across recreation, so a recreated screen does not report the referrer again.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.consent.ConsentDataHelper;
import app.deeplink.DeepLinkHandler;
import app.consent.util.IntentActions;
import app.loaders.SpannableHolder;
import androidx.loader.app.LoaderManager;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.FragmentActionListener;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.ui.fragment.PollFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

public class DeepSurveyResultArticleActivity extends BaseOverlayActivity
		implements CustomTabsProvider, FragmentActionListener, ActionBarHelper {

	public static final String EXTRA_REFERRER_TRACKED =
			DeepSurveyResultArticleActivity.class.getName() + ".IS_REFERRER_TRACKED";

	public static final String EXTRA_URL =
			DeepSurveyResultArticleActivity.class.getName() + ".URL";

	public static final String EXTRA_PROGRESS_ENABLED = PollFragment.PROGRESS_ENABLED_KEY;
	public static final String EXTRA_SURVEY_ID = PollFragment.SURVEY_ID_KEY;
	public static final String EXTRA_SURVEY_TYPE = PollFragment.SURVEY_TYPE_KEY;

	public Uri articleUri;
	public SpannableHolder surveyResult;
	public boolean referrerTracked;
	public CustomTabsLifecycleObserver customTabsObserver;
	public CustomSnackbar snackbar;

	@Override
	public final void setupToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		int color = ContextCompat.getColor(this, R.color.field_icon_bkg);
		Drawable icon = CommonUtils.getDrawableCompat(this, R.drawable.ic_hb_back);
		CommonUtils.tintDrawable(icon, color);
		ab.setHomeAsUpIndicator(icon);
	}

	/**
	 * The host is not checked here, and uri must not be null.
	 */
	public static boolean isArticleUri(Uri uri) {
		return IntentActions.SURVEY_RESULT_URI.getPath().equals(uri.getPath())
				&& !TextUtils.isEmpty(uri.getQueryParameter("uri"));
	}

	public final androidx.appcompat.view.menu.n_2 loaderCallbacks = new androidx.appcompat.view.menu.n_2(
			(Object) this, 13);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri == null) {
			finish();
			return;
		}

		boolean isUriSupported = isArticleUri(uri);
		String articleParam = uri.getQueryParameter("uri");
		// Stays null when the parameter is missing; an unsupported link then reaches
		// handleDeepLink with null, which shows the overlay.
		articleUri = articleParam != null ? Uri.parse(articleParam) : null;
		customTabsObserver = new CustomTabsLifecycleObserver(this);

		if (savedInstanceState != null) {
			referrerTracked = savedInstanceState.getBoolean(EXTRA_REFERRER_TRACKED);
		}

		if (isUriSupported) {
			removeOverlayView();
			setContentView(R.layout.deep_daily_tips_activity);

			ConsentDataHelper alertsMiniTimerHelper = new ConsentDataHelper(this, 9);
			alertsMiniTimerHelper.callbacks = new MiniTimerView(
					(ViewGroup) findViewById(R.id.alerts_container), null, true);
			getLifecycle().addObserver((LifecycleBinding) alertsMiniTimerHelper.observer);

			FragmentManager fm = getSupportFragmentManager();
			// Skips adding a second PollFragment when one was restored after recreation.
			Fragment feedFragment = fm.findFragmentByTag("com.zennezo.ui.DeepSurveyResultArticleActivity");
			if (feedFragment == null) {
				Fragment fragment = new PollFragment();
				// The whole extras bundle becomes the fragment's arguments;
				// EXTRA_PROGRESS_ENABLED, EXTRA_SURVEY_ID and EXTRA_SURVEY_TYPE share
				// PollFragment's key names for that reason.
				Bundle args = intent.getExtras();
				fragment.setArguments(args);
				FragmentTransaction ft =
						fm.beginTransaction();
				ft.add(R.id.fragment_holder, fragment, "com.zennezo.ui.DeepSurveyResultArticleActivity");
				ft.commit();
			}

			setProgressVisible(true);
			loadArticle(articleUri, false);

		} else {
			trackReferrer(false);
			handleDeepLink(articleUri, false);
		}
	}

	/**
	 * Always uses loader id 0. A restart is used only when asked for and a loader already exists,
	 * so a newly opened link replaces the previous article. Otherwise initLoader keeps any
	 * existing loader with its old arguments. The uri must be non-null because toString is called
	 * on it.
	 */
	public final void loadArticle(Uri uri, boolean restartLoader) {
		LoaderManager lm = LoaderManager.getInstance(this);
		Bundle args = new Bundle(2);
		args.putParcelable(IntentActions.EXTRA_PARENT_SCREEN, getAction2());
		args.putString(EXTRA_URL, uri.toString());
		if (restartLoader && lm.getLoader(0) != null) {
			lm.restartLoader(0, args, loaderCallbacks);
		} else {
			lm.initLoader(0, args, loaderCallbacks);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_REFERRER_TRACKED, referrerTracked);
	}

	@Override
	public final void onItemUnavailable(SpannableHolder item) {
		trackReferrer(false);
		setProgressVisible(false);
		// Prefers the article's own url; with no item it falls back to the link being loaded.
		Uri url = item != null ? Uri.parse(item.article.url) : articleUri;
		handleDeepLink(url, false);
	}

	@Override
	public final void onItemRequested(NativeArticleFragment articleFragment, SpannableHolder spannableHolder) {
		trackReferrer(true);
		setProgressVisible(false);
	}

	@Override
	public final void onLinkOpened(Uri url) {
		dismissSnackbar();
		// Opening the article that is already loaded does nothing beyond dismissing the snackbar.
		if (!Objects.equals(articleUri, url)) {
			setProgressVisible(true);
			articleUri = url;
			loadArticle(url, true);
		}
	}

	@Override
	public final void startIntent(Intent intent) {
		trackReferrer(true);
		setProgressVisible(false);

		// The result request is forwarded only when a caller is waiting for one.
		if (getCallingActivity() != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finishAndReturn();
	}

	/**
	 * The field is cleared even when the snackbar is no longer showing.
	 */
	public final void dismissSnackbar() {
		if (snackbar != null) {
			if (snackbar.isShownOrQueued()) {
				snackbar.dismiss();
			}
			snackbar = null;
		}
	}

	@Override
	public final CustomTabsLifecycleObserver getCustomTabsConnector() {
		return customTabsObserver;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Reports the deep link referrer only once per activity instance.
	@Override
	public final void trackReferrer(boolean isSuccess) {
		if (!referrerTracked) {
			referrerTracked = true;
			super.trackReferrer(isSuccess);
		}
	}

	@Override
	public final void handleDeepLink(Uri url, boolean isNative) {
		// Only non-native http or https links leave for another activity, and this activity
		// finishes even when no view intent could be built. Anything else shows the overlay and
		// stays open.
		if (!isNative && url != null && ParcelWebUriUtils.hasScheme(url, "https", "http")) {
			DeepLinkHandler linkHandler = new DeepLinkHandler();
			linkHandler.uri = url;
			linkHandler.setProviderData(this);
			linkHandler.setCustomTabConfig(customTabsObserver);
			Intent viewIntent = linkHandler.buildViewIntent(this);
			if (viewIntent != null) {
				startActivity(viewIntent);
			}
			finish();
		} else {
			showDeepLinkOverlay(true);
		}
	}
}
