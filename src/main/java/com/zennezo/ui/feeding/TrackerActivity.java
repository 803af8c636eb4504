/*
 * Hosts the feeding, pumping, diaper, activity, sleep, history and journal screens chosen by a bit
 * set in the launch intent. onCreate resolves the user and child ids from the intent, the
 * signed-in state, the session or saved state, and turns each set bit group into an ordered
 * LoaderKey entry that names a fragment class and its arguments. With more than one entry it shows
 * them as tabs in a ViewPager2; with one it adds that fragment directly. A shared one-second
 * ticker runs only while tick listeners are registered. Up and back presses go first to a gesture
 * handler, and a timer tooltip is limited by a preference counter.
 */
package com.zennezo.ui.feeding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zennezo.R;
import com.zennezo.ui.BaseAccountActivity;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.TrackerItemHolder;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.ObserverRegistry;

import app.account.AccountProfile;
import app.account.AuthFlow;
import app.adapter2.TabsPagerAdapter;
import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.TimerBinder;
import app.ads2.Child;
import app.helpers.AppHelpers;
import app.view.insets.EdgeToEdgeKt;
import app.log.CrashLog;
import app.consent.ConsentDataHelper;
import app.preferences.PreferencesAccess;
import app.feed.model.AccountSettings;
import app.dialog2.ActionTask;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

