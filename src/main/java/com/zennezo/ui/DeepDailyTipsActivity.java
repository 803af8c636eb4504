/*
 * Opens a daily tip from a deep link, or from a tip handed over in the intent extras. onCreate
 * reads the tip, ad fields and tracking fields from the intent or the saved state and classifies
 * the link with resolveUriType. It then derives dayNumber, week and order for that link type and
 * calls loadTip, which starts a loader only when no tip came bundled. showTip stores the tip and
 * ad fields, swaps the overlay for the tip layout and attaches a TipDetailFragment under TAG; with
 * a null tip it hands the link to handleIntentDeepLink instead. onSaveInstanceState keeps the tip
 * and ad fields, so a recreated activity shows the tip again without starting the loader.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.account.UserState;
import app.consent.ConsentDataHelper;
import app.ads2.ContentEntry;
import app.ads2.DailyTipEntryWrapper;
import app.helpers.AppHelpers;
import androidx.loader.app.LoaderManager;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.TipDetailFragment;
import com.zennezo.utils.CalendarUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;
import com.zennezo.utils.PhotoTransform;

import java.util.Calendar;
import java.util.Set;

public class DeepDailyTipsActivity extends BaseOverlayActivity implements ActionBarHelper {

	public static final String EXTRA_SCREEN_ID =
			DeepDailyTipsActivity.class.getName() + ".SCREEN_ID";

	public static final String EXTRA_ORDER =
			DeepDailyTipsActivity.class.getName() + ".ORDER";

	public static final String EXTRA_TIP =
			DeepDailyTipsActivity.class.getName() + ".TIP";

	public static final String EXTRA_AD_EXTRA_PARAMS =
			DeepDailyTipsActivity.class.getName() + ".AD_EXTRA_PARAMS";

    public static final String EXTRA_AD_CONTENT_URL =
            DeepDailyTipsActivity.class.getName() + ".AD_CONTENT_URL";

    public static final String EXTRA_AD_PREBID_REQUEST_ID =
            DeepDailyTipsActivity.class.getName() + ".AD_PREBID_REQUEST_ID";

    public static final String EXTRA_URI_TYPE =
			DeepDailyTipsActivity.class.getName() + ".URI_TYPE";

    public static final String EXTRA_PUBLISH_DATE =
            DeepDailyTipsActivity.class.getName() + ".PUBLISH_DATE";

    public static final String EXTRA_CONTENT_STAGE =
            DeepDailyTipsActivity.class.getName() + ".CONTENT_STAGE";

    public static final String EXTRA_PAGE_ID =
            DeepDailyTipsActivity.class.getName() + ".PAGE_ID";

	public int dayNumber;
	public int week;
	public int order;

	public ContentEntry tip;
	public Bundle adExtraParams;
    public long publishDate = Long.MIN_VALUE;
    public String pageId;
    public String contentStage;
    public String prebidRequestId;

	public String adContentUrl;
	public CustomSnackbar errorSnackbar;

	/**
	 * Builds the extras that onCreate reads back. A DailyTipEntryWrapper is unwrapped: its sortKey
	 * becomes the publish date and its source is stored as the tip. Any other entry is stored as
	 * it is and no publish date is put, so onCreate falls back to Long.MIN_VALUE.
	 */
	public static Bundle createArguments(ContentEntry entry, Bundle adExtraParams, String adContentUrl, String pageId, String eventContentStage, String prebidRequestId) {
        Bundle result = new Bundle(7);
		result.putBundle(EXTRA_AD_EXTRA_PARAMS, adExtraParams);
        result.putString(EXTRA_PAGE_ID, pageId);
        result.putString(EXTRA_CONTENT_STAGE, eventContentStage);
        result.putString(EXTRA_AD_CONTENT_URL, adContentUrl);
        result.putString(EXTRA_AD_PREBID_REQUEST_ID, prebidRequestId);
        if (entry instanceof DailyTipEntryWrapper) {
            DailyTipEntryWrapper wrapper = (DailyTipEntryWrapper) entry;
            result.putLong(EXTRA_PUBLISH_DATE, wrapper.sortKey);
            CommonUtils.putParcelableNested(result, EXTRA_TIP, wrapper.source);
        } else {
            CommonUtils.putParcelableNested(result, EXTRA_TIP, entry);
        }
		return result;
	}

	/**
	 * Returns -1 for a null or unmatched link, and for a link whose host or scheme is not
	 * accepted. For example, daily-tips/45 gives 0 (digits only),
	 * daily-tips/remote?order=3&pregnancyWeek=10 gives 1, and the same link with babyScreenId
	 * gives 2, because babyScreenId is checked first. The exact week-by-week/tip path gives 3,
	 * while "remote" without an order parameter stays -1.
	 */
	public static int resolveUriType(Uri uri) {
		int type = -1;
		if (uri != null) {
			String host = uri.getHost();
			String path = uri.getPath();
			if (CommonUtils.isWteHost(host)
					&& !TextUtils.isEmpty(path)
					&& ParcelWebUriUtils.hasScheme(uri, "wte-app", "android-app")) {
				if (path.startsWith("/http/www.zennezo.com/pregnancy/daily-tips")) {
					String screenId = uri.getLastPathSegment();
					if (!TextUtils.isEmpty(screenId)) {
						if ("remote".equals(screenId)) {
							Set<String> names = uri.getQueryParameterNames();
							if (names.contains("order")) {
								if (names.contains("babyScreenId")) {
									// Uri contains baby screen id & day.
									type = 2;
								} else if  (names.contains("pregnancyWeek")) {
									// Uri contains pregnancy week & day.
									type = 1;
								}
							}
						} else {
							if (TextUtils.isDigitsOnly(screenId)) {
								type = 0;
							}
						}
					}
				} else {
					if (path.equals("/http/www.zennezo.com/week-by-week/tip")) {
						type = 3;
					}
				}
			}
		}
		return type;
	}

	/**
	 * Starts a loader only for a valid link with no bundled tip. The loader id is the type passed
	 * in, not always the resolved link type: onCreate passes 1 for day-number links and 2 for
	 * child-mode week-by-week links, so those share loaders with types 1 and 2. Because initLoader
	 * reuses an existing loader with the same id, a recreated activity does not start a second
	 * one.
	 */
	public final void loadTip(ContentEntry bundledTip, boolean isUriValid, int type) {
		if (isUriValid && bundledTip == null) {
			setProgressVisible(true);
			Bundle args = new Bundle(3);
			args.putInt(EXTRA_SCREEN_ID, week);
			args.putInt(EXTRA_ORDER, order);
			args.putInt(EXTRA_URI_TYPE, type);
			LoaderManager.getInstance(this).initLoader(
							type, args, mLoaderCallbacks);
		}
	}

    /**
     * Also called with the bundled tip from onCreate; the stored fields are what
     * onSaveInstanceState writes out.
     */
    public final void showTip(ContentEntry tip, Bundle adExtraParams, String adContentUrl, String prebidRequestId) {
        // Keep the tip info
        this.tip = tip;
        this.adExtraParams = adExtraParams;
        this.adContentUrl = adContentUrl;
        this.prebidRequestId = prebidRequestId;

        removeOverlayView();
        showDeepLinkOverlay(false);

        // The layout is set before the fragment transaction and the alerts_container lookup below,
        // so both run against the tip layout.
        setContentView(R.layout.deep_daily_tips_activity);

        FragmentManager fm = getSupportFragmentManager();
        String tag = TAG;
        Fragment feedFragment = fm.findFragmentByTag(tag);
        // A fragment restored under TAG is kept while a tip exists; only a null tip removes it.
        if (feedFragment == null) {
            if (tip != null) {
                long publishDate = this.publishDate;
                String pageId = this.pageId;
                String contentStage = this.contentStage;
                Bundle args = new Bundle(9);
                args.putParcelable(TipDetailFragment.ITEM_KEY, tip);
                args.putBundle(TipDetailFragment.AD_EXTRA_PARAMS_KEY, adExtraParams);
                args.putString(TipDetailFragment.AD_PREBID_REQUEST_ID_KEY, prebidRequestId);
                args.putString(TipDetailFragment.AD_CONTENT_URL_KEY, adContentUrl);
                args.putLong(TipDetailFragment.TIP_PUBLISH_DATE_KEY, publishDate);
                args.putString(TipDetailFragment.TIP_CONTENT_STAGE_KEY, contentStage);
                args.putString(TipDetailFragment.TIP_PAGE_ID_KEY, pageId);
                Fragment fragment = new TipDetailFragment();
                fragment.setArguments(args);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_holder, fragment, tag);
                ft.commit();
            }
        } else {
            if (tip == null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(feedFragment);
                ft.commit();
            }
        }

        // With no tip to show, the link is passed on to handleIntentDeepLink instead.
        if (tip == null) {
            handleIntentDeepLink(true);
        }

        // The cast requires the helper's observer to be a LifecycleBinding; registering it ties it
        // to this activity's lifecycle.
        ConsentDataHelper alertsMiniTimerHelper = new ConsentDataHelper(this, 9);
        alertsMiniTimerHelper.callbacks = new MiniTimerView(
                (ViewGroup) findViewById(R.id.alerts_container), null, true);
        getLifecycle().addObserver((LifecycleBinding) alertsMiniTimerHelper.observer);
    }

    /**
     * Callbacks given to initLoader in loadTip.
     */
    public final androidx.core.view.e_2 mLoaderCallbacks = new androidx.core.view.e_2(this, 16);

	public static final String TAG =
			DeepDailyTipsActivity.class.getName();

	@Override
	public final void setupToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Get Uri for link.
		Uri uri = intent.getData();
		int type;

		ContentEntry bundledTip;
		// On first launch the tip and ad fields come from the extras; after recreation they come
		// from what onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			bundledTip = (ContentEntry) CommonUtils.getParcelableNested(getIntent().getExtras(), EXTRA_TIP, ContentEntry.class);
            adExtraParams = intent.getBundleExtra(EXTRA_AD_EXTRA_PARAMS);
            adContentUrl = intent.getStringExtra(EXTRA_AD_CONTENT_URL);
            prebidRequestId = intent.getStringExtra(EXTRA_AD_PREBID_REQUEST_ID);
		} else {
			bundledTip = AppHelpers.getParcelableCompat(savedInstanceState, EXTRA_TIP, ContentEntry.class);
			adExtraParams = savedInstanceState.getBundle(EXTRA_AD_EXTRA_PARAMS);
            adContentUrl = savedInstanceState.getString(EXTRA_AD_CONTENT_URL);
            prebidRequestId = savedInstanceState.getString(EXTRA_AD_PREBID_REQUEST_ID);
		}
        // These three are always read from the intent, whether or not there is saved state.
        publishDate = intent.getLongExtra(EXTRA_PUBLISH_DATE, Long.MIN_VALUE);
        pageId = intent.getStringExtra(EXTRA_PAGE_ID);
        contentStage = intent.getStringExtra(EXTRA_CONTENT_STAGE);

		boolean isUriValid = true;
		// Resolve URI type.
		switch (type = resolveUriType(uri)) {
        case 0: {
            // Day-number link, e.g. "45": dayNumber 45, week 45 / 7 = 6, and order from
            // getWeekStatus(6, 45). An unparsable segment leaves -1, which marks the link invalid,
            // so no loader starts.
            int dayNumber = -1;
            String lastSegment = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastSegment)) {
                try {
                    dayNumber = Integer.parseInt(lastSegment);
                } catch (Exception e) {
                    // ignore
                }
            }
            this.dayNumber = dayNumber;
            this.week = dayNumber / 7;
            this.order = ParcelWebUriUtils.getWeekStatus(week, dayNumber);

            isUriValid = this.dayNumber != -1;

            loadTip(bundledTip, isUriValid, 1);
            break;
		}
		case 1: {
			// Get week.
			int week = CommonUtils.getQueryParamInt(uri,
					"pregnancyWeek");
			this.week = week;

			// Get order.
			int order = CommonUtils.getQueryParamInt(uri,
					"order");
			this.order = order;

			// Compute days.
			if (week == 2) {
				order -= 7;
			}
			int day = week * 7 + order - 1;

			this.dayNumber = day;

			// Only a computed day of exactly -1 is rejected, e.g. week 0 with order 0.
			isUriValid = day != -1;

			loadTip(bundledTip, isUriValid, type);
			break;
		}
		case 2: {
			// Get baby screen id.
			this.week = CommonUtils.getQueryParamInt(
					uri, "babyScreenId");
			// Get order.
			this.order = CommonUtils.getQueryParamInt(
					uri, "order");

			// Valid only when isValidPeriod accepts the baby screen id and the order is not
			// negative.
			isUriValid = CalendarUtils.isValidPeriod(this.week)
					&& this.order >= 0;

			loadTip(bundledTip, isUriValid, type);
			break;
		}
		case 3: {
			// Without a due date (Long.MIN_VALUE), PhotoTransform.TYPE_ONE serves as the progress.
			AccountProfile accountProfile = AccountUtil.getProfile(this);
			long dueDate = accountProfile.getDueDateOrDefault();
			long referenceDate = System.currentTimeMillis();
			PregnancyProgress progress = dueDate != Long.MIN_VALUE ?
					new PregnancyTimeline(dueDate, referenceDate) : PhotoTransform.TYPE_ONE;
			UserState state = accountProfile.getMode();
			// Child modes map the current month to a packed period. Months 2 to 35 give
			// pack(month, 0). Months 0 and 1 use getWeeksSinceDueDate() / 7: for example 21 gives
			// 3 and pack(0, 3), 0 is raised to 1, and anything over 7 becomes pack(2, 0). Any
			// other month gives UNSET.
			if (state == UserState.CHILD || state == UserState.CHILD_HARD_STOP) {
				int month = progress.getCurrentMonth();
				int period;
				if (month >= 0 && month <= 35) {
					if (month >= 2) {
						period = CalendarUtils.pack(month, 0);
					} else {
						int weeks = progress.getWeeksSinceDueDate() / 7;
						if (weeks > 7) {
							period = CalendarUtils.pack(2, 0);
						} else {
							// Week 0 is shown as the first week.
							if (weeks == 0) {
								weeks = 1;
							}
							period = CalendarUtils.pack(0, weeks);
						}
					}
				} else {
					period = CalendarUtils.UNSET;
				}
				this.week = period;
				this.order = CalendarUtils.computeVisibleDays(Calendar.getInstance(),
						period, dueDate, System.currentTimeMillis());
				isUriValid = CalendarUtils.isValidPeriod(this.week)
						&& this.order >= 0;
				loadTip(bundledTip, isUriValid, 2);
			} else {
				// Ensure we start from day #7.
				int dayNumber = progress.getCurrentWeek();
				if (dayNumber < 7) {
					dayNumber = 7;
				}

				this.dayNumber = dayNumber;
				this.week = dayNumber / 7;
				this.order = ParcelWebUriUtils.getWeekStatus(week, dayNumber);

				loadTip(bundledTip, true, 1);
			}
			break;
		}
		default: {
			// An unrecognised link (-1) closes the activity; the return also skips referrer
			// tracking.
			finish();
			return;
		}
		}

		if (bundledTip != null) {
			showTip(bundledTip, adExtraParams, adContentUrl, prebidRequestId);
		}

		// The referrer is reported only on first creation, not after recreation.
		if (savedInstanceState == null) {
			trackReferrer(isUriValid);
		}
}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// publishDate, pageId and contentStage are not saved here, because onCreate re-reads them
		// from the intent.
		outState.putParcelable(EXTRA_TIP, tip);
		outState.putBundle(EXTRA_AD_EXTRA_PARAMS, adExtraParams);
        outState.putString(EXTRA_AD_CONTENT_URL, adContentUrl);
        outState.putString(EXTRA_AD_PREBID_REQUEST_ID, prebidRequestId);
    }
}
