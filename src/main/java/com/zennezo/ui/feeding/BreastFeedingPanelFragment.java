/*
 * Drives the breastfeeding timer panel: the left and right timers, total time, start date and
 * time, the session note, and the topic and reading lists for the selected child. The session
 * comes from the timer service through timerBinder, and updateViews renders it, or an empty state
 * when there is none. onStart creates the loader helpers and starts the summary loader (7) and the
 * link list loaders (2 and 3) for the host's child. onResume registers timerListener and
 * activityListener with the host TrackerActivity, and onPause and onDestroyView unregister them.
 * An action that would end a pending running session is held by showAbandonWarning behind a dialog
 * and replayed from onResultReceived (request 32); edited notes come back as request 34.
 */
package com.zennezo.ui.feeding;

import app.feed.model.AccountSettings;
import app.article.ArticleItem;
import app.consent2.ArgsBuilder;
import app.helpers.AppHelpers;
import app.ui.bridge.DispatchingCallback;
import app.ads2.Child;
import androidx.core.content.ContextCompat;
import app.util2.AppUtils;
import app.dialog2.ActionTask;
import app.dialog2.BaseDialogFragment;
import app.dialog2.IndexSelectionListener;
import app.dialog2.ResultCallback;
import app.activity.BreastEntry;
import app.feed.ui.ChipsHolder;
import app.feed.ui.GestureInterceptor;
import app.feed.ui.HorizontalListViewHolder;
import app.feed.ui.WeekCardViewHolder;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.consent.util.IntentActions;
import app.deeplink.DeepLinkHandler;
import app.preferences.PreferencesAccess;
import com.zennezo.content.WTEContract;
import ads2.TextFormatter;
import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.Event;
import app.breastfeeding.TimerBinder;
import app.breastfeeding.CodeLabel;
import app.breastfeeding.TimerInfo;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.consent.ConsentDataHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.Ad;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.content.commands.AddToBookmarksCommand;
import com.zennezo.feeding.BreastFeedingTimerService;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.ViewClickDispatcher;
import com.zennezo.ui.fragment.ActivityResultReceiver;
import com.zennezo.ui.fragment.FragmentMessageHandler;
import com.zennezo.ui.fragment.RequestActionsFragment;
import com.zennezo.ui.fragment.ResultListener;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.CalendarUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import uihelpers.LegalTextLayoutListener;

