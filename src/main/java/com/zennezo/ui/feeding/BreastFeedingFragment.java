/*
 * Runs the breastfeeding timer screen, with left and right toggle buttons, per-side and total
 * counters, a start date and time, a note, a finish button and related content below it. Timer
 * changes for the current child come in through TrackerViewCallback, are kept in timerActivity and
 * are redrawn on every host tick. A completed session is saved by loader 0, which then opens the
 * history. Leaving the screen can first go through a data-loss dialog, and the chosen action is
 * replayed after the user confirms. onCreate reads the config and restores timerActivity, events
 * and dataLossAccepted; onViewCreated binds the views and ads; onStart builds the loader helpers;
 * onResume and onPause register and unregister the tick and leave callbacks.
 */
package com.zennezo.ui.feeding;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ZenneZoConfig;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.AddShallowEntryCommand;
import com.zennezo.content.loaders.VideoStatusLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.DailyFeedMode;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapper;
import com.zennezo.feeding.BreastFeedingTrackerManager;
import com.zennezo.feeding.BreastfeedingTimerActivity;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.FeedingActivityOperationLoader;
import com.zennezo.feeding.TimerInfo;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.BreastfeedingActivity;
import com.zennezo.net.loaders.ChildWeekSummaryLoader;
import com.zennezo.net.loaders.GlobalLinkListWidgetLoader;
import com.zennezo.net.loaders.PregnancyServerContentFeedV2Loader;
import com.zennezo.net.loaders.VideoPlaylistLoader;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.FeedingOtherTopicsViewHolder;
import com.zennezo.ui.adapter.viewholder.FeedingRecommendedReadingsViewHolder;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.adapter.viewholder.VideoCarouselViewHolder;
import com.zennezo.ui.adapter.viewholder.VideoCarouselViewHolder2;
import com.zennezo.ui.fragment.ActionHandler;
import com.zennezo.ui.fragment.LifecycleListenerObserver;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.OnCancelDialogListener;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.BundleUtils;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationProvider;
import com.zennezo.utils.LocationProviderFragment;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.ui.fragment.RequestActionsFragment;
import app.imageloader.BitmapShaders;
import com.zennezo.utils.network.NetworkUtils;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The fragment gets the note and data-loss dialog results through DialogClickListener and
 * OnCancelDialogListener, and authorization results through ActionHandler.Callback. It supplies
 * its own tracking screen, section and sub-source.
 */