@SuppressWarnings({"unused", "deprecation"})
public class TrackerActivity extends BaseAccountActivity implements
        CustomTabsProvider, FeedingScreenListener, FeedingListener, ActionBarHelper {
    // Tag of the single fragment; onCreate looks it up so that a recreated activity does not add a
    // second copy.
    public static final String TAG_FRAGMENT = TrackerActivity.class.getName() + ".FRAGMENT";

    public static final String EXTRA_ENTRY_TYPE = TrackerActivity.class.getName() + ".ENTRY_TYPE";
    public static final String EXTRA_SELECTION = TrackerActivity.class.getName() + ".SELECTION";
    public static final String EXTRA_USER_LOCAL_ID = TrackerActivity.class.getName() + ".USER_LOCAL_ID";
    public static final String EXTRA_CHILD_LOCAL_ID = TrackerActivity.class.getName() + ".CHILD_LOCAL_ID";
    public static final String EXTRA_ITEM = TrackerActivity.class.getName() + ".ITEM";
    public static final String EXTRA_FRAGMENT_ARGS =
            TrackerActivity.class.getName() + ".FRAGMENT_ARGS";
    public static final String EXTRA_HISTORY_DATE_MS =
            TrackerActivity.class.getName() + ".HISTORY_DATE_MS";
    public static final String EXTRA_START_DATE_MS =
            TrackerActivity.class.getName() + ".START_DATE_MS";
    public static final String EXTRA_TIME = TrackerActivity.class.getName() + ".TIME";
    /** The start time preset for a new entry of an edit screen (Long.MIN_VALUE: none). */
    public static final String EXTRA_PENDING_TIME = TrackerActivity.class.getName() + ".PENDING_TIME";
    public static final String KEY_TARGET_CHILD =
            TrackerActivity.class.getName() + ".TARGET_CHILD";

    public static final String KEY_LAST_TAB_IDX = TrackerActivity.class.getName() + ".LAST_TAB_IDX";
    public static final String KEY_TIMER_TOOLTIP_ENABLED_SESSION_GUID = TrackerActivity.class.getName() + ".TIMER_TOOLTIP_ENABLED_SESSION_GUID";
    public static final String KEY_TIMER_TOOLTIP_SUPPORTED = TrackerActivity.class.getName() + ".TIMER_TOOLTIP_SUPPORTED";

    public static final String EXTRA_SUPPRESS_OPEN_HISTORY =
            TrackerActivity.class.getName() + ".SUPPRESS_OPEN_HISTORY";
    // This key has no dot before HISTORY_INTENT, unlike the other keys, so callers must use the
    // constant rather than rebuilding the string.
    public static final String EXTRA_HISTORY_INTENT =
            TrackerActivity.class.getName() + "HISTORY_INTENT";

    // Entry types that need a selected child
    public static final int[] CHILD_ENTRY_FLAGS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};

    public SharedPreferences prefs;
    public View contentView;
    public View touchOverlay;
    /** The done button whose tap a screen's warning held back (PerformClickAction clicks it). */
    public View actionView;
    public TrackerItemHolder trackerHolder;
    public CustomTabsLifecycleObserver sessionHelper;

    // One entry per screen, in the order onCreate adds them; in tab mode an index in this list is
    // also the tab and page position.
    public List<LoaderKey> entries;
    // Bit set read from EXTRA_ENTRY_TYPE; when the extra is absent it is 7, which sets bits 1, 2
    // and 4.
    public int entryFlags;

    public String tooltipSessionGuid;

    // -1 means not yet resolved; onAccountValidated relaunches the activity in that case.
    public long userLocalId = -1;
    public long childLocalId = -1;

    public Child target;

    public boolean suppressHistory;

    // Its size decides whether the ticker runs: registerListener starts it and unregisterListener
    // stops it when the last listener leaves.
    public final ObserverRegistry tickListeners = new ObserverRegistry(TickListener.class);
    public final ObserverRegistry fragmentTargets = new ObserverRegistry(FragmentTarget.class);
    public final ObserverRegistry updateObservers = new ObserverRegistry(FragmentTarget.class);

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public TabsPagerAdapter pagerAdapter;
    public PeriodicTicker timer;
    public TrackerGestureHandler gestureHandler;

    public boolean resumed;
    public boolean showTooltip;

    // onResume clears this only when the tracker holder has a live session to show the tooltip
    // for; otherwise it stays set for the next resume.
    public boolean tooltipPending;
    public boolean multiPane;

    // While true, handleBackPressed skips the gesture handler and reports the press as not
    // handled.
    public boolean backBlocked;

    public final HashSet<Integer> knownKeys = new HashSet<>();
    // Tab positions of the entry types 1 and 16384, found only in tab mode; -1 when that type has
    // no tab.
    public int breastTabIndex = -1;
    public int historyTabIndex = -1;

    public static final com.vungle.ads.internal.util.e_2 SHARED_CALLBACK = new com.vungle.ads.internal.util.e_2(8);

    public final TrackerTabSelectionListener tabSelectionListener =
            new TrackerTabSelectionListener(this);

    public final FragmentCallbackHolder loaderCallback =
            new FragmentCallbackHolder(this, 2);

    public TrackerActivity() {
        super();
    }

    // Linear search returning the first entry whose activityType matches, or -1; e.g. type 16384
    // in entries of types [1, 8, 16384] gives 2.
    public static int indexOfEntryType(int entryType, @NonNull List<LoaderKey> entries) {
        for (int idx = 0; idx < entries.size(); ++idx) {
            if (entries.get(idx).activityType == entryType) {
                return idx;
            }
        }
        return -1;
    }

    @Override
    public final void onAccountValidated(@NonNull AccountProfile profile,
                                         @NonNull AccountSettings settings) {
        // When the validated account is not this screen's user, the screen closes. If no user was
        // ever resolved (-1), the same intent is relaunched so onCreate can resolve the ids again.
        if (this.userLocalId != settings.userId) {
            finish();
            if (this.userLocalId == -1) { // Preserve arguments
                startActivity(getIntent());
            }
        }
    }

    // The observer count is read while holding the registry's monitor, and the ticker is cancelled
    // only when that count is zero and it is still scheduled.
    public final void unregisterListener(@NonNull TickListener listener) {
        ObserverRegistry ticks = this.tickListeners;
        ticks.unregister(listener);
        int size;
        synchronized (ticks) {
            size = ticks.observers.size();
        }
        if (size == 0) {
            PeriodicTicker timer = this.timer;
            if (timer != null && timer.scheduled) {
                timer.cancelTicker();
            }
        }
    }

    // The scheduled check means repeated registrations do not restart a running ticker; while
    // timer is still null nothing is started.
    public final void registerListener(@NonNull TickListener listener) {
        this.tickListeners.register(listener);
        PeriodicTicker timer = this.timer;
        if (timer != null && !timer.scheduled) {
            timer.start2(1000L, 1000L);
        }
    }

    // The title comes from the first entry's flags field, so entries must already be non-empty
    // when this runs.
    @Override
    public final void setupToolbar(@NonNull Toolbar toolbar) {
        List<LoaderKey> entries;

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        entries = this.entries;
        ab.setTitle(entries.get(0).flags);
    }

    @NonNull
    @Override
    public final CustomTabsLifecycleObserver getCustomTabsConnector() {
        return this.sessionHelper;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        SharedPreferences prefs = PreferencesAccess.getPreferences(this);
        this.prefs = prefs;

        // The default 7 selects breast feeding, bottle feeding and pump together.
        this.entryFlags = intent.getIntExtra(EXTRA_ENTRY_TYPE, 7);
        this.suppressHistory = intent.getBooleanExtra(EXTRA_SUPPRESS_OPEN_HISTORY, false);

        long userLocalId = -1;
        long childLocalId = -1;

        boolean areKnownFlags = false;
        int entryFlags = this.entryFlags;

        // Any single listed bit being set marks the screen as needing a child; e.g. 16384 alone
        // matches none, so no child is required and the loader is not started.
        for (int knownMask : CHILD_ENTRY_FLAGS) {
            if ((knownMask & entryFlags) == knownMask) {
                areKnownFlags = true;
                break;
            }
        }

        // A fresh launch reads the ids from the intent, while a recreation takes them from the
        // saved state along with the target child and tooltip session.
        if (savedInstanceState == null) {
            userLocalId = intent.getLongExtra(EXTRA_USER_LOCAL_ID, userLocalId);
            // Without an explicit user, the signed-in user from the auth state is used.
            if (userLocalId == -1) {
                AuthFlow auth = sessionManager;
                userLocalId = auth.getAuthState().userId;
            }
            childLocalId = intent.getLongExtra(EXTRA_CHILD_LOCAL_ID, childLocalId);
            // The session's child is consulted only for child-bound screens and only when it has a
            // child.
            if (childLocalId == -1 && areKnownFlags) {
                AccountProfile profile = getSession();
                if (profile.getChild() != null) {
                    childLocalId = profile.getChildLocalId();
                }
            }
        }
        else {
            userLocalId = savedInstanceState.getLong(EXTRA_USER_LOCAL_ID, userLocalId);
            childLocalId = savedInstanceState.getLong(EXTRA_CHILD_LOCAL_ID, childLocalId);
            this.target = AppHelpers.getParcelableCompat(savedInstanceState, KEY_TARGET_CHILD, Child.class);
            this.tooltipSessionGuid = savedInstanceState.getString(KEY_TIMER_TOOLTIP_ENABLED_SESSION_GUID);
        }
        // A child-bound screen with no child to show closes at once, before any layout is set.
        if (areKnownFlags && childLocalId == -1) {
            finish();
            return;
        }

        this.userLocalId = userLocalId;
        this.childLocalId = childLocalId;
        this.sessionHelper = new CustomTabsLifecycleObserver(this);

        int entryType = this.entryFlags;

        // Extra arguments for the tracker fragments
        Bundle trackerEntryArgs = intent.getBundleExtra(EXTRA_FRAGMENT_ARGS);

        // The order of the adds below fixes the tab order: 1, 8, 32, 2, 64, 4, 128, diaper,
        // activity, sleep, 16, 16384, symptoms, generic, weight. This is not the numeric order of
        // the bits.
        ArrayList<LoaderKey> loaderKeys = new ArrayList<>(3);
        if ((entryType & 1) == 1) {
            Bundle args = new Bundle(2);
            TrackerIntentBuilder.putTimeRange(args, this.userLocalId, this.childLocalId);
            loaderKeys.add(new LoaderKey(
                    1,
                    R.string.header_breast_feeding,
                    2132019311,
                    BreastFeedingPanelFragment.class,
                    args));
        }
        if ((entryType & 8) == 8) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, this.userLocalId, this.childLocalId);
            if (trackerEntryArgs != null) {
                // putAll runs after putTimeRange, so caller arguments with the same keys replace
                // the time-range values.
                args.putAll(trackerEntryArgs);
            }
            loaderKeys.add(new LoaderKey(
                    8,
                    R.string.header_breast_feeding,
                    2132019311,
                    BreastfeedingTrackerFragment.class,
                    args));
        }
        if ((entryType & 32) == 32) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, this.userLocalId, this.childLocalId);
            args.putAll(trackerEntryArgs);
            loaderKeys.add(new LoaderKey(
                    32,
                    R.string.header_breast_feeding,
                    2132019312,
                    BreastfeedingTrackerFragment.class,
                    args));
        }
        if ((entryType & 2) == 2) {
            Bundle args = new Bundle(4);
            TrackerIntentBuilder.putTimeRange(args, this.userLocalId, this.childLocalId);
            if (trackerEntryArgs != null) {
                args.putAll(trackerEntryArgs);
            }
            loaderKeys.add(new LoaderKey(
                    2,
                    R.string.header_bottle_feeding,
                    2132019311,
                    BottleFeedingFragment.class,
                    args));
        }
        if ((entryType & 64) == 64) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, this.userLocalId, this.childLocalId);
            args.putAll(trackerEntryArgs);
            loaderKeys.add(new LoaderKey(
                    64,
                    R.string.header_bottle_feeding,
                    2132019312,
                    BottleFeedingFragment.class,
                    args));
        }
        if ((entryType & 4) == 4) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, this.userLocalId, this.childLocalId);
            if (trackerEntryArgs != null) {
                args.putAll(trackerEntryArgs);
            }
            loaderKeys.add(new LoaderKey(
                    4,
                    R.string.header_pump_tracker,
                    2132019311,
                    PumpFragment.class,
                    args));
        }
        if ((entryType & 128) == 128) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, this.userLocalId, this.childLocalId);
            args.putAll(trackerEntryArgs);
            loaderKeys.add(new LoaderKey(
                    128,
                    R.string.header_pump_tracker,
                    2132019312,
                    PumpFragment.class,
                    args));
        }
        int diaperType = entryType & 256;
        // Bits 256 and 512 share one diaper entry; 256 wins when both are set. With only 512 set,
        // diaperType is first 0 and is then reassigned 512, which becomes the entry's type.
        if (diaperType == 256 || (diaperType = entryType & 512) == 512) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, userLocalId, childLocalId);
            if (trackerEntryArgs != null) {
                args.putAll(trackerEntryArgs);
            }
            loaderKeys.add(new LoaderKey(
                    diaperType,
                    R.string.headline_diaper_screen,
                    2132019309,
                    DiaperEntryFragment.class,
                    args));
        }
        int activityType = entryType & 1024;
        // Same pairing for the activity screen: 1024 wins over 2048, and either produces one
        // entry.
        if (activityType == 1024 || (activityType = entryType & 2048) == 2048) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, userLocalId, childLocalId);
            if (trackerEntryArgs != null) {
                args.putAll(trackerEntryArgs);
            }
            loaderKeys.add(new LoaderKey(
                    activityType,
                    R.string.headline_activity_screen,
                    2132019314,
                    ActivityTrackerFragment.class,
                    args));
        }
        int sleepType = entryType & 4096;
        // Same pairing for sleep: 4096 wins over 8192.
        if (sleepType == 4096 || (sleepType = entryType & 8192) == 8192) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, userLocalId, childLocalId);
            if (trackerEntryArgs != null) {
                args.putAll(trackerEntryArgs);
            }
            loaderKeys.add(new LoaderKey(
                    sleepType,
                    R.string.headline_sleep_screen,
                    2132019331,
                    SleepEntryFragment.class,
                    args));
        }
        if ((entryType & 16) == 16) {
            Bundle args = new Bundle(3);
            TrackerIntentBuilder.putTimeRange(args, this.userLocalId, this.childLocalId);
            if (trackerEntryArgs != null) {
                args.putAll(trackerEntryArgs);
            }
            loaderKeys.add(new LoaderKey(
                    16,
                    R.string.action_do_breast_feeding,
                    2132019313,
                    FeedingTrackerFragment.class,
                    args));
        }
        // The 16384 screen and the journal screens below get only the user id, with no child or
        // time range.
        if ((entryType & 16384) == 16384) {
            Bundle args = new Bundle(3);
            args.putLong(EXTRA_USER_LOCAL_ID, this.userLocalId);
            if (trackerEntryArgs != null) {
                args.putAll(trackerEntryArgs);
            }
            loaderKeys.add(new LoaderKey(
                    16384,
                    2132018357,
                    2132019316,
                    FeedingTabsFragment.class,
                    args));
        }
        int symptomType = entryType & 32768;
        // Each journal pair (32768/65536, 131072/262144, 524288/1048576) gives one entry, typed by
        // the lower bit when both are set.
        if (symptomType == 32768 || (symptomType = entryType & 65536) == 65536) {
            Bundle args = new Bundle(3);
            args.putLong(EXTRA_USER_LOCAL_ID, this.userLocalId);
            if (trackerEntryArgs != null) args.putAll(trackerEntryArgs);
            loaderKeys.add(new LoaderKey(
                    symptomType,
                    2132019316,
                    2132019316,
                    JournalSymptomsFragment.class,
                    args));
        }
        int genericType = entryType & 131072;
        if (genericType == 131072 || (genericType = entryType & 262144) == 262144) {
            Bundle args = new Bundle(3);
            args.putLong(EXTRA_USER_LOCAL_ID, this.userLocalId);
            if (trackerEntryArgs != null) args.putAll(trackerEntryArgs);
            loaderKeys.add(new LoaderKey(
                    genericType,
                    2132019316,
                    2132019316,
                    JournalGenericItemFragment.class,
                    args));
        }
        int weightType = entryType & 524288;
        if (weightType == 524288 || (weightType = entryType & 1048576) == 1048576) {
            Bundle args = new Bundle(3);
            args.putLong(EXTRA_USER_LOCAL_ID, this.userLocalId);
            if (trackerEntryArgs != null) args.putAll(trackerEntryArgs);
            loaderKeys.add(new LoaderKey(
                    weightType,
                    2132019316,
                    2132019316,
                    JournalWeightFragment.class,
                    args));
        }
        // Frozen so that the pager adapter and index lookups all see the same list.
        this.entries = Collections.unmodifiableList(loaderKeys);

        int layout;
        boolean marker = false;

        // At least one recognised bit must be set; with an empty list the get(0) below throws.
        if ((this.multiPane = this.entries.size() > 1 )) {
            layout = R.layout.activity_feeding_tracker_tabs;
        }
        else {
            Class<?> targetCls = this.entries.get(0).targetClass;
            // Fragments implementing ContentMarker get the auto-hide layout, and the toolbar setup
            // is skipped for them.
            if ((marker = ContentMarker.class.isAssignableFrom(targetCls))) {
                layout = R.layout.activity_auto_hide_fab_single_fragment;
            }
            else {
                layout = R.layout.activity_hide_fab_simple_fragment;
            }
        }

        setContentView(layout);

        // On a fresh launch the tooltip is allowed only for bit 1 and while the stored show count
        // is below 10; after recreation the saved decision is reused.
        this.showTooltip = savedInstanceState == null ?
                (this.entryFlags & 1) == 1 &&
                        prefs.getInt("feeding_s_t_tooltip_show_count", 0) < 10 :
                savedInstanceState.getBoolean(KEY_TIMER_TOOLTIP_SUPPORTED, false);

        // The content is inflated without a parent and then added to shade_area; only the tooltip
        // variant holds the tooltip views that setTooltipVisible looks for.
        this.contentView = getLayoutInflater().inflate(
                this.showTooltip ?
                        R.layout.include_hide_fab_content_tooltip : R.layout.include_hide_fab_content,
                null);
        ((LinearLayout) findViewById(R.id.shade_area)).addView(this.contentView);

        if (!marker) {
            setupToolbar(findViewById(R.id.tracker_toolbar));
        }
        FragmentManager fm = getSupportFragmentManager();

        this.gestureHandler = new TrackerGestureHandler(this);

        if (this.multiPane) {
            this.breastTabIndex = indexOfEntryType(1, this.entries);
            this.historyTabIndex = indexOfEntryType(16384, this.entries);

            TabLayout tabs = findViewById(R.id.tabs);
            this.tabLayout = tabs;
            EdgeToEdgeKt.setupTabInsets(tabs);

            ViewPager2 viewPager = findViewById(R.id.viewpager);
            this.viewPager = viewPager;

            TabsPagerAdapter adapter = new TabsPagerAdapter(this, fm, getLifecycle(), this.entries);
            this.pagerAdapter = adapter;
            viewPager.setAdapter(adapter);
            int currentPage = -1;
            if (savedInstanceState != null) {
                // A restored pager returns to the saved page, or page 1 if the key is missing.
                currentPage = savedInstanceState.getInt(KEY_LAST_TAB_IDX, 1);
            }
            else {
                if (intent.hasExtra(EXTRA_SELECTION)) {
                    // EXTRA_SELECTION holds an entry type, which is turned into a tab index; a
                    // type with no tab gives -1 and leaves the pager on its first page.
                    currentPage = indexOfEntryType(intent.getIntExtra(EXTRA_SELECTION, 1), this.entries);
                }
            }
            if (currentPage > -1) {
                viewPager.setCurrentItem(currentPage, false);
            }

            TabLayoutMediator tabsMediator = new TabLayoutMediator(
                    tabs,
                    viewPager,
                    new com.google.firebase.crashlytics.internal.concurrency.b_2(this, 24));
            // attach creates the tabs, so the loop below must run after it to find any tab views.
            tabsMediator.attach();

            TrackerGestureHandler gestureHandler = this.gestureHandler;
            tabs.addOnTabSelectedListener(gestureHandler);
            for (int idx = 0, tabCount = tabs.getTabCount(); idx < tabCount; ++idx) {
                TabLayout.Tab tab = tabs.getTabAt(idx);
                tab.view.setOnTouchListener(gestureHandler);
                // Each tab view stores its own index as a tag under the layout id key, alongside
                // the shared touch listener.
                tab.view.setTag(R.layout.activity_feeding_tracker_tabs, idx);
            }
            tabs.addOnTabSelectedListener(this.tabSelectionListener);
        }
        else {
            // Create/show fragment
            LoaderKey key = this.entries.get(0);
            String tag = TAG_FRAGMENT;
            // After recreation the FragmentManager has already restored the fragment, so a new one
            // is created only when none exists under the tag.
            if (fm.findFragmentByTag(tag) == null) {
                try {
                    Fragment fragment = (Fragment) key.targetClass.getDeclaredConstructor().newInstance();
                    fragment.setArguments(key.extras);
                    androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
                    tx.add(R.id.container, fragment, tag);
                    // commitNow attaches the fragment before the views below are looked up and
                    // wired.
                    tx.commitNow();
                } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                    // Reflection failures are only logged; the activity stays open with an empty
                    // container.
                    CrashLog.logErrorWithCause("TrackerActivity", "Unable to create fragment", e);
                }
            }
        }
        ViewGroup group = findViewById(2131428258);
        this.touchOverlay = group.findViewById(R.id.click_overkill_interceptor);
        TrackerGestureHandler gestureHandler2 = this.gestureHandler;
        this.touchOverlay.setOnTouchListener(gestureHandler2);
        this.trackerHolder = new TrackerItemHolder(this, group, this);
        ConsentDataHelper observer = new ConsentDataHelper(this, 9);
        observer.callbacks = this.trackerHolder;
        this.getLifecycle().addObserver((LifecycleBinding) observer.observer);
        // The ticker exists only from here on, so registerListener calls made earlier in onCreate
        // do not start it.
        this.timer = new PeriodicTicker(new ActionTask(this, 8));
        if (areKnownFlags) {
            // The loader runs only for child-bound screens, matching the check that finished the
            // activity when no child was found.
            loader2.LoaderManager.getInstance(this).initLoader(0, null, this.loaderCallback);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the registries first means no listener receives a tick while the ticker is
        // being stopped.
        this.tickListeners.unregisterAll();
        this.fragmentTargets.unregisterAll();
        this.updateObservers.unregisterAll();

        PeriodicTicker timer = this.timer;
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Just relaunch flow
        finish();
        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            TrackerGestureHandler gestureHandler = this.gestureHandler;
            // The gesture handler gets the first chance; only when it does not apply the action,
            // or is null, does the screen navigate up.
            boolean applied = gestureHandler != null ?
                    gestureHandler.applyAction(new SimpleAction()) : false;
            if (!applied) {
                navigateUp();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        if (this.tooltipPending) {
            MiniTimerView timer = this.trackerHolder;
            if (timer != null) {
                TimerBinder timerHandle = timer.timerBinder;
                BreastfeedingSession session = timerHandle != null ?
                        timerHandle.getState() : null;
                if (session != null) {
                    this.tooltipPending = false;
                    showTooltipFor(session);
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads back; the tab index is written only in tab
        // mode.
        outState.putLong(EXTRA_USER_LOCAL_ID, this.userLocalId);
        outState.putLong(EXTRA_CHILD_LOCAL_ID, this.childLocalId);
        outState.putParcelable(KEY_TARGET_CHILD, this.target);
        outState.putString(KEY_TIMER_TOOLTIP_ENABLED_SESSION_GUID, this.tooltipSessionGuid);
        outState.putBoolean(KEY_TIMER_TOOLTIP_SUPPORTED, this.showTooltip);
        if (this.multiPane) {
            int position = this.viewPager.getCurrentItem();
            outState.putInt(KEY_LAST_TAB_IDX, position);
        }
    }

    // The 16384 and 16 screens go to their declared parent activity, or to StartupActivity when
    // none is declared. Every other screen opens a tracker screen with CLEAR_TOP carrying the same
    // user and child, e.g. entryFlags 8 opens screen 16 and 32768 opens screen 16384.
    public final void navigateUp() {
        int entryFlags = this.entryFlags;
        Intent upIntent;
        if (entryFlags == 16384 || entryFlags == 16) {
            upIntent = androidx.core.app.NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                upIntent = new Intent(this, StartupActivity.class);
            }
        }
        else {
            TrackerIntentBuilder tib = new TrackerIntentBuilder();
            long userId = this.userLocalId;
            long childLocalId = this.childLocalId;
            TrackerIntentBuilder.putTimeRange(tib.extras, userId, childLocalId);

            if (this.entryFlags >= 16384) {
                tib.setScreenType(16384);
            }
            else {
                tib.setScreenType(16);
            }
            upIntent = tib.buildIntent(this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(upIntent);
        // This screen closes after the up target has been started.
        finish();
    }

    @Override
    public final boolean handleBackPressed() {
        boolean used;
        TrackerGestureHandler gestureHandler;
        // Returns true only when the gesture handler consumed the press; false leaves the press to
        // the default back handling.
        if (!this.backBlocked && (gestureHandler = this.gestureHandler) != null) {
            used = gestureHandler.applyAction(new BackPressAction());
        }
        else {
            used = false;
        }
        if (!used) {
            return false;
        }
        return true;
    }

    // These three subclasses add nothing, so every behaviour comes from TrackerActivity.
    public static class HistoryActivity extends TrackerActivity {

    }

    public static class EditActivity extends TrackerActivity {

    }

    public static class ManualBreastfeedingActivity extends TrackerActivity {

    }

    // For a session not stored as the last one, the show count is checked before it is
    // incremented, then the session id is stored and the count raised, e.g. 9 shows and stores 10,
    // after which a new session gets no tooltip. For the stored session, the tooltip shows only if
    // this activity recorded that session, kept across recreation in tooltipSessionGuid.
    public final void showTooltipFor(@NonNull BreastfeedingSession session) {
        if (!this.showTooltip) return;

        SharedPreferences prefs = this.prefs;
        boolean predicate = true;
        if (!Objects.equals(prefs.getString("feeding_s_t_last_activity_uid", null),
                session.guid)) {
            predicate = (this.entryFlags & 1) == 1 &&
                    prefs.getInt("feeding_s_t_tooltip_show_count", 0) < 10;
            this.tooltipSessionGuid = session.guid;
            int showCount = prefs.getInt("feeding_s_t_tooltip_show_count", 0);
            prefs.edit().putString("feeding_s_t_last_activity_uid", session.guid)
                    .putInt("feeding_s_t_tooltip_show_count", showCount + 1).apply();
        }
        else {
            predicate = Objects.equals(this.tooltipSessionGuid, session.guid);
        }

        setTooltipVisible(predicate);
    }

    // Without the tooltip layout these views are absent and the call changes nothing.
    public final void setTooltipVisible(boolean visible) {
        View tooltip = (TextView) this.contentView.findViewById(R.id.tooltip_text);
        View icon = this.contentView.findViewById(R.id.tooltip_icon);
        if (tooltip == null || icon == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        tooltip.setVisibility(visibility);
        icon.setVisibility(visibility);
    }
}