public class BreastFeedingPanelFragment extends FeedingTrackerFragment2
		implements ActivityResultReceiver, IndexSelectionListener, ResultCallback, ResultListener {

	// region Fields

	/** The screen's log tag (FeedingViewEventListener reads it). */
	public static final String LOG_TAG = "BreastFeedingPanelFragment";

	/**
	 * Each key below is this class's name plus a suffix; ACTIVITY_KEY and API_EVENTS_KEY carry
	 * saveSession's arguments to loader 0.
	 */
	public static final String ACTIVITY_KEY =
			BreastFeedingPanelFragment.class.getName() + ".ACTIVITY";

	public static final String API_EVENTS_KEY =
			BreastFeedingPanelFragment.class.getName() + ".API_EVENTS";

	public static final String SCREEN_ID_KEY =
			BreastFeedingPanelFragment.class.getName() + ".SCREEN_ID";

	/**
	 * Used as the fragment tag of the abandon warning dialog, which lets showAbandonWarning find
	 * an open one.
	 */
	public static final String DATA_LOSS_KEY =
			BreastFeedingPanelFragment.class.getName() + ".DATA_LOSS";

	public static final String NOTE_KEY =
			BreastFeedingPanelFragment.class.getName() + ".NOTE";

	/**
	 * Holds the deferred FeedingPayload in the dialog's right button extras; onResultReceived
	 * reads it back from the request 32 result.
	 */
	public static final String WARNING_ACTION_KEY =
			BreastFeedingPanelFragment.class.getName() + ".WARNING_ACTION";

	/**
	 * Saves and restores abandonRequested across fragment recreation.
	 */
	public static final String ABANDON_ACTIVITY_KEY =
			BreastFeedingPanelFragment.class.getName() + ".ABANDON_ACTIVITY";

	/**
	 * Carries the generated widget id in the bundles for loaders 2 and 3.
	 */
	public static final String WIDGET_ID_KEY =
			BreastFeedingPanelFragment.class.getName() + ".WIDGET_ID";

	/**
	 * One buffer reused by every formatDuration call in updateViews.
	 */
	public final StringBuilder timeBuilder = new StringBuilder();
	/**
	 * Set in onViewCreated from the device's time format setting, so it follows the user's 12 or
	 * 24 hour choice.
	 */
	public DateFormat timeFormat;
	public SimpleDateFormat dateFormat;
	/**
	 * Cleared in onDestroyView; every use in this class checks it for null first.
	 */
	public TimerBinder timerBinder;
	public TextView dateView;
	public ArrayList feedItems;
	public TextView timeView;
	public ArticleItem userProfile;
	public View emptyStateView;
	public TextView totalTimeView;
	public TextView leftTimerView;
	public TextView rightTimerView;
	public ImageView leftButton;
	public ImageView rightButton;
	public BaseLoaderHelper adHelper;
	/**
	 * One drawable per button; updateViews sets its running flag and its progress within the
	 * current minute.
	 */
	public TimerCircleProgressDrawable leftProgressDrawable;
	public TimerCircleProgressDrawable rightProgressDrawable;
	/**
	 * Set by setSnackbar; shown in onResume and dismissed in onPause through setSnackbarShown.
	 */
	public CustomSnackbar snackbar;
	public WeekCardViewHolder bottomSheetHelper;
	/** The topics' video cards shown in the bottom sheet (loader 8, FeedingTopicsLoader). */
	public ArrayList cardList;
	/**
	 * The three loader helpers are rebuilt in each onStart; loadTimerData does nothing while
	 * timerLoader is still null.
	 */
	public FeedingSummaryLoader timerLoader;
	public FeedingTopicsLoader loaderHelper;
	public FeedingItemLoader outputHelper;
	/**
	 * Built lazily by showScrollHint and dropped in onDestroyView.
	 */
	public ScrollHandler scrollHint;
	public FragmentMessageHandler messageHandler;
	/**
	 * Driven from the lifecycle: runRefresh in onStart, runReload in onResume, runRetryAlt in
	 * onPause, runPrivacy in onStop, and runRetry and unregisterAll in onDestroyView. It is also
	 * handed to FeedingBannerAdController.
	 */
	public final RequestActionsFragment lifecycleHelper = new RequestActionsFragment();
	public ChipsHolder stopPanel;
	public HorizontalListViewHolder startPanel;
	public View promoView;
	public View noteButton;
	public View noteClearView;
	public TextView titleView;
	public TextView noteTextView;
	public CustomTabsProvider featureFlags;
	/**
	 * Set once the user confirms the abandon warning (request 32) and kept in saved state.
	 */
	public boolean abandonRequested;
	/**
	 * Fetched once and reused, so a recreated view keeps the same provider.
	 */
	public CorrelatorProvider correlatorProvider;
	public PromoViewHolder widgetPromo;

	public final DispatchingCallback adCallback = new DispatchingCallback(this, 27);
	/**
	 * Registered with the host in onResume; removed in onPause and again in onDestroyView.
	 */
	public final ActionTask timerListener = new ActionTask(this, 2);
	// The host asks this panel (request code 1) before it leaves a running session
	// (TrackerGestureHandler.applyAction).
	public final FragmentTarget activityListener = new FragmentTarget(this, 1);
	/**
	 * Shared by the card, topics and chips holders for item taps.
	 */
	public final FeedCallbacks itemClickListener = new FeedCallbacks(this, 0);
	/**
	 * Handles taps on both timer buttons, the note button, the note text, the clear icon and the
	 * empty state.
	 */
	public final ViewClickDispatcher clickListener = new ViewClickDispatcher(this, 5);
	/**
	 * Callbacks for loader 0, the session save started by saveSession and reattached in onStart.
	 */
	public final com.lansano.otpublishers.headless.UI.fragment.d_2 loaderCallbacks = new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 13);
	/**
	 * Callbacks for the session summary loader (7).
	 */
	public final FeedingLoaderCallbacks sessionCallbacks = new FeedingLoaderCallbacks(this, 1);
	// The reading (loader 2) and Other topics (loader 3) panels' callbacks.
	public final FeedingLoaderCallbacks widgetCallbacks = new FeedingLoaderCallbacks(this, 0);

	/**
	 * Given to the topics panel (startPanel); leftCallback goes to the chips panel (stopPanel).
	 */
	public final FeedingEventRouter rightCallback = new FeedingEventRouter(this);
	public final FeedingEventRouter leftCallback = new FeedingEventRouter(this);
	
	public final androidx.core.view.e_2 viewHelper = new androidx.core.view.e_2(this, 26);
	// The note field scrolls its own text inside the scrolling panel (as the editors' note does).
	public final ParentInterceptTouchListener touchListener = new ParentInterceptTouchListener();

	// endregion

	// region Utils

	public final boolean isCurrentSession(@NonNull BreastfeedingSession state) {
		// A session whose childLocalId is -1 counts as the current child's, as does one matching
		// the inherited childId.
		final long id = state.childLocalId;
		return id == -1L || id == childId;
	}

	/**
	 * Returns the side's elapsed time: a running timer adds the time since its last start to the
	 * banked total. Example: total 30000, lastStartRealtime 100000 and ts 145000 give 45000 +
	 * 30000 = 75000 ms.
	 */
	public static long remainingMillis(long ts, @NonNull TimerInfo info) {
		return info.isRunning
				? ts - info.lastStartRealtime + info.totalElapsedMilliseconds
				: info.totalElapsedMilliseconds;
	}

	/**
	 * Also true for a paused session, because any banked time on either side is above 0; false
	 * with no binder, no session or another child's session.
	 */
	public final boolean isTimerRunning() {
		final BreastfeedingSession state = timerBinder != null ?
				timerBinder.getState() : null;
		if (state != null && isCurrentSession(state)) {
			final long elapsed = SystemClock.elapsedRealtime();
			return remainingMillis(elapsed, state.leftTimer) > 0 ||
					remainingMillis(elapsed, state.rightTimer) > 0;
		}
		return false;
	}

	/**
	 * Returns true when the caller must not go on with the action: a running session that the
	 * service still marks as pending. The action is kept for replay after confirmation.
	 */
	public final boolean showAbandonWarning(FeedingPayload action) {
		final TimerBinder timerBinder = this.timerBinder;
		if (isTimerRunning() && timerBinder != null) {
			final BreastFeedingTimerService service = timerBinder.service;
			final boolean sessionPending;
			// Read under the service's lock, the same lock saveNote holds while it changes the
			// session.
			synchronized (service.lock) {
				sessionPending = service.sessionPending;
			}
			if (sessionPending) {
				final FragmentManager fm = getChildFragmentManager();
				// Repeated taps do not stack a second dialog, yet the method still returns true.
				if (fm.findFragmentByTag(DATA_LOSS_KEY) == null) {
					final Bundle extras = new Bundle(1);
					extras.putParcelable(WARNING_ACTION_KEY, action);
					final ArgsBuilder builder = AppUtils.createDialogArgs(0, requireContext());
					((Bundle) builder.bundle).putBundle(BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY, extras);
					final BaseDialogFragment f = new BaseDialogFragment();
					f.setArguments((Bundle) builder.bundle);
					f.show(fm, DATA_LOSS_KEY);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The ad helper is bound on every call, before the snackbar is shown or dismissed.
	 */
	public final void setSnackbarShown(boolean shown) {
		// When true is passed, show the snackbar if it is not shown yet.
		// Otherwise, dismiss snack bar if any.
		final BaseLoaderHelper loaderHelper = this.adHelper;
		if (loaderHelper != null) {
			((RecyclableView) loaderHelper).bind();
		}
		if (shown) {
			final BaseTransientBottomBar snackbar = this.snackbar;
			if (snackbar != null && !snackbar.isShownOrQueued()) {
				snackbar.show();
			}
		} else {
			final BaseTransientBottomBar snackbar = this.snackbar;
			if (snackbar != null) {
				snackbar.dismiss();
			}
		}
	}

	/**
	 * The callback is attached before any show; when the fragment is not resumed, the next
	 * onResume shows the snackbar instead.
	 */
	public final void setSnackbar(@NonNull final CustomSnackbar snackbar) {
		this.snackbar = snackbar;
		snackbar.addCallback(new FeedingSnackbarCallback(this, snackbar));
		if (isResumed()) {
			snackbar.show();
		}
	}

	/**
	 * With no session the buttons stay enabled, the timers read zero, the date is now and the
	 * empty state shows. A session for another child disables both buttons and is drawn as
	 * inactive.
	 */
	public final void updateViews(@Nullable BreastfeedingSession activity) {
		// Buttons stay enabled while there is no session at all
		final boolean enabled = activity != null ? isCurrentSession(activity) : true;
		final boolean active = activity != null && enabled;

		final boolean leftActive;
		final boolean rightActive;
		final long leftTime;
		final long rightTime;
		final long startDate;
		final String note;
		if (active) {
			final long elapsed = SystemClock.elapsedRealtime();

			final TimerInfo rightTimer = activity.rightTimer;
			rightActive = rightTimer.isRunning;

			final TimerInfo leftTimer = activity.leftTimer;
			leftActive = leftTimer.isRunning;

			leftTime = remainingMillis(elapsed, leftTimer);
			rightTime = remainingMillis(elapsed, rightTimer);

			startDate = activity.createdDate;
			note = activity.note;
		} else {
			// Update views as nothing is active
			leftTime = rightTime = 0;
			leftActive = rightActive = false;
			startDate = System.currentTimeMillis();
			note = null;
		}

		leftButton.setEnabled(enabled);
		leftButton.setActivated(leftActive);
		final TimerCircleProgressDrawable leftProgress = leftProgressDrawable;
		// Invalidates only when the running flag actually changes.
		if (leftProgress.running != active) {
			leftProgress.running = active;
			leftProgress.invalidateSelf();
		}
		// Fraction of the current minute: 90500 ms gives 30500 / 60000, about 0.508.
		leftProgressDrawable.setProgress(leftTime % 60000.0f / 60000.0f);
		leftTimerView.setText(TextFormatter.formatDuration(leftTime, timeBuilder));

		rightButton.setEnabled(enabled);
		rightButton.setActivated(rightActive);
		final TimerCircleProgressDrawable rightProgress = rightProgressDrawable;
		if (rightProgress.running != active) {
			rightProgress.running = active;
			rightProgress.invalidateSelf();
		}
		rightProgressDrawable.setProgress(rightTime % 60000.0f / 60000.0f);
		rightTimerView.setText(TextFormatter.formatDuration(rightTime, timeBuilder));

		// Each side is cut to whole seconds before summing, so the total matches the two shown
		// values: 1900 ms and 1900 ms give 1 + 1 = 2 s, not 3.8 s.
		totalTimeView.setText(TextFormatter.formatDuration((leftTime / 1000 + rightTime / 1000) * 1000, timeBuilder));

		dateView.setText(dateFormat.format(startDate));
		timeView.setText(timeFormat.format(startDate));

		// INVISIBLE rather than GONE, so the clear icon keeps its layout space while the note is
		// null or empty.
		noteClearView.setVisibility(TextUtils.isEmpty(note) ? View.INVISIBLE : View.VISIBLE);
		noteTextView.setText(note);

		// The note can only be edited while a current session is active.
		noteButton.setEnabled(active);
		emptyStateView.setVisibility(active ? View.GONE : View.VISIBLE);
	}

	@Override
	public String getImageUrl() {
		return "tool";
	}

	@Override
	public ScreenSourceContext getTrackingInfo() {
		final ScreenSourceContext info = new ScreenSourceContext(getParentTrackingInfo());
		info.subSource = "tools";
		info.section = "tools";
		info.pageType = "baby_tracker";
		// Throws if the fragment is not attached
		requireContext();
		info.tactic = "tracker_dashboard_v2";
		return info;
	}

	@Override
	public void onFirstScreenView() {
		getTracker().trackScreenView(
				requireActivity(),
				"Feeding Tracker | Breastfeeding",
				"Feeding Tracker",
				null
		);
	}

	@Override
	public String getSubtitle() {
		return "Feeding Tracker | Breastfeeding";
	}

	@Override
	public void onScreenTracked() {
		getTracker().trackScreenViewPage(this);
	}

	@Override
	public String getLink() {
		return "breastfeeding_timer";
	}

	@Override
	public String getLabel() {
		return "YOUR_ATLAS_ID";
	}

	/**
	 * A changed child reloads with restart true, so the previous results are dropped; a null child
	 * is ignored.
	 */
	@Override
	public void onTrackerUpdate(Child child) {
		if (child != null) {
			loadTimerData(child, true);
		}
	}

	// endregion

	// region Lifecycle

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must provide CustomTabsProvider; openLink reads its connector.
		this.featureFlags = CommonUtils.requireCallbackHost(this, CustomTabsProvider.class);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RemoteConfigReader.isNotCategoryOne(requireContext());
		
		if (savedInstanceState != null) {
			abandonRequested = savedInstanceState.getBoolean(ABANDON_ACTIVITY_KEY);
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		return inflater.inflate(
				R.layout.breast_feeding_panel_fragment,
				container,
				false
		);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The host must be a TrackerActivity; the listeners are removed here as well as in
		// onPause.
		final TrackerActivity trackerHost = (TrackerActivity) host;
		trackerHost.unregisterListener(timerListener);
		trackerHost.fragmentTargets.unregister(activityListener);

		this.messageHandler.clearPendingMessages();

		((RecyclableView) this.adHelper).recycle();

		lifecycleHelper.runRetry();
		lifecycleHelper.unregisterAll();

		// The binder and scroll handler go with the view; showScrollHint builds a new handler on
		// demand.
		this.timerBinder = null;
		this.scrollHint = null;
	}

	@Override
	public void onPause() {
		super.onPause();

		final TrackerActivity trackerHost = (TrackerActivity) host;
		trackerHost.unregisterListener(timerListener);
		trackerHost.fragmentTargets.unregister(activityListener);

		lifecycleHelper.runRetryAlt();
		
		setSnackbarShown(false);

		final ScrollHandler scrollHint = this.scrollHint;
		if (scrollHint != null) {
			// sPending is static, so it remembers across view recreation whether the hint (message
			// 111) was still scheduled, and onResume shows it again.
			ScrollHandler.sPending = scrollHint.hasMessages(111);
			scrollHint.removeMessages(111);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		final TrackerActivity trackerHost = (TrackerActivity) host;
		trackerHost.registerListener(timerListener);
		// Gives the host a way to ask this panel before it leaves a running session.
		trackerHost.fragmentTargets.register(activityListener);

		this.messageHandler.resume();

		lifecycleHelper.runReload();

		final BaseLoaderHelper loaderHelper = this.adHelper;
		if (loaderHelper != null) {
			((ActionListener) loaderHelper).onRetry();
		}
		setSnackbarShown(true);

		// Reschedules a hint that was cut short by onPause.
		if (ScrollHandler.sPending) {
			showScrollHint();
		}

		if (this.widgetPromo != null) {
			this.widgetPromo.hideIfDismissed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ABANDON_ACTIVITY_KEY, abandonRequested);
	}

	@Override
	public void onStart() {
		super.onStart();

		final androidx.loader.app.LoaderManager lm = androidx.loader.app.LoaderManager.getInstance(this);
		// A live loader 0 means a save is still in progress: the buttons stay disabled and
		// initLoader reattaches the callbacks to it.
		if (lm.getLoader(0) != null) {
			setButtonsEnabled(false);
			lm.initLoader(0, null, this.loaderCallbacks);
		}

		final Context context = requireContext();
		// Created before loadTimerData, which returns early without timerLoader.
		this.timerLoader = new FeedingSummaryLoader(this, context, lm);
		this.outputHelper = new FeedingItemLoader(this, context, lm);
		this.loaderHelper = new FeedingTopicsLoader(this, context, lm);

		// With no child yet, loading waits for onTrackerUpdate; init rather than restart reuses
		// results that are already loaded.
		final Child target = ((TrackerActivity) host).target;
		if (target != null) {
			loadTimerData(target, false);
		}

		this.lifecycleHelper.runRefresh();
	}

	@Override
	public void onStop() {
		super.onStop();
		lifecycleHelper.runPrivacy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Context context = view.getContext();

		// Posts auth results; resumed in onResume and cleared in onDestroyView.
		this.messageHandler = new FragmentMessageHandler(this, 0);

		final ImageLoader imageLoader = BitmapShaders.with(this);

		final WeekCardViewHolder bottomSheetHelper = this.bottomSheetHelper =
				new WeekCardViewHolder(
						view.findViewById(R.id.card_layout),
						R.string.cta_breastfeeding_guide,
						itemClickListener,
						false,
						imageLoader,
						this
				);
		final float[] pos = new float[]{0};
		
		bottomSheetHelper.recyclerView.addOnItemTouchListener(new GestureInterceptor(pos, 0));

		this.startPanel = new HorizontalListViewHolder(
				view.findViewById(R.id.topics_view_panel),
				rightCallback,
				imageLoader,
				itemClickListener
		);

		this.stopPanel = new ChipsHolder(
				view.findViewById(R.id.recycler_view),
				leftCallback,
				itemClickListener
		);

		this.promoView = view.findViewById(R.id.promo_view);
		this.dateView = view.findViewById(R.id.date_view);
		this.timeView = view.findViewById(R.id.time_view);
		this.totalTimeView = view.findViewById(R.id.time_text_view);
		this.leftTimerView = view.findViewById(R.id.left_timer_view);
		this.rightTimerView = view.findViewById(R.id.right_timer_view);
		this.leftButton = view.findViewById(R.id.left_button);
		this.rightButton = view.findViewById(R.id.right_button);

		final Locale locale = Locale.getDefault();
		// Short weekday, month and day in the default locale.
		this.dateFormat = new SimpleDateFormat("EEE MMM d", locale);
		this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);

		final Drawable background = FeedingIconBackgroundDrawable.create(context);
		// Each button gets its own background drawable instance, so their states stay separate.
		leftButton.setBackground(background);
		// Stroke width and colors are shared by both progress drawables.
		final int stroke = context.getResources().getDimensionPixelSize(R.dimen.timer_stroke_width);
		final int progress = ContextCompat.getColor(context, R.color.timer_timer_active);
		final int track = ContextCompat.getColor(context, R.color.timer_stroke);
		final Drawable leftIcon = CommonUtils.getDrawableCompat(context, R.drawable.ic_feeding);
		this.leftProgressDrawable = new TimerCircleProgressDrawable(leftIcon, stroke, progress, track);
		leftButton.setImageDrawable(leftProgressDrawable);

		rightButton.setBackground(FeedingIconBackgroundDrawable.create(context));
		final Drawable rightIcon = CommonUtils.getDrawableCompat(context, R.drawable.ic_feeding);
		this.rightProgressDrawable = new TimerCircleProgressDrawable(rightIcon, stroke, progress, track);
		rightButton.setImageDrawable(rightProgressDrawable);

		this.noteButton = view.findViewById(R.id.note_button);

		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		noteButton.setOnClickListener(clickListener);

		emptyStateView = view.findViewById(R.id.empty_state);
		emptyStateView.setOnClickListener(clickListener);

		noteTextView = view.findViewById(R.id.note_text_view);
		noteTextView.setOnTouchListener(touchListener);
		// Lets a long note scroll inside the text view.
		noteTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		noteTextView.setOnClickListener(clickListener);

		(noteClearView = view.findViewById(R.id.clear_view))
				.setOnClickListener(clickListener);

		// Apply legal text
		final TextView titleView = this.titleView = view.findViewById(R.id.sub_title);
		LegalTextLayoutListener.watchLegalText(titleView);
		final String text = getResources().getString(R.string.breast_feeding_legal);
		LegalTextLayoutListener.applyClickableSpans(titleView, text, "Feeding Tracker", "Feeding Tracker | Breastfeeding");

		// Renders right away from the binder if one exists; otherwise shows the empty state.
		updateViews(timerBinder != null ? timerBinder.getState() : null);

		// View tracking
		final LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
		// The timer service binding every tracker screen uses (ConsentDataHelper kind 9), with this
		// panel's listener as its callbacks, for the view's lifetime.
		final ConsentDataHelper viewTracker = new ConsentDataHelper(context, 9);
		viewTracker.callbacks = new FeedingViewEventListener(this);
		viewLifecycleOwner.getLifecycle().addObserver((LifecycleBinding) viewTracker.observer);

		// Ad
		if (RemoteConfigReader.isSetting49Enabled(context)) {
			if (this.correlatorProvider == null) {
				this.correlatorProvider = AdUtils.getCorrelatorProvider(this);
			}
			this.adHelper = new FeedingBannerAdController(this, 6, lifecycleHelper, this.correlatorProvider);
		} else {
			if (this.correlatorProvider == null) {
				this.correlatorProvider = AdUtils.getCorrelatorProvider(this);
			}
			this.adHelper = new BreastfeedingAdController(this, this, this.correlatorProvider, imageLoader);
		}

		((ActionListener) this.adHelper).setUnitId(Ad.FEEDING_BREAST_AD_UNIT);
		((RecyclableView) this.adHelper).setContainer((ViewGroup) view.findViewById(R.id.breast_feeding_ad_view));
		((ActionListener) this.adHelper).onCancel();
		((ActionListener) this.adHelper).onSelected("YOUR_ATLAS_ID", this.getScreenViewId());

		final View promoView = view.findViewById(2131427693);
		// The promo module is optional in the layout; its enabled flag defaults to true when the
		// preference was never written.
		if (promoView != null) {
			this.widgetPromo = new PromoViewHolder(promoView, new WidgetPromoPresenter(this));
			final SharedPreferences prefs = PreferencesAccess.getPreferences(requireContext());
			final boolean isEnabled = prefs.getBoolean("brt_widget_promo_module_enabled", true);
			this.widgetPromo.bindPromo("brt_widget_promo_module_enabled", 2132017314, 2132017313, isEnabled);
		}
	}

	@Override
	public void onResultReceived(int requestCode, Bundle result) {
		// Request 32, abandon confirmed: stops the session, renders the empty state at once, then
		// replays the held action. A FeedingBase acts on this fragment and a TrackerAction on the
		// host; anything else, including null, is dropped. Nothing happens without a binder.
		if (requestCode == 32) {
			abandonRequested = true;
			final TimerBinder timerBinder = this.timerBinder;
			if (timerBinder != null) {
				timerBinder.service.stopSession(true);
				updateViews(null);

				final FeedingPayload action = AppHelpers.getParcelableCompat(
						result,
						WARNING_ACTION_KEY,
						FeedingPayload.class
				);
				if (action instanceof FeedingBase) {
					((FeedingBase) action).apply(this);
				} else {
					final TrackerActivity trackerActivity = (TrackerActivity) host;
					if (action instanceof TrackerAction) {
						((TrackerAction) action).apply(trackerActivity);
					}
				}
			}
		} else if (requestCode == 34) {
			// Request 34 comes from the note editor; a missing text saves a null note, which
			// clears it.
			final String note = result.getString(TextEditFragment.TEXT_KEY, null);
			saveNote(note);
			
			final TrackingManager trackingManager = getTracker();
			trackingManager.dispatchEvent(
					null,
					"Save_note_tap",
					trackingManager.buildScreenParams("Feeding Tracker", "Feeding Tracker | Breastfeeding")
			);
		}
	}

	@Override
	public void onAuthResultReceived(int requestCode, Bundle result) {
		// Auth results are not handled directly; they pass through messageHandler, which delivers
		// them while resumed.
		this.messageHandler.sendWithBundle(requestCode, result);
	}

	/**
	 * The auth results posted above (FragmentMessageHandler kind 0). Request 0, a timer button
	 * tapped without a full account, holds no action to replay (as the older BreastFeedingFragment's
	 * onActionComplete): the buttons act on the next tap.
	 */
	@Override
	public void onResult(int what, Bundle data) {
	}

	@Override
	public void onResultCancelled(int requestCode, Bundle result) {
		// Cancelling the note editor, like onIndexSelected below, tracks Cancel_note_tap.
		if (requestCode == 34) {
			final TrackingManager trackingManager = getTracker();
			trackingManager.dispatchEvent(
					null,
					"Cancel_note_tap",
					trackingManager.buildScreenParams("Feeding Tracker", "Feeding Tracker | Breastfeeding")
			);
		}
	}

	@Override
	public void onEmptyResult(int requestCode, Bundle result) {
	}

	@Override
	public void onIndexSelected(int requestCode) {
		if (requestCode == 34) {
			final TrackingManager trackingManager = getTracker();
			trackingManager.dispatchEvent(
					null,
					"Cancel_note_tap",
					trackingManager.buildScreenParams("Feeding Tracker", "Feeding Tracker | Breastfeeding")
			);
		}
	}

	// endregion

	public final void setButtonsEnabled(boolean enabled) {
		leftButton.setEnabled(enabled);
		rightButton.setEnabled(enabled);
		noteButton.setEnabled(enabled);
		noteTextView.setEnabled(enabled);
		noteClearView.setEnabled(enabled);
	}

	/**
	 * Under the service lock, writes the note to the current session, saves it and notifies
	 * observers. With no session it sends an error event (-3). The note views update in both
	 * cases; without a binder nothing changes.
	 */
	public final void saveNote(@Nullable String note) {
		final TimerBinder timerBinder = this.timerBinder;
		if (timerBinder != null) {
			final BreastFeedingTimerService service = timerBinder.service;
			synchronized (service.lock) {
				final BreastfeedingSession session = service.getSession();
				if (session != null) {
					session.note = note;
					service.saveSession(session);
					service.events.notifyObservers(BreastFeedingTimerService.sessionUpdatedEvent, session);
				} else {
					final CodeLabel error = new CodeLabel(-3, "Activity is not started");
					service.events.notifyObservers(BreastFeedingTimerService.errorEvent, error);
				}
			}
			noteClearView.setVisibility(TextUtils.isEmpty(note) ? View.INVISIBLE : View.VISIBLE);
			noteTextView.setText(note);
		}
	}

	/**
	 * Builds the loader arguments from the account, the child's birthday and a screen id for the
	 * child's month. restart true replaces running loaders; false reuses them.
	 */
	public final void loadTimerData(@NonNull final Child target, final boolean restart) {
		final FeedingSummaryLoader sessionLoader = this.timerLoader;
		if (sessionLoader == null) {
			return;
		}
		final loader2.LoaderManager2 lm = loader2.LoaderManager.create(this);

		final long localId = target.birthday;
		final long currentDate = System.currentTimeMillis();
		// A birthday of Long.MIN_VALUE falls back to PhotoTransform.TYPE_ONE.
		final PregnancyProgress progress = localId != Long.MIN_VALUE ?
				new PregnancyTimeline(localId, currentDate) : PhotoTransform.TYPE_ONE;

		progress.getCurrentMonth();

		final AccountSettings settings = presenter.getAuthState();
		final Bundle extras = new Bundle();
		extras.putParcelable(IntentActions.EXTRA_ACCOUNT, settings.account);
		extras.putLong(IntentActions.EXTRA_BIRTH_DATE, target.birthday);

		final int idx = progress.getCurrentMonth();
		final int screenId;
		// Months outside 0..35 are unset, and months 2..35 pack as (month, 0). For months 0 and 1,
		// the value from getWeeksSinceDueDate divided by 7 above 7 packs as (2, 0), else as (0, n)
		// with 0 raised to 1. Example: 45 / 7 = 6 gives (0, 6).
		if (idx < 0 || idx > 35) {
			screenId = CalendarUtils.UNSET;
		} else if (idx >= 2) {
			final int year = idx;
			final int month = 0;
			screenId = CalendarUtils.pack(year, month);
		} else {
			int weeksLeft = progress.getWeeksSinceDueDate() / 7;
			final int year;
			final int month;
			if (weeksLeft > 7) {
				year = 2;
				month = 0;
			} else {
				year = 0;
				month = weeksLeft == 0 ? 1 : weeksLeft;
			}
			screenId = CalendarUtils.pack(year, month);
		}
		extras.putInt(SCREEN_ID_KEY, screenId);
		// The reading and Other topics link lists for the child's month (as the older
		// BreastFeedingFragment's loadRecommendedReadings and loadOtherTopics).
		final Bundle readings = new Bundle(extras);
		readings.putString(WIDGET_ID_KEY, String.valueOf(FeedingRelatedContent.newRecommendedReadings(idx, 1).generateId()));
		final Bundle topics = new Bundle(extras);
		topics.putString(WIDGET_ID_KEY, String.valueOf(FeedingRelatedContent.newOtherTopics(idx).generateId()));

		// The summary loader (7) and the reading (2) and Other topics (3) loaders always start
		// together with the same choice of restart or init.
		if (restart) {
			lm.restartLoader(7, extras, this.sessionCallbacks);
			lm.restartLoader(2, readings, this.widgetCallbacks);
			lm.restartLoader(3, topics, this.widgetCallbacks);
		} else {
			lm.initLoader(7, extras, this.sessionCallbacks);
			lm.initLoader(2, readings, this.widgetCallbacks);
			lm.initLoader(3, topics, this.widgetCallbacks);
		}
	}

	public final void openLink(String url) {
		final DeepLinkHandler qs = new DeepLinkHandler();
		qs.setUrl(url);
		qs.setProviderData(this);
		qs.setCustomTabConfig(this.featureFlags.getCustomTabsConnector());
		final Context context = requireContext();
		// A null intent opens nothing.
		final Intent intent = qs.buildViewIntent(context);
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * A panel item (a related reading or a widget link) was tapped: a related reading is recorded
	 * in the reading history of a signed-in user (userId above 0), then the link opens either way.
	 */
	public final void onItemClicked(FeedingItem item) {
		// A null item is ignored; only a type 0 RelatedContentItem takes the history branch.
		if (item == null) {
			return;
		}
		final String link;
		if (item.getType() == 0 && item instanceof RelatedContentItem) {
			final RelatedContentItem articleItem = (RelatedContentItem) item;
			final long userId = presenter.getAuthState().userId;
			if (userId > 0L) {
				final Uri uri = WTEContract.History.CONTENT_URI;
				new AddToBookmarksCommand(uri, userId, articleItem.content).schedule(requireActivity(), null);
			}
			link = articleItem.getLink();
		} else {
			// A widget link's address is its subtitle (LinkWidgetContent: the link's value).
			link = item.getSubtitle();
		}
		openLink(link);
	}

	public final void showScrollHint() {
		final Context context = requireContext();
		// Runs only while the stored scroll count is below 1; the handler and its target views are
		// built once per view.
		if (PreferencesAccess.getPreferences(context).getInt(".KEY_SCROLL_COUNT", 0) < 1) {
			ScrollHandler handler = this.scrollHint;
			if (handler == null) {
				final View fragView = getView();

				final NestedScrollView scrollView = fragView.findViewById(R.id.nested_scroll_view);

				final ConstraintLayout parent = fragView.findViewById(R.id.cl_card_layout);

				final View scrollTo;
				final ArticleItem profile = this.userProfile;
				// The scroll target depends on whether the loaded profile has a CTA URL.
				if (profile != null && TextUtils.isEmpty(profile.summary.ctaUrl)) {
					scrollTo = fragView.findViewById(2131429137);
				} else {
					scrollTo = fragView.findViewById(2131429699);
				}

				handler = new ScrollHandler(
						scrollView,
						parent,
						scrollTo
				);
				this.scrollHint = handler;
			}
			final View scrolled = handler.scrollView;
			if (scrolled != null) {
				final ViewTreeObserver observer = scrolled.getViewTreeObserver();
				// Each call adds another scroll change observer to the current view tree observer.
				observer.addOnScrollChangedListener(new ScrollHintObserver(handler, observer));
			}
			// The hint fires after 5 s unless onPause removes message 111 first.
			handler.sendEmptyMessageDelayed(111, 5000L);
		}
	}

	public final void saveSession(@NonNull BreastEntry activity, @Nullable Event[] events) {
		final androidx.loader.app.LoaderManager lm = androidx.loader.app.LoaderManager.getInstance(this);
		// Only one save runs at a time: while loader 0 exists, further calls do nothing.
		if (lm.getLoader(0) == null) {
			Event pauseEvent = null;
			int i = events != null ? events.length : 0;
			// Scans from the end for the last type 128 event. If none is found, the whole array is
			// replaced by one new type 128 event stamped now, and any other given events are
			// dropped.
			while (--i >= 0) {
				if (events[i].mType == 128) {
					pauseEvent = events[i];
					break;
				}
			}
			if (pauseEvent == null) {
				pauseEvent = new Event(128);
				events = new Event[]{pauseEvent};
				pauseEvent.mCreatedDate = System.currentTimeMillis();
			}

			final Bundle extras = new Bundle(2);
			activity.appSessionUid = getTracker().getAppSessionId();
			// The chosen event's uid marks the session end; the session is also tagged with the
			// tracker's app session id.
			activity.endEventUid = pauseEvent.mUid;
			extras.putParcelable(ACTIVITY_KEY, activity);
			extras.putParcelableArray(API_EVENTS_KEY, events);
			lm.initLoader(0, extras, this.loaderCallbacks);
		}
	}
}