@SuppressLint("NonConstantResourceId")
public class BreastFeedingFragment extends BaseFeedingFragment<FeedingHost> implements ActionHandler.Callback,
        DialogClickListener, OnCancelDialogListener, com.zennezo.tracking.Trackable {

    public static final String TAG = FragmentUtils.getTag(BreastFeedingFragment.class);
    /**
     * The same key is used in two different bundles. In the save loader's args it holds the
     * converted BreastfeedingActivity; in the saved instance state it holds the
     * BreastfeedingTimerActivity.
     */
    public static final String KEY_ACTIVITY = TAG + ".ACTIVITY";
    /**
     * Holds the Event array, both in the save loader's args and in the saved instance state.
     */
    public static final String KEY_API_EVENTS = TAG + ".API_EVENTS";
    /**
     * Written by loadChildContent and read back by the article loader through getScreenIdKey(),
     * which returns this constant.
     */
    public static final String KEY_SCREEN_ID = TAG + ".SCREEN_ID";
    /**
     * Fragment tag of the data-loss dialog; confirmDataLoss looks it up so that only one such
     * dialog is added.
     */
    public static final String TAG_DATA_LOSS = TAG + ".DATA_LOSS";
    /**
     * Fragment tag of the note dialog; showNoteDialog checks it so repeated taps don't stack
     * dialogs.
     */
    public static final String TAG_NOTE = TAG + ".NOTE";
    /**
     * Key in the data-loss dialog's right-button extras that carries the pending
     * FeedingHost.Action; onRightButtonClick reads it back.
     */
    public static final String KEY_WARNING_ACTION = TAG + ".WARNING_ACTION";
    /**
     * Saved-state key for dataLossAccepted, so a confirmation made just before recreation still
     * suppresses the save.
     */
    public static final String KEY_ABANDON_ACTIVITY = TAG + ".ABANDON_ACTIVITY";
    /**
     * Key for the widget id in the link-list loader args; read in onCreateLoader through
     * getWidgetIdKey().
     */
    public static final String KEY_WIDGET_ID = TAG + ".WIDGET_ID";

    /**
     * shouldPopulateDailyReads uses a strict less-than, so months 0, 1 and 2 qualify and month 3
     * doesn't.
     */
    public static final int BABY_MONTHS_TO_POPULATE_DAILY_READS = 3;

    /**
     * The same builder is passed to each formatDurationLong call in updateTrackerViews, for the
     * left, right and total counters on every tick.
     */
    public final StringBuilder durationBuilder = new StringBuilder();
    @NonNull
    public final LifecycleListenerObserver lifecycleObserver = new LifecycleListenerObserver();
    /** The banner ads' lifecycle listeners (the ItemCallback of FeedingBannerAdController). */
    public final RequestActionsFragment adLifecycle = new RequestActionsFragment();
    /**
     * Forwards registration to lifecycleObserver, so listeners added here get the fragment's
     * lifecycle notices and are dropped in onDestroyView.
     */
    public final ViewLifecycleProvider viewLifecycleProvider = new ViewLifecycleProvider() {
        @Override
        public void registerLifecycleListener(ViewLifecycleProvider.Listener listener) {
            lifecycleObserver.addObserver(listener);
        }

        @Override
        public void unregisterLifecycleListener(ViewLifecycleProvider.Listener listener) {
            lifecycleObserver.deleteObserver(listener);
        }
    };
    /**
     * Taken from BreastFeedingTrackerManager.getInstance in onCreate. getTrackerManager returns
     * it, so it is null before onCreate.
     */
    public BreastFeedingTrackerManager trackerManager;
    /**
     * Kept in a final field so that the same instance is registered in onResume and unregistered
     * in onPause and onDestroyView. A new method reference at each call would be a different
     * object.
     */
    public final Ticker.Callback tickCallback = this::onTick;
    /**
     * A single callback shared by the video carousel and both related-content holders. It sets up
     * the video intent and gives them the tracking screen and section.
     */
    public final WeekByWeekBuilder.Callback carouselCallback;
    /**
     * Set from remote config in onCreate. When true, content goes through the article and playlist
     * loader; when false, it goes straight to link-list widgets and daily reads. It also picks the
     * scroll target.
     */
    public boolean videoCarouselEnabled;
    /**
     * The second condition of shouldPopulateDailyReads; when false, the content feed is loaded
     * instead of recommended readings.
     */
    public boolean trackerPushEnabled;
    public TextView startDateView;
    public TextView startTimeView;
    public TextView totalTimeView;
    public TextView leftCounterView;
    public TextView rightCounterView;
    public ImageView leftButton;
    public ImageView rightButton;
    public TextView privacyPolicyView;
    public TimerCircleProgressDrawable leftProgressDrawable;
    public TimerCircleProgressDrawable rightProgressDrawable;
    public View finishButton;
    /**
     * The session shown for this child. onTimersChanged and onActivityCompleted set it,
     * resetActivity clears it, and it is kept in saved state. Null means the idle view is drawn.
     */
    public BreastfeedingTimerActivity timerActivity;
    /**
     * Events of the last completed session. They are kept so a failed save can be retried, and
     * they survive recreation.
     */
    public Event[] events;
    public ChromeCustomTabs.ChromeCustomTabsProvider customTabsProvider;
    /**
     * Built in onViewCreated. It receives onResume and onDestroyView, and it replays authorization
     * results in onAuthorizationComplete.
     */
    public ActionHandler<BreastFeedingFragment> actionHandler;
    public SimpleDateFormat dateFormat;
    public DateFormat timeFormat;
    public TextView noteView;
    public View deleteNoteButton;
    public View enterManuallyButton;
    /**
     * Set when the user confirms the data-loss dialog. The next onActivityCompleted for this child
     * reads it, resets instead of saving, and clears it.
     */
    public boolean dataLossAccepted;
    /**
     * Either a FeedingBannerAdController or a FeedingAdController, chosen in onViewCreated. It is
     * null before that, and loadAds and onVisibleToUser check for this.
     */
    public RecyclableView adsController;
    /**
     * Created on first use by getAdsCorrelatorProvider and reused by whichever ad controller is
     * built.
     */
    public CorrelatorProvider correlatorProvider;
    /**
     * The most recent snackbar passed to show(). SnackbarDismissListener clears it when that same
     * snackbar is dismissed. onVisibleToUser shows it again on resume and dismisses it on pause.
     */
    public CustomSnackbar snackbar;

    public VideoCarouselViewHolder videoCarouselViewHolder;
    public VideoStatusLoader.Helper videoStatusHelper;
    public VideoPlaylistLoader.Helper videoPlaylistHelper;
    public View relatedContentParent;
    public DailyReadStatusLoader.Helper dailyReadStatusHelper;
    public PregnancyServerContentFeedV2Loader.Helper contentFeedHelper;
    public FeedingRecommendedReadingsViewHolder recommendedReadingsHolder;
    public FeedingOtherTopicsViewHolder otherTopicsHolder;
    /**
     * Built on the first scroll request that ScrollToTopHelper allows, and then reused. onPause
     * interrupts it.
     */
    @Nullable
    public ScrollToTopHelper scrollToTopHelper;
    /**
     * setVideoEntries compares this by identity, not by contents.
     */
    public ArrayList<PregnancyFeed.VideoEntry> videoEntries;
    /**
     * Set by the article loader, even to null on error. onVideoClick uses it for ad extras and
     * scrollToTopIfNeeded uses it to pick the target.
     */
    public NativeArticleContentWrapper articleContent;

    public BreastFeedingFragment() {
        super();
        // Built in the constructor. onVideoClick starts the in-app video playlist with the tapped
        // position.
        carouselCallback = new WeekByWeekBuilder.CallbackAdapter() {

            @Override
            public void onVideoClick(@NonNull View view,
                                     @NonNull ArrayList<PregnancyFeed.Entry> items,
                                     int position,
                                     boolean useDynamicController) {
                Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Limiting the VIEW intent to this app's own package means the playlist URI
                // resolves only to an activity of this app.
                intent.setPackage(context.getPackageName());
                intent.setData(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST);
                Bundle extras = new Bundle();
                VideoActivity.putTrackingParams(extras, getSection(), getScreen(), "Video_carousel");
                // The native-article ad extras exist only once the article has loaded; before
                // that, null is passed to putAdsExtras.
                NativeArticle article = articleContent == null ? null : articleContent.getArticle();
                Bundle nativeArticleExtras = article != null ? AdManager.buildNativeArticleAdExtras(article) : null;
                VideoActivity.putAdsExtras(extras, getAdUnitId(), nativeArticleExtras);
                // The whole list and the tapped position go into the extras, so playback starts at
                // the tapped item within the full playlist.
                VideoActivity.putPlaylist(extras, position, items);
                intent.putExtras(extras);
                BreastFeedingFragment.this.startActivity(intent);
            }

            @Override
            public boolean isTrackingAllowed() {
                return BreastFeedingFragment.this.isTrackingAllowed();
            }

            @Override
            public String getScreen() {
                return BreastFeedingFragment.this.getTrackingScreen();
            }

            @Override
            public String getSection() {
                return BreastFeedingFragment.this.getTrackingSection();
            }
        };
    }

    public final View.OnClickListener clickListener = this::onClick;

    /**
     * Callbacks for loader 0, which saves a completed session. startSaveActivity starts it, and
     * onStart reconnects to it after recreation.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<Activity>> activityLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<Activity>>() {

                @NonNull
                @Override
                public Loader<LoaderResponse<Activity>> onCreateLoader(int id, @Nullable Bundle args) {
                    // Only id 0 is handled. The controls are disabled while the save runs and are
                    // enabled again in onLoadFinished.
                    if (id == 0) {
                        setUiEnabled(false);
                        // The args come from startSaveActivity, which stores the converted
                        // BreastfeedingActivity and the event array under these keys.
                        Activity activity =
                                (Activity) args.getParcelable(KEY_ACTIVITY);
                        Event[] events =
                                BundleUtils.getParcelableArray(args, KEY_API_EVENTS, Event[].class);
                        return new FeedingActivityOperationLoader
                                .Builder()
                                .insertOrUpdate(activity)
                                .setApiEvents(events)
                                .build(requireContext());
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<Activity>> loader,
                                           LoaderResponse<Activity> response) {
                    int loaderId = loader.getId();
                    // On success the timer state is cleared and history opens at the saved
                    // session's start date. On failure, and only while a session is still held, an
                    // indefinite snackbar offers Retry with the same activity and events.
                    if (loaderId == 0) {
                        setUiEnabled(true);
                        if (response.getException() == null) {
                            BreastfeedingActivity savedActivity =
                                    (BreastfeedingActivity) response.getData();
                            resetActivity();
                            openHistoryAt(
                                    savedActivity.getUserLocalId(),
                                    savedActivity.getChildLocalId(),
                                    savedActivity.getStartDate());
                        } else if (timerActivity != null) {
                            CustomSnackbar snackbar = SnackbarUtil.makeWithAction(
                                    getView(),
                                    response.getMessage(),
                                    BaseTransientBottomBar.LENGTH_INDEFINITE,
                                    R.color.secondary4_5,
                                    R.string.retry,
                                    new RetryClickListener(
                                            BreastFeedingFragment.this,
                                            timerActivity,
                                            events));
                            BreastFeedingFragment.this.show(snackbar);
                        }
                        // The loader is destroyed in both outcomes. startSaveActivity only starts
                        // a save when getLoader(0) is null, and a finished loader would otherwise
                        // deliver its old result again on the next onStart.
                        LoaderUtils.destroyLoader(LoaderManager.getInstance(
                                BreastFeedingFragment.this), loaderId);
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<Activity>> loader) {
                    // Do nothing.
                }
            };

    /**
     * Kept in a field for the same reason as tickCallback: register and unregister must get the
     * same instance.
     */
    public final FeedingHost.OnLeaveListener leaveListener = this::onLeaveFragment;

    /**
     * Callbacks for loader 7, which loads the child's week summary article. They are used only
     * when the video carousel is enabled.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticleContentWrapper>>
            articleLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticleContentWrapper>>() {

                @Override
                public Loader<LoaderResponse<NativeArticleContentWrapper>> onCreateLoader(int id,
                                                                                          Bundle args) {
                    Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    int screenId = args.getInt(getScreenIdKey());
                    // The child's birthday comes under the due-date key. Long.MIN_VALUE is the
                    // default if the key is absent.
                    long dueDate = args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, Long.MIN_VALUE);

                    Loader<LoaderResponse<NativeArticleContentWrapper>> loader;
                    if (id == 7) {
                        loader = new ChildWeekSummaryLoader(requireContext(), account, screenId,
                                -1, dueDate);
                    } else {
                        loader = null;
                    }

                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<NativeArticleContentWrapper>> loader,
                                           LoaderResponse<NativeArticleContentWrapper> loaderResponse) {
                    int loaderId = loader.getId();
                    // Results that arrive after the fragment has lost its host are ignored.
                    if (loaderId == 7 && getHost() != null) {
                        NativeArticleContentWrapper articleContent = loaderResponse.getData();
                        // The article is stored before the error check, so a failed load still
                        // replaces articleContent, possibly with null.
                        setArticleOf(BreastFeedingFragment.this, articleContent);
                        // A non-recoverable error destroys the loader and stops: no playlist and
                        // no child feed. A recoverable error falls through and carries on with
                        // whatever data came back.
                        if (loaderResponse.getException() != null
                                && !NetworkUtils.isNetworkRecoverableError(loaderResponse.getResponseCode())) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(
                                    BreastFeedingFragment.this), loader.getId());
                            return;
                        }
                        // The related readings are loaded only when the article has no playlist
                        // id. With a playlist, the carousel takes the place of the link-list and
                        // daily-read content.
                        boolean playlistPresent = loadPlaylistFor(articleContent);
                        Child targetChild = BreastFeedingFragment.this.getFeedingHost().getChild();
                        if (targetChild != null) {
                            if (!playlistPresent) {
                                loadChildFeed(targetChild);
                            }
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<NativeArticleContentWrapper>> loader) {
                    // Do nothing.
                }
            };

    public final OtherTopicCallback otherTopicCallback = this::onOtherTopicClick;
    public final RecommendedReadingsAdapter.Callback recommendedReadingsCallback =
            this::onRelatedContentItemClick;

    public final View.OnTouchListener noteTouchListener = this::onNoteTouch;

    /**
     * Callbacks for the link-list widget loaders. Id 2 carries recommended readings
     * (loadRecommendedReadings) and id 3 carries other topics (loadOtherTopics).
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>> linkListLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>() {

                @Override
                public Loader<LoaderResponse<LinkListWidget>> onCreateLoader(int id, @Nullable Bundle args) {
                    GlobalLinkListWidgetLoader loader = null;
                    switch (id) {
                        case 2:
                        case 3: {
                            String widgetId = args.getString(getWidgetIdKey());
                            Account account =
                                    args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                            // Tracking defaults to allowed if the flag is missing from the args.
                            boolean trackingAllowed = args.getBoolean(
                                    ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
                            loader = new GlobalLinkListWidgetLoader(
                                    requireContext(), account, widgetId, trackingAllowed);
                            break;
                        }
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<LinkListWidget>> loader,
                                           LoaderResponse<LinkListWidget> response) {
                    LinkListWidget data = response.getData();
                    // A response without data leaves the holders as they were, so an earlier
                    // result stays on screen.
                    if (data != null) {
                        switch (loader.getId()) {
                            case 2: {
                                String header = data.getHeader();
                                // The related-content section becomes visible only when
                                // recommended readings arrive; binding other topics doesn't change
                                // its visibility.
                                relatedContentParent.setVisibility(View.VISIBLE);
                                recommendedReadingsHolder.bindView(
                                        RelatedContentItem.createFromWidgets(data.getLinks()), header);

                                break;
                            }
                            case 3: {
                                otherTopicsHolder.bindView(data);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<LinkListWidget>> loader) {
                    // Do nothing.
                }
            };

    @Override
    public final Class<FeedingHost> getHostClass() {
        return FeedingHost.class;
    }

    /**
     * Depends on customTabsProvider, which onAttach resolves.
     */
    @Nullable
    public final ChromeCustomTabs getCustomTabs() {
        return customTabsProvider.getCustomTabs();
    }

    /**
     * Every control first needs an authorized user. Otherwise requestAuthPrompt(0, null) is
     * called, and its result comes back through onAuthorizationComplete to actionHandler.
     */
    @SuppressWarnings("unchecked")
    private void onClick(View view) {
        UserDataCache cached = getCached();
        if (cached.isAuthorized()) {
            int id = view.getId();
            if (id == R.id.feeding_tracker_left || id == R.id.feeding_tracker_right) {
                // An activated button means that side is running, as set in updateTrackerViews.
                // Scrolling happens only when a tap starts a side, not when it pauses one.
                if (!view.isActivated()) {
                    scrollToTopIfNeeded();
                }
                // The tracker is bound to the current user and child before the first toggle.
                // ensureTargetChild leaves an existing binding alone.
                ensureTargetChild();
                BreastFeedingTrackerManager trackerManager = getTrackerManager();
                boolean isLeft = id == R.id.feeding_tracker_left;
                // Tracked before the toggle, so getCurrentActivity reports the state as it was
                // before this tap.
                TrackingManager2Helper.trackBreastfeeingTimerToggle(
                        TrackingManager2.getInstance(view.getContext()),
                        trackerManager.getCurrentActivity(), isLeft, "big_timer");
                if (isLeft) {
                    trackerManager.toggleLeft();
                } else {
                    trackerManager.toggleRight();
                }
            } else if (id == R.id.feeding_tracker_finish) {
                // The routine is tracked with the current timerActivity before the tracker manager
                // is recycled.
                trackBabyRoutine(timerActivity);
                getTrackerManager().recycle();
            } else if (id == R.id.feeding_history) {
                // onAttemptLeaveFragment returns true when it shows the data-loss dialog. In that
                // case HistoryAction is carried in the dialog and runs only after the user
                // confirms.
                if (!onAttemptLeaveFragment(new HistoryAction())) {
                    openHistory();
                }
            } else if (id == R.id.feeding_tracker_enter_manually) {
                Context context = view.getContext();
                Intent intent = FeedingActivity.buildBreastfeedingManualIntent(
                        context, getUserLocalId(), getChildLocalId());
                startActivity(intent);

                if (isTrackingAllowed()) {
                    getTrackingManager()
                            .trackEnterManualBreastfeedingTap(getTrackingSection(), getTrackingScreen());
                }
            } else if (id == R.id.feeding_tracker_note) {
                showNoteDialog();
                if (isTrackingAllowed()) {
                    getTrackingManager()
                            .trackAddFeedingNoteTap(getTrackingSection(), getTrackingScreen());
                }
            } else if (id == R.id.feeding_tracker_delete_note) {
                // Clears the note in both the tracker manager and the view through setNoteText.
                setNoteText(null);
                if (isTrackingAllowed()) {
                    getTrackingManager()
                            .trackDeleteFeedingNoteTap(getTrackingSection(), getTrackingScreen());
                }
            }
        } else {
            requestAuthPrompt(0, null);
        }
    }

    private void onOtherTopicClick(@NonNull String link) {
        if (!onAttemptLeaveFragment(new LinkAction(link))) {
            openLink(link);
        }
    }

    private void onRelatedContentItemClick(@NonNull RelatedContentItem item) {
        if (!onAttemptLeaveFragment(new RelatedItemAction(item))) {
            openRelatedContent(item);
        }
    }

    /**
     * The parent is stopped from intercepting touches so the note's own scrolling works inside the
     * scroll view. While no time has elapsed, DOWN and UP are consumed and UP shows a warning, so
     * the click listener never opens the note dialog. Once time has elapsed, false is returned and
     * normal click handling runs.
     */
    private boolean onNoteTouch(@NonNull View v, @NonNull MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() == MotionEvent.ACTION_DOWN && !hasChanges()) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP && !hasChanges()) {
            CustomSnackbar snackbar =
                    CustomSnackbar.make(requireView(),
                            R.layout.view_snackbar_feeding_note_warning, BaseTransientBottomBar.LENGTH_LONG);
            // Removes the snackbar's default background, so only the inflated warning layout is
            // drawn.
            snackbar.getView().setBackground(null);
            show(snackbar);
            return true;
        }
        return false;
    }

    /**
     * Adds the time since the last start to the stored total while the timer runs. For example, a
     * total of 30000, a last start at 100000 and now at 112000 give 42000. Callers pass
     * SystemClock.elapsedRealtime(), which matches the realtime base of the last start.
     */
    public static long getElapsedMilliseconds(@NonNull TimerInfo timer, long now) {
        return timer.isRunning() ?
                timer.getTotalElapsedMilliseconds() + (now - timer.getLastStartRealtime()) :
                timer.getTotalElapsedMilliseconds();
    }

    @SuppressWarnings("SameParameterValue")
    @VisibleForTesting
    public static int compareTimestamps(long l1, long l2, int defaultOrder) {
        return l1 == l2 ? 0 :
                l1 == Long.MIN_VALUE ? defaultOrder :
                        l2 == Long.MIN_VALUE ? -defaultOrder :
                                Long.compare(l1, l2);
    }

    @VisibleForTesting
    public static int getFirstSide(long leftStartTs, long rightStartTs) {
        int res = compareTimestamps(leftStartTs, rightStartTs, 1);
        return res < 0 ? 1 :
                res > 0 ? 2 :
                        0;
    }

    @VisibleForTesting
    public static int getLastSide(long leftLastStartTs, long rightLastStartTs) {
        int res = compareTimestamps(leftLastStartTs, rightLastStartTs, -1);
        return res > 0 ? 1 :
                res < 0 ? 2 :
                        0;
    }

    @NonNull
    public static BreastfeedingActivity toBreastfeedingActivity(@NonNull BreastfeedingTimerActivity activity) {
        BreastfeedingActivity res =
                new BreastfeedingActivity(activity.getUserLocalId(), activity.getChildLocalId());
        res.setUid(activity.getGuid());

        TimerInfo leftTimer = activity.getLeftTimer();
        long leftTimerDuration = leftTimer.getTotalElapsedMilliseconds();
        long leftTimerFirstStart = leftTimer.getFirstStartRealtime();
        long leftTimerLastStart = leftTimer.getLastStartRealtime();
        res.setLeftTimerDurationMs(leftTimerDuration);

        TimerInfo rightTimer = activity.getRightTimer();
        long rightTimerDuration = rightTimer.getTotalElapsedMilliseconds();
        long rightTimerFirstStart = rightTimer.getFirstStartRealtime();
        long rightTimerLastStart = rightTimer.getLastStartRealtime();
        res.setRightTimerDurationMs(rightTimerDuration);

        long createdDate = activity.getCreatedDate();
        res.setStartDate(createdDate);
        res.setEndDate(activity.getEndDate());
        res.setModifyDate(createdDate);
        res.setFirstSide(getFirstSide(leftTimerFirstStart, rightTimerFirstStart));
        res.setLastSide(getLastSide(leftTimerLastStart, rightTimerLastStart));
        res.setSideSwitchesCount(activity.getSideSwitchesCount());
        res.setInputMethod(1);
        res.setNotes(activity.getNotes());
        return res;
    }

    /**
     * A no-op until onViewCreated has built the ad controller; onResume calls it.
     */
    public final void loadAds() {
        if (adsController != null) {
            adsController.onRetry();
        }
    }

    /**
     * Does nothing until onStart has created contentFeedHelper. With reload true, restartLoader
     * drops the previous article for a new child; with reload false, initLoader reuses an existing
     * loader and its result. The carousel path goes through the article loader, and the other path
     * does the same as loadChildFeed.
     */
    public final void loadChildContent(@NonNull Child targetChild, boolean reload) {
        if (contentFeedHelper == null) {
            return;
        }
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        PregnancyController childTimeline =
                new PregnancyController(targetChild.getBirthday());
        int childPassedMonths = childTimeline.getChildPassedMonths();
        UserDataCache cached = getCached();

        if (videoCarouselEnabled) {
            Bundle args = new Bundle();
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, cached.getAccount());
            args.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, targetChild.getBirthday());
            // The screen id is derived from the child timeline and is read back in the article
            // loader's onCreateLoader.
            args.putInt(KEY_SCREEN_ID, MonthByMonthUtils.getScreenId(childTimeline));

            if (reload) {
                loaderManager.restartLoader(7, args, articleLoaderCallbacks);
            } else {
                loaderManager.initLoader(7, args, articleLoaderCallbacks);
            }
        } else {
            // The same choice as in loadChildFeed: recommended readings for young babies when push
            // is enabled, otherwise the child content feed. Other topics always load.
            if (shouldPopulateDailyReads(childPassedMonths)) {
                loadRecommendedReadings(loaderManager, cached.getAccount(), childPassedMonths);
            } else {
                contentFeedHelper.load(DailyFeedMode.CHILD,
                        cached.getAccount(),
                        cached.getUserId(),
                        targetChild.getServerId(),
                        targetChild.getBirthday(),
                        isTrackingAllowed());
            }
            loadOtherTopics(loaderManager, cached.getAccount(), childPassedMonths);
        }
    }

    /**
     * Restarts only when the existing loader is a GlobalLinkListWidgetLoader with a different
     * widget id or account. Otherwise initLoader is used: it creates the loader with these args if
     * none exists, or reuses the existing one with its delivered data. A change to only the
     * tracking flag therefore doesn't reload.
     */
    public final void loadLinkListWidget(@NonNull LoaderManager loaderManager,
                                         @Nullable Account account,
                                         @NonNull String widgetId,
                                         int loaderId,
                                         @NonNull LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>> callbacks) {
        // The capacity matches the three entries put below.
        Bundle args = new Bundle(3);
        args.putString(KEY_WIDGET_ID, widgetId);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT,
                account);
        args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, isTrackingAllowed());
        Loader<?> loader = loaderManager.getLoader(loaderId);
        boolean restart = loader instanceof GlobalLinkListWidgetLoader &&
                (!ObjectsCompat.equals(((GlobalLinkListWidgetLoader) loader).getWidgetId(), widgetId) ||
                        !ObjectsCompat.equals(((GlobalLinkListWidgetLoader) loader).getAccount(), account));
        if (restart) {
            loaderManager.restartLoader(loaderId, args, callbacks);
        } else {
            loaderManager.initLoader(loaderId, args, callbacks);
        }
    }

    public final void loadOtherTopics(@NonNull LoaderManager loaderManager,
                                      @Nullable Account account,
                                      int babyMonth) {
        // The widget id comes from the factory for the baby month, so a different month gives a
        // different id and loadLinkListWidget restarts the loader.
        FeedingRelatedContent.Factory otherTopics = FeedingRelatedContent.newOtherTopics(babyMonth);
        loadLinkListWidget(loaderManager, account, String.valueOf(otherTopics.generateId()), 3,
                linkListLoaderCallbacks);
    }

    public final void loadRecommendedReadings(@NonNull LoaderManager loaderManager,
                                              @Nullable Account account,
                                              int babyMonth) {
        FeedingRelatedContent.Factory recommendedReadings =
                FeedingRelatedContent.newRecommendedReadings(babyMonth, 1);

        loadLinkListWidget(loaderManager, account, String.valueOf(recommendedReadings.generateId()), 2,
                linkListLoaderCallbacks);
    }

    /**
     * The non-carousel content load. The article callback also calls it when the article has no
     * playlist. It is a no-op before onStart has built the helpers.
     */
    public final void loadChildFeed(@NonNull Child targetChild) {
        if (contentFeedHelper == null) {
            return;
        }
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        int childPassedMonths =
                new PregnancyController(targetChild.getBirthday()).getChildPassedMonths();
        UserDataCache cached = getCached();
        if (shouldPopulateDailyReads(childPassedMonths)) {
            loadRecommendedReadings(loaderManager, cached.getAccount(), childPassedMonths);
        } else {
            contentFeedHelper.load(DailyFeedMode.CHILD,
                    cached.getAccount(),
                    cached.getUserId(),
                    targetChild.getServerId(),
                    targetChild.getBirthday(),
                    isTrackingAllowed());
        }
        loadOtherTopics(loaderManager, cached.getAccount(), childPassedMonths);
    }

    /**
     * With null content, the helper is still called, with a null provider, id and URL and tracking
     * allowed. The return value depends only on whether the content has a playlist id, whether or
     * not the helper exists.
     */
    public final boolean loadPlaylistFor(@Nullable NativeArticleContentWrapper content) {
        if (videoPlaylistHelper != null) {
            String playlistProvider = null;
            String playlistId = null;
            String articleUrl = null;
            boolean trackingAllowed = true;
            if (content != null) {
                playlistProvider = content.getVideoPlaylistProvider();
                playlistId = content.getVideoPlaylistId();
                articleUrl = content.getLink();
                trackingAllowed = content.isTrackingAllowed();
            }

            this.videoPlaylistHelper.load(playlistProvider, playlistId, articleUrl,
                    false, trackingAllowed);
        }

        return content != null && !TextUtils.isEmpty(content.getVideoPlaylistId());
    }

    /**
     * For example, two months with push enabled gives true; three months, or push disabled, gives
     * false.
     */
    public final boolean shouldPopulateDailyReads(int childPassedMonths) {
        return childPassedMonths < BABY_MONTHS_TO_POPULATE_DAILY_READS &&
                trackerPushEnabled;
    }

    /**
     * Builds parallel id and provider lists in the same order as videoEntries. With no videos or
     * no local user (-1), loader 9, the id the video status helper uses, is destroyed and nothing
     * is loaded.
     */
    public final void loadVideoStatus() {
        if (isRemoving()) {
            return;
        }
        List<String> videoIds = new LinkedList<>();
        List<String> providers = new LinkedList<>();

        if (videoEntries != null) {
            for (PregnancyFeed.VideoEntry item : videoEntries) {
                videoIds.add(item.getGuid());
                providers.add(item.getProvider());
            }
        }

        long userId = getCached().getLocalUserId();
        if (videoIds.isEmpty() || userId == -1L) {
            LoaderUtils.destroyLoader(LoaderManager.getInstance(this), 9);
            return;
        }

        if (videoStatusHelper != null) {
            videoStatusHelper.load(userId,
                    providers.toArray(new String[0]),
                    videoIds.toArray(new String[0]));
        }
    }

    /**
     * Only a user with a positive local id gets the entry written to the history content URI.
     */
    public final void addShallowEntry(PregnancyFeed.Entry item) {
        long userId = getCached().getLocalUserId();

        if (userId > 0) {
            AddShallowEntryCommand
                    .from(WTEContract.History.CONTENT_URI, userId, item)
                    .submit(getActivity(), null);
        }
    }

    /**
     * The intent is built with this fragment as the tracking provider and with the host's custom
     * tabs. If no intent can be built, nothing starts.
     */
    public final void openLink(@NonNull String link) {
        Intent intent =
                UriOpenHelper.getInstance()
                        .uri(link)
                        .trackingProvider(this)
                        .customTabs(getCustomTabs())
                        .build(requireContext());
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * A null list becomes empty and leaves the section's visibility unchanged; any non-null list,
     * even an empty one, makes the section visible. The ids are collected in item order, and their
     * read status is loaded afterwards through the helper on loader 5.
     */
    public final void bindDailyReads(@Nullable List<PregnancyFeed.Entry> items) {
        if (items == null) {
            items = Collections.emptyList();
        } else {
            relatedContentParent.setVisibility(View.VISIBLE);
        }

        String[] dailyReadsIds = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            dailyReadsIds[i] = items.get(i).getGuid();
        }

        long localUserId = getCached().getLocalUserId();

        recommendedReadingsHolder.bindView(
                RelatedContentItem.createFromDailyReads(items),
                getString(R.string.feeding_recommended_reading));

        dailyReadStatusHelper.load(localUserId, dailyReadsIds);
    }

    /**
     * Passes Long.MIN_VALUE as the date. The post-save path instead passes the saved session's
     * start date.
     */
    public final void openHistory() {
        openHistoryAt(getUserLocalId(), getChildLocalId(), Long.MIN_VALUE);
        if (isTrackingAllowed()) {
            getTrackingManager().trackFeedingHistoryTap(getTrackingSection(), getTrackingScreen());
        }
    }

    public final void setVideoEntries(@Nullable ArrayList<PregnancyFeed.VideoEntry> items) {
        // An identical list instance is skipped. A new list with the same contents still rebinds
        // the carousel and reloads the video status.
        if (videoEntries != items) {
            videoEntries = items;
            updateVideoCarousel();
        }
    }

    public final void updateVideoCarousel() {
        boolean isNotEmpty = videoEntries != null && !videoEntries.isEmpty();

        // The carousel is hidden when it has no entries but is still bound, and then the video
        // status is refreshed for the current entries.
        videoCarouselViewHolder.itemView.setVisibility(isNotEmpty ? View.VISIBLE : View.GONE);
        videoCarouselViewHolder.bind(videoEntries);

        loadVideoStatus();
    }

    public final void openRelatedContent(@NonNull RelatedContentItem item) {
        // Items of type 0 are treated as DailyReadRelatedContent and written to history before the
        // link opens.
        if (item.getType() == 0) {
            addShallowEntry(((DailyReadRelatedContent) item).getDailyReadEntry());
        }
        openLink(item.getLink());
    }

    /**
     * Sets the history intent's date to the given time, which is Long.MIN_VALUE from openHistory
     * and the session start after a save.
     */
    public final void openHistoryAt(long userId, long childId, long time) {
        Intent intent = FeedingActivity.buildHistoryIntent(requireContext(), userId, childId);
        FeedingActivity.setHistoryDate(intent, time);
        startActivity(intent);
    }

    /**
     * Nothing happens while loader 0 exists, so a second request during a save is ignored. An
     * existing type-128 event is reused as the completion event. Otherwise the array is replaced
     * by a single new end event. The event's uid and the app session uid are stamped on the saved
     * activity.
     */
    public final void startSaveActivity(@NonNull BreastfeedingTimerActivity activity,
                                        @Nullable Event[] apiEvents) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        Loader<?> loader = loaderManager.getLoader(0);
        if (loader == null) {
            Bundle args = new Bundle(2);
            Event completionEvent;
            if (apiEvents != null && apiEvents.length != 0) {
                completionEvent = AbstractEditFragment
                        .findEventByType(apiEvents, 128);
            } else {
                completionEvent = null;
            }
            if (completionEvent == null) {
                // Create completion event.
                apiEvents = new Event[]{completionEvent =
                        Event.newBreastfeedingActivityEnd()};
            }
            BreastfeedingActivity serverActivity = toBreastfeedingActivity(activity);
            serverActivity.setAppSessionUid(getTrackingManager().getAppSessionUid());
            serverActivity.setEndEventUid(completionEvent.getUid());
            args.putParcelable(KEY_ACTIVITY, serverActivity);
            args.putParcelableArray(KEY_API_EVENTS, apiEvents);
            loaderManager.initLoader(0, args, activityLoaderCallbacks);
        }
    }

    /**
     * The tag check stops repeated taps from stacking dialogs. The trimmed current note is the
     * dialog's initial text. Results arrive in onRightButtonClick, onLeftButtonClick and
     * onCancelDialog.
     */
    public final void showNoteDialog() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(TAG_NOTE) == null) {
            Bundle args = new Bundle(1);
            String recentNote = noteView.getText().toString().trim();
            args.putString(FeedingAddNoteDialogFragment.EXTRA_DIALOG_NOTE_TEXT, recentNote);
            FeedingAddNoteDialogFragment dialog = FeedingAddNoteDialogFragment.getInstance(args);
            dialog.show(fm, TAG_NOTE);
        }
    }

    public final void trackBabyRoutine(BreastfeedingTimerActivity activity) {
        getTrackingManager().trackBabyRoutineTap(getTrackingScreen(), getTrackingSection(),
                TrackingManager2Helper.getTrackingBreastFeedingBabyRoutineTapProperties(activity));
    }

    /**
     * Both formatters are created in onViewCreated, so this must not run before the view exists.
     */
    public final void showTimes(long time) {
        startDateView.setText(dateFormat.format(time));
        startTimeView.setText(timeFormat.format(time));
    }

    public final void showNote(@Nullable String noteText) {
        // INVISIBLE, not GONE, so the delete button keeps its space in the layout when there is no
        // note.
        deleteNoteButton.setVisibility(TextUtils.isEmpty(noteText) ? View.INVISIBLE : View.VISIBLE);
        noteView.setText(noteText);
    }

    /**
     * With a null activity, both counters show zero, the start shows the current wall-clock time
     * and the note is cleared. Timer durations use elapsed realtime, while the start time uses the
     * activity's created date.
     */
    public final void updateTrackerViews(@Nullable BreastfeedingTimerActivity activity) {
        boolean isActivityStarted;
        boolean toggleLeftActive;
        boolean toggleRightActive;
        long leftTimerDurationMs;
        long rightTimerDurationMs;
        long startTime;
        String noteText;
        if (activity != null) {
            isActivityStarted = true;
            long now = SystemClock.elapsedRealtime();
            TimerInfo leftTimer = activity.getLeftTimer();
            TimerInfo rightTimer = activity.getRightTimer();
            toggleRightActive = rightTimer.isRunning();
            toggleLeftActive = leftTimer.isRunning();
            leftTimerDurationMs = getElapsedMilliseconds(leftTimer, now);
            rightTimerDurationMs = getElapsedMilliseconds(rightTimer, now);
            startTime = activity.getCreatedDate();
            noteText = activity.getNotes();
        } else {
            isActivityStarted = false;
            toggleLeftActive = false;
            toggleRightActive = false;
            leftTimerDurationMs = 0;
            rightTimerDurationMs = 0;
            startTime = System.currentTimeMillis();
            noteText = null;
        }

        leftButton.setEnabled(true);
        leftButton.setActivated(toggleLeftActive);
        // Both rings run while a session does and show the fraction of the current minute, as on
        // the tracker's timer panel (BreastFeedingPanelFragment).
        if (leftProgressDrawable.running != isActivityStarted) {
            leftProgressDrawable.running = isActivityStarted;
            leftProgressDrawable.invalidateSelf();
        }
        // For example, 90500 ms gives 30500 % 60000 / 60000 ≈ 0.508 of the ring.
        leftProgressDrawable.setProgress(leftTimerDurationMs % 60000.0f / 60000.0f);
        leftCounterView.setText(FeedingUtils.formatDurationLong(durationBuilder, leftTimerDurationMs));

        rightButton.setEnabled(true);
        rightButton.setActivated(toggleRightActive);
        if (rightProgressDrawable.running != isActivityStarted) {
            rightProgressDrawable.running = isActivityStarted;
            rightProgressDrawable.invalidateSelf();
        }
        rightProgressDrawable.setProgress(rightTimerDurationMs % 60000.0f / 60000.0f);
        rightCounterView.setText(FeedingUtils.formatDurationLong(durationBuilder, rightTimerDurationMs));

        totalTimeView.setText(FeedingUtils.formatDurationLong(durationBuilder,
                FeedingUtils.getTotalDurationMilliseconds(leftTimerDurationMs, rightTimerDurationMs)));

        showTimes(startTime);
        showNote(noteText);
        // Finish works only during a session, and manual entry is offered only when no session is
        // running.
        finishButton.setEnabled(isActivityStarted);
        enterManuallyButton.setVisibility(isActivityStarted ? View.GONE : View.VISIBLE);
    }

    public final void applyVideoStatus(@Nullable VideoStatus status) {
        videoCarouselViewHolder.setVideoStatus(status);
    }

    /**
     * Ticks that arrive after detach are ignored. Without a session, only the date and time
     * advance, so the idle start time follows the clock.
     */
    private void onTick() {
        if (getHost() == null) {
            return;
        }
        BreastfeedingTimerActivity activity = this.timerActivity;
        if (activity != null) {
            updateTrackerViews(activity);
        } else {
            showTimes(System.currentTimeMillis());
        }
    }

    @NonNull
    public final CorrelatorProvider getAdsCorrelatorProvider() {
        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        return correlatorProvider;
    }

    /** The feeding tracker is one of the tools; its links are tracked under that sub-source. */
    @Nullable
    @Override
    public String getTrackingSubSource() {
        return "tools";
    }

    /**
     * onResume calls it only when the last Snowplow screen differs from this screen's id, so
     * returning from a dialog doesn't log the screen again.
     */
    public final void trackScreenTimed() {
        getTrackingManager().trackScreenTimedFeedingSnowPlow(getTrackingScreen());
    }

    /**
     * True once either side has recorded more than 0 ms, counting running time. Both the
     * note-touch guard and confirmDataLoss depend on it.
     */
    public final boolean hasChanges() {
        BreastfeedingTimerActivity activity = this.timerActivity;
        if (activity != null) {
            long now = SystemClock.elapsedRealtime();
            return getElapsedMilliseconds(activity.getLeftTimer(), now) > 0 ||
                    getElapsedMilliseconds(activity.getRightTimer(), now) > 0;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolved once per attach; getCustomTabs reads from it.
        this.customTabsProvider =
                CallbackUtils.getCallback(this, ChromeCustomTabs.ChromeCustomTabsProvider.class);
    }

    @Override
    public void onCancelDialog(Dialogs dialog, int id, DialogInterface dialogInterface) {
        // A cancelled note dialog is tracked the same way here and in onLeftButtonClick.
        if (dialog == Dialogs.FEEDING_ADD_NOTE) {
            if (isTrackingAllowed()) {
                getTrackingManager().trackCancelFeedingNoteTap(getTrackingSection(), getTrackingScreen());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireContext();
        // The carousel is enabled only when the config value equals 1.
        videoCarouselEnabled = RemoteConfigReader.getProvider(context).getBreastFeedingRecommendedContent() == 1;
        trackerPushEnabled = RemoteConfigReader.isNotCategoryOne(context);
        trackerManager = BreastFeedingTrackerManager.getInstance(context);
        // Restores the three values written in onSaveInstanceState, so a session in progress or
        // awaiting save survives recreation.
        if (savedInstanceState != null) {
            this.timerActivity = (BreastfeedingTimerActivity) savedInstanceState.getParcelable(KEY_ACTIVITY);
            this.events = BundleUtils.getParcelableArray(savedInstanceState, KEY_API_EVENTS, Event[].class);
            this.dataLossAccepted = savedInstanceState.getBoolean(KEY_ABANDON_ACTIVITY);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_breastfeeding, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host callbacks are unregistered here as well as in onPause. lifecycleObserver sends
        // the destroy notice before its observers are removed.
        FeedingHost host = getFeedingHost();
        host.unregisterTickCallback(this.tickCallback);
        host.unregisterOnLeaveListener(this.leaveListener);
        actionHandler.onDestroyView();
        adsController.recycle();
        adLifecycle.runRetry();
        adLifecycle.unregisterAll();
        lifecycleObserver.notifyDestroy();
        lifecycleObserver.deleteObservers();
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle extras) {
        if (dialog == Dialogs.FEEDING_ADD_NOTE) {
            if (isTrackingAllowed()) {
                getTrackingManager().trackCancelFeedingNoteTap(getTrackingSection(), getTrackingScreen());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without the tick callback, no view updates happen while paused. onVisibleToUser(false)
        // dismisses any snackbar, and a running scroll animation is interrupted.
        FeedingHost host = getFeedingHost();
        host.unregisterTickCallback(this.tickCallback);
        host.unregisterOnLeaveListener(this.leaveListener);

        lifecycleObserver.notifyPause();
        adLifecycle.runRetryAlt();
        onVisibleToUser(false);
        if (scrollToTopHelper != null) {
            scrollToTopHelper.interrupt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the callbacks removed in onPause, reloads the ads and shows any pending
        // snackbar again. A scroll that started before is continued.
        FeedingHost host = getFeedingHost();
        host.registerTickCallback(this.tickCallback);
        host.registerOnLeaveListener(this.leaveListener);
        actionHandler.onResume();

        lifecycleObserver.notifyResume();
        adLifecycle.runReload();
        loadAds();

        onVisibleToUser(true);
        if (ScrollToTopHelper.isScrollingStartedBefore()) {
            scrollToTopIfNeeded();
        }

        if (isTrackingAllowed() && (getTrackingManager().getLastSnowplowScreen() == null ||
                !getTrackingManager().getLastSnowplowScreen().getId().equals(getSnowplowTrackingScreenId()))) {
            trackScreenTimed();
        }
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle extras) {
        // The data-loss confirmation sets the flag, recycles the tracker and clears the local
        // session, then runs the pending action. A PendingAction executes against this fragment;
        // any other action goes back to the host through consumeAction.
        if (dialog == Dialogs.FEEDING_DATA_LOSS) {
            dataLossAccepted = true;
            getTrackerManager().recycle();
            resetActivity();
            FeedingHost.Action action = (FeedingHost.Action) extras.getParcelable(KEY_WARNING_ACTION);
            if (action instanceof PendingAction) {
                ((PendingAction) action).execute(this);
            } else {
                getFeedingHost().consumeAction(action);
            }
        } else if (dialog == Dialogs.FEEDING_ADD_NOTE) {
            // The note is null if the dialog returned no text, which clears the note.
            String noteText = extras.getString(FeedingAddNoteDialogFragment.EXTRA_DIALOG_NOTE_TEXT, null);
            setNoteText(noteText);
            if (isTrackingAllowed()) {
                getTrackingManager().trackSaveFeedingNoteTap(getTrackingSection(), getTrackingScreen());
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_ACTIVITY, timerActivity);
        outState.putParcelableArray(KEY_API_EVENTS, events);
        outState.putBoolean(KEY_ABANDON_ACTIVITY, dataLossAccepted);
    }

    @Override
    public void onActionComplete(int requestId, @Nullable Bundle data) {
        // Do nothing.
    }

    @Override
    public void onAuthorizationComplete(int requestId, @Nullable Bundle data) {
        // Replays the request that required authorization through actionHandler.
        actionHandler.postAction(requestId, data);
    }

    @Override
    public void onStart() {
        super.onStart();

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // After recreation, a save may still be running. initLoader on an existing id reuses that
        // loader, ignores the null args and delivers its result once it finishes, so the controls
        // stay disabled until then.
        if (loaderManager.getLoader(0) != null) {
            setUiEnabled(false);
            loaderManager.initLoader(0, null, activityLoaderCallbacks);
        }

        Context context = requireContext();
        // The helpers are rebuilt on each start with fixed loader ids: 5 for daily-read status, 9
        // for video status, 8 for the playlist and 4 for the content feed. Each one routes its
        // result into this fragment's views.
        dailyReadStatusHelper = new DailyReadStatusLoader.Helper(context, loaderManager, 5) {
            @Override
            public void onDailyReadStatus(@Nullable DailyReadStatus status) {
                if (recommendedReadingsHolder != null) {
                    recommendedReadingsHolder.setDailyReadsStatus(status);
                }
            }
        };

        videoStatusHelper = new VideoStatusLoader.Helper(context, loaderManager, 9) {
            @Override
            public void onVideoStatus(@Nullable VideoStatus status) {
                applyVideoStatus(status);
            }
        };

        videoPlaylistHelper = new VideoPlaylistLoader.Helper(context, loaderManager, 8) {
            @Override
            public void onVideos(@Nullable ArrayList<PregnancyFeed.VideoEntry> videos) {
                setVideoEntries(videos);
            }
        };

        contentFeedHelper = new PregnancyServerContentFeedV2Loader.Helper(context, loaderManager, 4) {
            @Override
            public void onContentFeed(@NonNull LoaderResponse<List<PregnancyFeed.Entry>> response) {
                bindDailyReads(response.getData());
            }
        };

        Child targetChild = getFeedingHost().getChild();
        if (targetChild != null) {
            // reload is false, so existing loaders and their results are reused instead of fetched
            // again.
            loadChildContent(targetChild, false);
        }

        lifecycleObserver.notifyStart();
        adLifecycle.runRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleObserver.notifyStop();
        adLifecycle.runPrivacy();
    }

    /**
     * Binds the views and gives each timer button its own background and progress drawable,
     * because each side shows its own progress. It then draws the restored session at once and
     * builds the ad controller.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();

        actionHandler = new ActionHandler<>(this);
        videoCarouselViewHolder = new VideoCarouselViewHolder2(view.findViewById(R.id.video_carousel_container),
                R.string.videos_title_breast_feeding,
                carouselCallback);
        recommendedReadingsHolder = new FeedingRecommendedReadingsViewHolder(
                view.findViewById(R.id.recommended_readings),
                recommendedReadingsCallback,
                carouselCallback);
        otherTopicsHolder = new FeedingOtherTopicsViewHolder(view.findViewById(R.id.other_topics),
                otherTopicCallback, carouselCallback);
        actionHandler = new ActionHandler<>(this);
        relatedContentParent = view.findViewById(R.id.related_content_parent);
        startDateView = view.findViewById(R.id.feeding_activity_start_date);
        startTimeView = view.findViewById(R.id.feeding_activity_start_time);
        totalTimeView = view.findViewById(R.id.feeding_activity_total_time);
        leftCounterView = view.findViewById(R.id.feeding_tracker_left_counter);
        rightCounterView = view.findViewById(R.id.feeding_tracker_right_counter);
        leftButton = view.findViewById(R.id.feeding_tracker_left);
        rightButton = view.findViewById(R.id.feeding_tracker_right);

        dateFormat = FeedingUtils.getActivityDateFormatter();
        timeFormat = FeedingUtils.getActivityTimeFormatter(context);

        FeedingIconBackgroundDrawable background = FeedingIconBackgroundDrawable.create(context);
        leftButton.setBackground(background);
        int progressWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.feeding_breastfeeding_timer_progress_width);
        int progressColor = UIUtils.getColor(context, R.color.feeding_breastfeeding_timer_progress);
        int progressBgColor = UIUtils.getColor(context, R.color.feeding_breastfeeding_timer_progress_bg);
        leftProgressDrawable =
                new TimerCircleProgressDrawable(UIUtils.getDrawable(context, R.drawable.feeding_timer_big_icon),
                        progressWidth, progressColor, progressBgColor);
        leftButton.setImageDrawable(leftProgressDrawable);
        rightButton.setBackground(FeedingIconBackgroundDrawable.create(context));
        rightProgressDrawable =
                new TimerCircleProgressDrawable(UIUtils.getDrawable(context, R.drawable.feeding_timer_big_icon),
                        progressWidth, progressColor, progressBgColor);
        rightButton.setImageDrawable(rightProgressDrawable);
        finishButton = view.findViewById(R.id.feeding_tracker_finish);

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        view.findViewById(R.id.feeding_history)
                .setOnClickListener(clickListener);

        enterManuallyButton = view.findViewById(R.id.feeding_tracker_enter_manually);
        enterManuallyButton.setOnClickListener(clickListener);

        noteView = view.findViewById(R.id.feeding_tracker_note);
        noteView.setOnTouchListener(noteTouchListener);
        // The movement method lets a long note scroll inside its view; noteTouchListener stops the
        // parent from taking those touches.
        noteView.setMovementMethod(ScrollingMovementMethod.getInstance());
        noteView.setOnClickListener(clickListener);

        deleteNoteButton = view.findViewById(R.id.feeding_tracker_delete_note);
        deleteNoteButton.setOnClickListener(clickListener);

        privacyPolicyView = view.findViewById(R.id.privacy_policy_card);
        AbstractEditFragment.setPolicy(privacyPolicyView,
                null,
                getResources().getString(R.string.feeding_baby_tracker_card_policy),
                getTrackingSection(),
                getTrackingScreen());

        // Draws the state restored in onCreate before any tick arrives.
        updateTrackerViews(timerActivity);

        SimpleFeedingTrackerViewController viewController =
                new SimpleFeedingTrackerViewController(context);
        // TrackerViewCallback receives the tracker's timer events, and the view's lifecycle owner
        // is passed rather than the fragment's.
        viewController.init(new TrackerViewCallback(), getViewLifecycleOwner());

        // The setting picks the banner controller, driven through adLifecycle, or the native
        // controller, which tracks hide-ad taps when its ad is closed.
        boolean bannerNativeDesignAdsEnabled = RemoteConfigReader.isSetting49Enabled(context);

        // The tracker's ad controllers (as the editors build them, BaseFeedingEditFragment).
        if (bannerNativeDesignAdsEnabled) {
            adsController = new FeedingBannerAdController(this,
                    6,
                    adLifecycle,
                    getAdsCorrelatorProvider());
        } else {
            adsController = new FeedingAdController(this, 1, getAdsCorrelatorProvider(),
                    BitmapShaders.getImageLoader(this)) {
                @Override
                public void onAdClosed() {
                    if (isTrackingAllowedFor(BreastFeedingFragment.this)) {
                        getTrackingManagerOf(BreastFeedingFragment.this)
                                .trackTapHideAd(BreastFeedingFragment.this.getTrackingSection(),
                                        BreastFeedingFragment.this.getTrackingScreen());
                    }
                }
            };
        }
        adsController.setUnitId(Ad.FEEDING_BREAST_AD_UNIT);
        adsController.setContainer(view.findViewById(R.id.native_ad_parent));
        adsController.onCancel();
        adsController.onSelected(getTrackingScreen(), getScreenViewId());
    }

    public void onVisibleToUser(boolean visibleToUser) {
        // The ad holder is rebound before the snackbar is shown or dismissed.
        if (adsController != null) {
            adsController.bind();
        }
        // The snackbar is shown only if it isn't already shown or queued, and it is dismissed when
        // the screen stops being visible.
        if (visibleToUser) {
            if (snackbar != null && !snackbar.isShownOrQueued()) {
                snackbar.show();
            }
        } else {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    }

    /**
     * Clears the session and its events and draws the idle state.
     */
    public final void resetActivity() {
        this.timerActivity = null;
        this.events = null;
        updateTrackerViews(null);
    }

    /**
     * Updates the tracker manager first and then the view, so both hold the same note.
     */
    public final void setNoteText(@Nullable String noteText) {
        getTrackerManager().setNote(noteText);
        showNote(noteText);
    }

    /**
     * The manual-entry button is not covered. updateTrackerViews sets both timer buttons enabled
     * again.
     */
    public final void setUiEnabled(boolean enabled) {
        leftButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);
        finishButton.setEnabled(enabled);
        noteView.setEnabled(enabled);
        deleteNoteButton.setEnabled(enabled);
    }

    @SuppressLint("RestrictedApi")
    public final void show(@NonNull CustomSnackbar snackbar) {
        // Always stored; shown now only if resumed, otherwise on the next resume. The dismiss
        // listener clears the field once this snackbar goes away.
        this.snackbar = snackbar;
        snackbar.addCallback(new SnackbarDismissListener(this, snackbar));
        if (isResumed()) {
            snackbar.show();
        }
    }

    @NonNull
    public final BreastFeedingTrackerManager getTrackerManager() {
        return trackerManager;
    }

    /**
     * The dialog appears only when time has elapsed and the tracker reports a finish request. A
     * true result tells the caller not to proceed. The action travels in the dialog's extras so it
     * survives recreation. True is also returned when the dialog is already showing, so repeated
     * taps don't get through.
     */
    public final boolean confirmDataLoss(@NonNull FeedingHost.Action<?> action) {
        if (hasChanges() && getTrackerManager().isFinishRequested()) {
            FragmentManager fm = getChildFragmentManager();
            if (fm.findFragmentByTag(TAG_DATA_LOSS) == null) {
                Bundle args = new Bundle(1);
                args.putParcelable(KEY_WARNING_ACTION, action);

                FeedingDataLossWarningDialogFragment dialog =
                        FeedingDataLossWarningDialogFragment.getInstance(
                                FeedingDataLossWarningDialogFragment.newBuilder(requireContext())
                                        .setActionRightExtras(args)
                                        .build());
                dialog.show(fm, TAG_DATA_LOSS);
            }
            return true;
        }
        return false;
    }

    /**
     * Only an unbound tracker is bound, so a session keeps the child it started with.
     */
    public final void ensureTargetChild() {
        BreastFeedingTrackerManager trackerManager = getTrackerManager();
        if (!trackerManager.hasTargetChild()) {
            trackerManager.setTargetChild(getUserLocalId(), getChildLocalId());
        }
    }

    /**
     * The helper is built once, with a starting view. That view is the video carousel when the
     * carousel is enabled and the article is not loaded yet or has a playlist; otherwise it is the
     * related-content section.
     */
    public final void scrollToTopIfNeeded() {
        if (ScrollToTopHelper.isShouldScroll(requireContext())) {
            if (scrollToTopHelper == null) {
                View rootView = getView();
                NestedScrollView scrollableContainer = rootView.findViewById(R.id.feeding_tracker_container);
                ConstraintLayout clContent = rootView.findViewById(R.id.cl_container);
                View startingContentView;
                if (videoCarouselEnabled) {
                    if (articleContent == null || !TextUtils.isEmpty(articleContent.getArticle()
                            .getPlaylistId())) {
                        //looking for video carousel as starting content for smooth scroll when result first time.
                        startingContentView = rootView.findViewById(R.id.video_carousel_container);
                    } else {
                        //looking for recommended readings as the first content for smooth scroll when no playlist is defined
                        startingContentView = rootView.findViewById(R.id.related_content_parent);
                    }
                } else {
                    //looking for recommended readings as the first content for smooth scroll when no carousels are enabled
                    startingContentView = rootView.findViewById(R.id.related_content_parent);
                }
                scrollToTopHelper = new ScrollToTopHelper(scrollableContainer, clContent, startingContentView);
            }
            scrollToTopHelper.start();
        }
    }

    /**
     * Registered with the host in onResume; a true result stops the host's navigation until the
     * data-loss dialog is answered.
     */
    private boolean onLeaveFragment(FeedingHost.Action action) {
        return onAttemptLeaveFragment(action);
    }

    public boolean onAttemptLeaveFragment(@NonNull FeedingHost.Action<?> action) {
        return confirmDataLoss(action);
    }

    @Override
    public void onChildChanged(@Nullable Child targetChild) {
        if (targetChild != null) {
            loadChildContent(targetChild, true);
        }
    }

    @Nullable
    @Override
    public String getSnowplowTrackingScreenId() {
        return "306662609fad4804b3f865a57b7a9d31";
    }

    @Override
    public void onTrackPage() {
        // Reports the page view with this fragment's screen and section.
        String trackingSection = getTrackingSection();
        String trackingScreen = getTrackingScreen();
        getTrackingManager().trackScreen(
                requireActivity(),
                trackingScreen,
                trackingSection);
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Feeding Tracker | Breastfeeding";
    }

    /**
     * The static accessors below reach fields and methods on behalf of the nested classes and
     * callbacks; each setter returns the value it assigned.
     */
    public static boolean isTrackingAllowedFor(BreastFeedingFragment fragment) {
        return fragment.isTrackingAllowed();
    }

    public static String getActivityKey() {
        return KEY_ACTIVITY;
    }

    public static String getEventsKey() {
        return KEY_API_EVENTS;
    }

    public static void resetActivityFor(BreastFeedingFragment fragment) {
        fragment.resetActivity();
    }

    public static void openHistoryFor(BreastFeedingFragment fragment,
                                      long userId,
                                      long childId,
                                      long time) {
        fragment.openHistoryAt(userId, childId, time);
    }

    public static BreastfeedingTimerActivity getTimerActivity(BreastFeedingFragment fragment) {
        return fragment.timerActivity;
    }

    public static BreastfeedingTimerActivity setTimerActivity(BreastFeedingFragment fragment,
                                                              BreastfeedingTimerActivity in) {
        return fragment.timerActivity = in;
    }

    public static Event[] getEvents(BreastFeedingFragment fragment) {
        return fragment.events;
    }

    public static Event[] setEvents(BreastFeedingFragment fragment, Event[] in) {
        fragment.events = in;
        return in;
    }

    public static void setUiEnabledFor(BreastFeedingFragment fragment, boolean enabled) {
        fragment.setUiEnabled(enabled);
    }

    public static void showSnackbarFor(BreastFeedingFragment fragment, CustomSnackbar sb) {
        fragment.show(sb);
    }

    public static String getScreenIdKey() {
        return KEY_SCREEN_ID;
    }

    public static boolean loadPlaylistOf(BreastFeedingFragment fragment, NativeArticleContentWrapper content) {
        return fragment.loadPlaylistFor(content);
    }

    public static TrackingManager2 getTrackingManagerOf(BreastFeedingFragment fragment) {
        return fragment.getTrackingManager();
    }

    public static void loadChildFeedFor(BreastFeedingFragment fragment, Child child) {
        fragment.loadChildFeed(child);
    }

    public static String getWidgetIdKey() {
        return KEY_WIDGET_ID;
    }

    public static View getRelatedContentView(BreastFeedingFragment fragment) {
        return fragment.relatedContentParent;
    }

    public static FeedingOtherTopicsViewHolder getOtherTopicsHolder(BreastFeedingFragment fragment) {
        return fragment.otherTopicsHolder;
    }

    public static BreastFeedingTrackerManager getTrackerManagerOf(BreastFeedingFragment fragment) {
        return fragment.getTrackerManager();
    }

    public static void updateTimersFor(BreastFeedingFragment fragment, BreastfeedingTimerActivity in) {
        fragment.updateTrackerViews(in);
    }

    public static boolean isDataLossAccepted(BreastFeedingFragment fragment) {
        return fragment.dataLossAccepted;
    }

    public static boolean setDataLossAccepted(BreastFeedingFragment fragment, boolean in) {
        return fragment.dataLossAccepted = in;
    }

    public static void saveActivityFor(BreastFeedingFragment fragment,
                                       BreastfeedingTimerActivity activity,
                                       @Nullable Event[] apiEvents) {
        fragment.startSaveActivity(activity, apiEvents);
    }

    public static boolean isTrackingOn(BreastFeedingFragment fragment) {
        return fragment.isTrackingAllowed();
    }

    public static TrackingManager2 getTrackingManagerFrom(BreastFeedingFragment fragment) {
        return fragment.getTrackingManager();
    }

    public static FeedingRecommendedReadingsViewHolder getRecommendedReadingsHolder(BreastFeedingFragment fragment) {
        return fragment.recommendedReadingsHolder;
    }

    public static CustomSnackbar getSnackbarOf(BreastFeedingFragment fragment) {
        return fragment.snackbar;
    }

    public static CustomSnackbar setSnackbarOf(BreastFeedingFragment fragment, CustomSnackbar in) {
        return fragment.snackbar = in;
    }

    public static void openHistoryOf(BreastFeedingFragment fragment) {
        fragment.openHistory();
    }

    public static void openLinkOf(BreastFeedingFragment fragment, String in) {
        fragment.openLink(in);
    }

    public static void openRelatedOf(BreastFeedingFragment fragment, RelatedContentItem in) {
        fragment.openRelatedContent(in);
    }

    public static void updateVideoStatusFor(BreastFeedingFragment fragment, VideoStatus status) {
        fragment.applyVideoStatus(status);
    }

    public static void setVideoEntriesFor(BreastFeedingFragment fragment, ArrayList<PregnancyFeed.VideoEntry> items) {
        fragment.setVideoEntries(items);
    }

    public static void bindDailyReadsFor(BreastFeedingFragment fragment, List<PregnancyFeed.Entry> in) {
        fragment.bindDailyReads(in);
    }

    /**
     * Ties tracker events to the child this screen shows; events for other children never change
     * timerActivity.
     */
    public class TrackerViewCallback implements SimpleFeedingTrackerCallback.ViewProvider {

        @Override
        public void onActivity(@NonNull BreastfeedingTimerActivity activity) {
            // The running timer belongs to another child.
            if (activity.getChildLocalId() != getChildLocalId()) {
                setUiEnabledFor(BreastFeedingFragment.this, false);
                CustomSnackbar snackbar =
                        SnackbarUtil.make(
                                requireView(),
                                R.string.error_breastfeeding_duplicate_timer,
                                BaseTransientBottomBar.LENGTH_LONG,
                                R.color.neutral2_5);
                showSnackbarFor(BreastFeedingFragment.this, snackbar);
            }
        }

        @Override
        public void onTimersChanged(@NonNull BreastfeedingTimerActivity activity) {
            // Updates from another child's timer are ignored.
            if (activity.getChildLocalId() == getChildLocalId()) {
                setTimerActivity(BreastFeedingFragment.this, activity);
                updateTimersFor(BreastFeedingFragment.this, activity);
            }
        }

        @Override
        public void onActivityCompleted(@NonNull BreastfeedingTimerActivity activity,
                                        @Nullable Event[] events) {
            if (activity.getChildLocalId() == getChildLocalId()) {
                // After a confirmed data loss, the completion is consumed without saving and the
                // flag is cleared for the next session. Otherwise the activity and events are
                // kept, for retry and saved state, and then saved.
                if (isDataLossAccepted(BreastFeedingFragment.this)) {
                    setDataLossAccepted(BreastFeedingFragment.this, false);
                    resetActivityFor(BreastFeedingFragment.this);
                } else {
                    setTimerActivity(BreastFeedingFragment.this, activity);
                    setEvents(BreastFeedingFragment.this, events);
                    saveActivityFor(BreastFeedingFragment.this, activity, events);
                    if (isTrackingOn(BreastFeedingFragment.this)) {
                        getTrackingManagerFrom(BreastFeedingFragment.this)
                                .trackSaveBreastfeedingTimer(getTrackingSection(), getTrackingScreen());
                    }
                }
            }
        }

        @Override
        public void onError(@NonNull com.zennezo.feeding.Error error) {
            int code = error.getErrorCode();
            // Error code -2 recycles the tracker manager; every other code only shows a
            // server-failure toast.
            if (code == -2) {
                BreastFeedingTrackerManager trackerManager =
                        BreastFeedingFragment.getTrackerManagerOf(BreastFeedingFragment.this);
                trackerManager.recycle();
            } else {
                UIUtils.shortToast(requireContext(), R.string.msg_server_failed);
            }
        }
    }

    /**
     * Holds the fragment and snackbar weakly, so a pending dismiss callback doesn't keep either
     * alive.
     */
    public static class SnackbarDismissListener extends BaseTransientBottomBar.BaseCallback<CustomSnackbar> {

        public final WeakReference<BreastFeedingFragment> fragmentRef;
        public final WeakReference<CustomSnackbar> snackbarRef;

        public SnackbarDismissListener(@NonNull BreastFeedingFragment fragment, @NonNull CustomSnackbar snackbar) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.snackbarRef = new WeakReference<>(snackbar);
        }

        @Override
        public void onDismissed(CustomSnackbar transientBottomBar, int event) {
            BreastFeedingFragment fragment = fragmentRef.get();
            CustomSnackbar snackbar = snackbarRef.get();
            // The field is cleared only if it still points to this snackbar, so a newer snackbar
            // shown in the meantime stays.
            if (fragment != null &&
                    snackbar != null &&
                    ObjectsCompat.equals(snackbar, getSnackbarOf(fragment))) {
                setSnackbarOf(fragment, null);
            }
        }
    }

    /**
     * Captures the activity and events at the time of the failure; a tap runs the save again with
     * them.
     */
    public static class RetryClickListener extends WeakSnackbarActionClickListener<BreastFeedingFragment> {

        @NonNull
        public final BreastfeedingTimerActivity activity;
        @Nullable
        public final Event[] events;

        public RetryClickListener(@NonNull BreastFeedingFragment fragment,
                                  @NonNull BreastfeedingTimerActivity activity,
                                  @Nullable Event[] events) {
            super(fragment);
            this.activity = activity;
            this.events = events;
        }

        @Override
        public void onClick(View v, @NonNull BreastFeedingFragment fragment) {
            saveActivityFor(fragment, activity, events);
        }
    }

    /**
     * Has no state, so nothing is written to the parcel and CREATOR builds a fresh instance.
     */
    public static class HistoryAction extends PendingAction {

        public static final Parcelable.Creator<HistoryAction> CREATOR =
                new Parcelable.Creator<HistoryAction>() {
                    public HistoryAction createFromParcel(Parcel in) {
                        return new HistoryAction();
                    }

                    public HistoryAction[] newArray(int size) {
                        return new HistoryAction[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void execute(@NonNull BreastFeedingFragment fragment) {
            openHistoryOf(fragment);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Do nothing.
        }
    }

    /**
     * The link is the only parcelled value, written and read back as a single string.
     */
    public static class LinkAction extends PendingAction {

        public static final Parcelable.Creator<LinkAction> CREATOR =
                new Parcelable.Creator<LinkAction>() {
                    public LinkAction createFromParcel(Parcel in) {
                        return new LinkAction(in.readString());
                    }

                    public LinkAction[] newArray(int size) {
                        return new LinkAction[size];
                    }
                };

        public final String link;

        public LinkAction(@NonNull String link) {
            this.link = link;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void execute(@NonNull BreastFeedingFragment fragment) {
            openLinkOf(fragment, link);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(link);
        }
    }

    public static class RelatedItemAction extends PendingAction {

        public static final Parcelable.Creator<RelatedItemAction> CREATOR =
                new Parcelable.Creator<RelatedItemAction>() {
                    public RelatedItemAction createFromParcel(Parcel in) {
                        // The item is read with RelatedContentItem's class loader, matching the
                        // writeParcelable call below.
                        return new RelatedItemAction((RelatedContentItem) in.readParcelable(
                                RelatedContentItem.class.getClassLoader()));
                    }

                    public RelatedItemAction[] newArray(int size) {
                        return new RelatedItemAction[size];
                    }
                };

        @NonNull
        public final RelatedContentItem item;

        public RelatedItemAction(@NonNull RelatedContentItem item) {
            this.item = item;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void execute(@NonNull BreastFeedingFragment fragment) {
            openRelatedOf(fragment, item);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(item, flags);
        }
    }

    public static LifecycleListenerObserver getLifecycleObserverOf(BreastFeedingFragment f) {
        return f.lifecycleObserver;
    }

    public static NativeArticleContentWrapper getArticleOf(BreastFeedingFragment f) {
        return f.articleContent;
    }

    public static NativeArticleContentWrapper setArticleOf(BreastFeedingFragment f,
                                                           NativeArticleContentWrapper in) {
        return f.articleContent = in;
    }

    public static boolean hasTrackingConsent(BreastFeedingFragment f) {
        return f.isTrackingAllowed();
    }

    /**
     * onRightButtonClick checks for this base type and runs execute on the fragment instead of
     * handing the action back to the host.
     */
    public abstract static class PendingAction implements FeedingHost.Action<BreastFeedingFragment> {
    }
}
