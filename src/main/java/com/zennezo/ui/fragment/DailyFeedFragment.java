/*
 * Hosts a pregnancy tracker in a sliding drawer above a feed list, and adds both as child
 * fragments only when they are not already present under their tags. Feed entry clicks open a web
 * page, the tips screen, the video screen or a sponsored ad; tips and video receive every date's
 * first entry, newest first, with the index of the selected one. A global layout listener
 * recomputes the drawer's offsets whenever the tracker's height changes, reapplies the open or
 * closed state and restarts the swipe tutorial. The drawer state survives recreation, and onResume
 * schedules a delayed refresh when the refresh policy reports it is due.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zennezo.AppConfig;
import com.zennezo.analytics.AnalyticsHub;
import com.zennezo.content.model.ArticleProxy;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.DailyTipsActivity;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.ui.WebViewActivity;
import com.zennezo.ui.tutorial.SwipeTutorial;
import com.zennezo.ui.tutorial.Tutorial;
import com.zennezo.ui.tutorial.TutorialManager;
import com.zennezo.ui.tutorial.TutorialStateListener;
import com.zennezo.ui.view.OnDrawerOpenListener;
import com.zennezo.ui.view.RotateImageView;
import com.zennezo.ui.view.SlidingDrawer;
import com.zennezo.utils.FragmentLookup;
import com.zennezo.utils.ImageLoader;
import com.zennezo.utils.PartnerTracker;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.NavigableSet;

import me.polar.mediavoice.NativeAd;
import me.polar.mediavoice.NativeAdEvent;

/**
 * Composite fragment in charge of hosting the pregnancy tracker and the daily feed.
 */
public class DailyFeedFragment extends Fragment
        implements OnFeedEntryClickListener {

    /**
     * The child fragment tags come from the class name, so findFragmentByTag can locate restored
     * children after the activity is recreated.
     */
    private static final String TAG = DailyFeedFragment.class.getSimpleName();
    private static final String trackerTag = TAG + ".TRACKER";
    private static final String feedListTag = TAG + ".FEED_LIST";
    AnalyticsHub tracker;
    View trackerContainer;
    SlidingDrawer drawer;
    /**
     * True only while the layout listener reopens or recloses the drawer, so onDrawerOpened can
     * tell that open from a user's open and keep the tutorial running.
     */
    boolean inLayout;
    TutorialStateListener tutorialListener;
    TutorialManager tutorialManager;
    Tutorial tutorial;
    /**
     * The last measured gap between drawer and tracker heights; onDestroyView resets it to 0 so a
     * new view's first layout is compared from scratch.
     */
    int lastDrawerOffset = 0;
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            // Global layout callbacks can arrive after the fragment is detached or its view is
            // torn down, so geometry is read only when both still exist.
            if (getActivity() != null && trackerContainer != null &&
                    trackerContainer.getViewTreeObserver().isAlive()) {
                int viewHeight = drawer.getHeight();
                int contentHeight = trackerContainer.getHeight();
                // For example, a drawer 1200 px high and a tracker 900 px high give an offset of
                // 300; with a 60 px tab the content offset becomes -60 and handleEndOffset becomes
                // 60 - 300 = -240.
                int offset = viewHeight - contentHeight;
                // Global layout fires on every layout pass, so offsets are reapplied only when the
                // height gap actually changes.
                if (lastDrawerOffset != offset) {
                    lastDrawerOffset = offset;
                    View tab = drawer.findViewById(R.id.bottom_tab);
                    int tabHeight = tab != null ? tab.getHeight() : 0;
                    drawer.setContentOffset(-tabHeight);
                    drawer.handleStartOffset = 0;
                    drawer.handleEndOffset = tabHeight + -lastDrawerOffset;
                    inLayout = true;
                    // Re-running open or close with the current state repositions the drawer under
                    // the new offsets without changing whether it is open.
                    if (drawer.opened) {
                        drawer.open();
                    } else {
                        drawer.close();
                    }
                    inLayout = false;
                    if (tutorialManager != null) {
                        // after the height layout of the Drawer has been changed we should redo tutorial
                        tutorialManager.addListener(tutorialListener);
                        startTutorial();
                    }
                }
            }
        }
    };
    private PartnerTracker feedRefreshPolicy;
    private RefreshHandler refreshHandler;

    public static class FeedWebActivity
            extends WebViewActivity {

        @Override
        public final String getContentType() {
            return "content";
        }

        @Override
        public final String getAnalyticsCategory() {
            return "Content";
        }

        @Override
        public final String getScreenName() {
            return "Web content";
        }
    }

    /**
     * Walks the dates newest first and takes the first entry of each, so every such entry must be
     * a VideoEntry or the cast fails. Position is the index of the selected entry, or -1 if it is
     * not found. With dates d1 < d2 < d3 and the selection on d2, the order is d3, d2, d1 and the
     * position is 1.
     */
    private static void putVideoExtras(Bundle args, PregnancyFeed.Entry selected,
            PregnancyFeed feed) {
        NavigableSet<Long> dateKeys = feed.entriesByDate.navigableKeySet().descendingSet();
        ArrayList<PregnancyFeed.VideoEntry> items = new ArrayList<PregnancyFeed.VideoEntry>(dateKeys.size());
        int i = 0;
        int position = -1;
        for (Long date: dateKeys) {
            PregnancyFeed.Entry item = (PregnancyFeed.Entry) feed.getEntriesForDate(date).get(0);
            if (item.equals(selected)) {
                position = i;
            }
            items.add((PregnancyFeed.VideoEntry) item);
            i++;
        }

        TrackingArgs.put(args, "Feed", AppConfig.FEED_VIDEO_PARAM);
        VideoActivity.putItems(args, position, items);
    }

    /**
     * Same newest-first walk as putVideoExtras, but each entry is wrapped in an ArticleProxy. Each
     * entry's day goes into a parallel list, so items and days share indices.
     */
    private static void putArticleExtras(Bundle args, PregnancyFeed.Entry selected, PregnancyFeed feed) {
        NavigableSet<Long> dateKeys = feed.entriesByDate.navigableKeySet().descendingSet();
        ArrayList<ArticleProxy> items = new ArrayList<ArticleProxy>(dateKeys.size());
        ArrayList<Integer> days = new ArrayList<Integer>(dateKeys.size());
        int i = 0;
        int position = -1;
        for (Long date: dateKeys) {
            PregnancyFeed.Entry item = (PregnancyFeed.Entry) feed.getEntriesForDate(date).get(0);
            days.add(item.day);
            if (item.equals(selected)) {
                position = i;
            }
            items.add(new ArticleProxy(item));
            i++;
        }
        args.putParcelableArrayList("EXTRAS_ITEMS", items);
        args.putInt("EXTRAS_POSITION", position);
        args.putIntegerArrayList("EXTRAS_DAYS", days);
    }

    private void trackFeedView() {
        tracker.getTracker().trackScreen("Feed", "Content");
    }

    /**
     * Shows the swipe tutorial on the drawer unless it is already completed; otherwise the field
     * is null, which onDrawerOpened relies on to skip finishing it.
     */
    final void startTutorial() {
        tutorial = tutorialManager.isCompleted("t_daily_sliding_drawer_swipe") ?
                null : new SwipeTutorial(tutorialManager.context, drawer);
        new StringBuilder("startTutorial: ").append(tutorial);
        if (tutorial != null) {
            tutorial.show();
        }
    }

    /**
     * Request code 777 is shared by all for-result launches here; onActivityResult ignores the
     * code and re-tracks the feed screen on any return.
     */
    @Override
    public final void onWebEntryClick(PregnancyFeed.Entry item) {
        Intent i = new Intent(getActivity(), FeedWebActivity.class);
        Bundle args = new Bundle(3);
        FeedWebActivity.putPage(args, item.getUrl(), item.getTitle());
        FeedWebActivity.applyDefaultOptions(args);
        i.putExtras(args);
        startActivityForResult(i, 777);
    }

    @Override
    public final void onTipClick(PregnancyFeed.Entry selected, PregnancyFeed feed) {
        Intent i = new Intent(getActivity(), DailyTipsActivity.class);
        Bundle extras = new Bundle(3);
        putArticleExtras(extras, selected, feed);
        i.putExtras(extras);
        startActivityForResult(i, 777);
    }

    /**
     * The item must be a PolarEntry or the cast fails.
     */
    @Override
    public final void onPolarAdClick(PregnancyFeed.Entry item) {
        PregnancyFeed.PolarEntry entry = (PregnancyFeed.PolarEntry) item;
        final NativeAd ad = entry.nativeAd;
        String tag = TAG;
        new StringBuilder("Polar ad :: click event :: title=").append(ad.a()).
                append(" sponsor name=").append(ad.c());
        new me.polar.mediavoice.q(getActivity().getApplicationContext(), NativeAdEvent.Kind.CLICK, ad, "Content").a().b()
                .a();
        // When the ad asks to open externally, a VIEW intent is tried first; if no activity
        // handles it, execution falls through to the in-app web screen.
        if (entry.openExternally) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getUrl())));
                return;
            } catch (ActivityNotFoundException e) {
            }
        }
        // The ad page is started without a result, so returning from it does not re-track the feed
        // screen.
        String url = entry.getUrl();
        String title = entry.nativeAd.a();
        Bundle b = new Bundle();
        FeedWebActivity.putPage(b, url, title);
        FeedWebActivity.applyDefaultOptions(b);
        Intent i = new Intent(getActivity(), FeedWebActivity.class);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public final void onVideoClick(PregnancyFeed.Entry selected, PregnancyFeed feed) {
        Intent i = new Intent(getActivity(), VideoActivity.class);
        Bundle extras = new Bundle(3);
        putVideoExtras(extras, selected, feed);
        i.putExtras(extras);
        startActivityForResult(i, 777);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The analytics hub is resolved once on attach and used for every screen tracking call in
        // this fragment.
        tracker = (AnalyticsHub) FragmentLookup.findCallback(this, AnalyticsHub.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_feed, container, false);
        drawer = (SlidingDrawer) view.findViewById(R.id.slider);
        trackerContainer = view.findViewById(R.id.pregnancy_tracker_container);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tracks the feed screen only on first creation, not when restoring after a configuration
        // change.
        if (savedInstanceState == null) {
            trackFeedView();
        }

        drawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            @Override
            public final void onDrawerOpened() {
                tracker.getTracker().trackScreen("Tracker", "Content");
                // Finishes the tutorial only when the user opens the drawer, not during the layout
                // listener's programmatic reopen.
                if (tutorial != null && !inLayout) {
                    tutorial.finish();
                }
            }
        });

        android.support.v4.app.FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragment manager restores existing children, so adding again
        // would create duplicates.
        if (fm.findFragmentByTag(trackerTag) == null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            // The host activity must be a BaseActivity; the tracker is created with the profile's
            // due date.
            Fragment f = PregnancyTrackerFragment.newInstance(baseActivity.profileManager.getProfile().getDueDate());
            android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.a(R.id.pregnancy_tracker_container, f, trackerTag);
            transaction.b();
        }

        if (fm.findFragmentByTag(feedListTag) == null) {
            Fragment f = new FeedListFragment();
            android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.a(R.id.feed_list_container, f, feedListTag);
            transaction.b();
        }

        android.support.v4.app.FragmentActivity activity = getActivity();
        tutorialManager = TutorialManager.getInstance(activity);
        tutorialListener =
                new TutorialStateListener("t_daily_sliding_drawer_swipe") {
                    @Override
                    public final void onTutorialsEnabledChanged(boolean isTutorialsEnabled) {
                        if (isTutorialsEnabled) {
                            tutorial = null;
                        }
                    }

                    @Override
                    public final void onEnabledChanged(boolean isEnabled) {
                        // Once this tutorial is enabled, it is shown again through startTutorial.
                        if (isEnabled) {
                            startTutorial();
                        }
                    }
                };
        // Registered only after tutorialManager and tutorialListener are set, because the listener
        // uses both once the height gap changes.
        trackerContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        feedRefreshPolicy = new PartnerTracker(activity);
        refreshHandler = new RefreshHandler(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the saved drawer state; the layout listener later reapplies whatever
        // drawer.opened holds when the offsets change.
        if (savedInstanceState != null && savedInstanceState.containsKey("DRAWER_IS_OPENED")) {
            if (savedInstanceState.getBoolean("DRAWER_IS_OPENED")) {
                drawer.open();
            } else {
                drawer.close();
            }
        }
        RotateImageView arrowView = (RotateImageView) getView().findViewById(R.id.tab_arrow);
        // The arrow points at 0 degrees when open and 180 when closed; the listener then rotates
        // it as the drawer animates.
        arrowView.setDegree(drawer.opened ? 0.0f : 180.0f);
        ArrowRotationListener rotationListener = new ArrowRotationListener(arrowView);
        drawer.setOnAnimationPositionChangeListener(rotationListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        trackFeedView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing pending message 0 first keeps repeated resumes from queuing several refreshes;
        // a due refresh fires after 1.7 seconds.
        refreshHandler.removeMessages(0);
        if (feedRefreshPolicy.isDue()) {
            refreshHandler.sendEmptyMessageDelayed(0, 1700L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The drawer is null if no view was ever created, so no state is written then.
        if (drawer != null) {
            outState.putBoolean("DRAWER_IS_OPENED", drawer.opened);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the layout listener and resetting the offset lets the next view start fresh.
        // Dropping the pending refresh stops it from firing after the view is gone.
        ImageLoader.removeOnGlobalLayoutListener(trackerContainer, globalLayoutListener);
        lastDrawerOffset = 0;
        tutorialManager.removeListener(tutorialListener);
        if (tutorial != null) {
            tutorial.dismiss();
        }
        refreshHandler.removeMessages(0);
    }
}
