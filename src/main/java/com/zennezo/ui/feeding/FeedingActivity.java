/*
 * Hosts the feeding, diaper, generic-item and history screens for one user's child, and picks the
 * fragments from an entry-type bit mask in the launching intent. onCreate gets the user and child
 * ids from saved state, intent extras or the account, and finishes if either stays -1. It then
 * builds tab specs with createTabs and chooses either a tabbed ViewPager2 layout or a single-pane
 * layout, adding the mini timer view to it. A children loader then checks the child through
 * resolveChild, which finishes or restarts the screen on a mismatch. Fragments call back through
 * the FeedingHost methods: tick callbacks driven by one shared Ticker, child-change observers, and
 * leave listeners that are asked before a tab switch, a finish-button tap, back or up navigation
 * takes effect.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.loaders.GetChildrenLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.community.UserDataCache;
import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.TimerBinder;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.net.commands.UserInsertHelper;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.BaseAccountActivity;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.StartupActivity;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.Observer;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedingActivity extends BaseAccountActivity
        implements ChromeCustomTabs.ChromeCustomTabsProvider, FeedingHost, ChildToolbarHandler {
    /**
     * Entry-type bits are combined with | and tested with & in createTabs. Bit 8 is used as a
     * literal for the manual breastfeeding tab, which is why TYPE_HISTORY is 8 << 1, that is 16.
     */
    public static final int TYPE_BREASTFEEDING = 1;
    public static final int TYPE_BOTTLE = 2;
    public static final int TYPE_PUMPING = 4;
    /**
     * Equals 7, which gives three tabs in createTabs order: breastfeeding, bottle, pumping.
     */
    public static final int TYPE_DEFAULT = TYPE_BREASTFEEDING | TYPE_BOTTLE | TYPE_PUMPING;
    public static final int TYPE_HISTORY = 8 << 1;

    /**
     * The edit bits keep doubling: 32, 64 and 128. Like 512 and 2048, each one selects a
     * single-pane editor.
     */
    public static final int TYPE_EDIT_BREASTFEEDING = TYPE_HISTORY << 1;
    public static final int TYPE_EDIT_BOTTLE = TYPE_EDIT_BREASTFEEDING << 1;
    public static final int TYPE_EDIT_PUMPING = TYPE_EDIT_BOTTLE << 1;
    public static final int TYPE_DIAPER = 256;
    public static final int TYPE_EDIT_DIAPER = 512;
    public static final int TYPE_GENERIC_ITEMS = 1024;
    public static final int TYPE_EDIT_GENERIC_ITEMS = 2048;

    /**
     * ManualBreastfeedingActivity, EditActivity and HistoryActivity add no code. They are separate
     * activity classes that the static builders target, and they run the same FeedingActivity
     * logic.
     */
    public static class ManualBreastfeedingActivity extends FeedingActivity {}

    /**
     * Tag of the single-pane fragment, so that onCreate can find the fragment the FragmentManager
     * restored instead of adding a second one.
     */
    private static final String FRAGMENT_TAG = FragmentUtils.getTag(FeedingActivity.class, ".FRAGMENT");
    public static final String EXTRA_TYPE = FeedingActivity.class.getName() + ".ENTRY_TYPE";
    public static final String EXTRA_SELECTION = FeedingActivity.class.getName() + ".SELECTION";
    public static final String EXTRA_TARGET_USER_LOCAL_ID = FeedingActivity.class.getName() + ".USER_LOCAL_ID";
    public static final String EXTRA_TARGET_CHILD_LOCAL_ID = FeedingActivity.class.getName() + ".CHILD_LOCAL_ID";
    static final String EXTRA_ITEM = FeedingActivity.class.getName() + ".ITEM";
    /**
     * Holds a nested Bundle that createTabs merges into every tab's arguments except the plain
     * breastfeeding tab.
     */
    private static final String EXTRA_FRAGMENT_ARGS = FeedingActivity.class.getName() + ".FRAGMENT_ARGS";
    private static final String EXTRA_HISTORY_DATE_MS = FeedingActivity.class.getName() + ".HISTORY_DATE_MS";
    static final String EXTRA_START_DATE_MS = FeedingActivity.class.getName() + ".START_DATE_MS";
    private static final String EXTRA_TARGET_CHILD = FeedingActivity.class.getName() + ".TARGET_CHILD";
    private static final String EXTRA_LAST_TAB_INDEX = FeedingActivity.class.getName() + ".LAST_TAB_IDX";
    private static final String EXTRA_TIMER_TOOLTIP_SESSION_GUID =
            FeedingActivity.class.getName() + ".TIMER_TOOLTIP_ENABLED_SESSION_GUID";
    private static final String EXTRA_TIMER_TOOLTIP_SUPPORTED =
            FeedingActivity.class.getName() + ".TIMER_TOOLTIP_SUPPORTED";

    /**
     * -1 means unresolved. onCreate finishes the activity when either id is still -1 after lookup.
     */
    private long userLocalId = -1, childLocalId = -1;
    private boolean resumed;
    private boolean pendingTooltip;
    private boolean tooltipEnabled;
    /**
     * True when createTabs produced more than one spec. Only then are tabLayout, viewPager and
     * tabsAdapter set.
     */
    private boolean multiTab;
    /**
     * Holds the index of the breastfeeding tab, found once in onCreate (-1 when there is none),
     * not the page currently shown.
     */
    private int selectedTabIndex;
    private int entryType;
    private View tooltipView;
    /**
     * Guid of the session whose tooltip this screen instance recorded. updateTooltip compares it,
     * and the tab listener clears it.
     */
    private String lastTooltipGuid;
    private SharedPreferences preferences;
    private Child child;
    private MiniTimerView viewProvider;
    private Ticker ticker;
    private View finishButton;
    private FeedingTabsAdapter tabsAdapter;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private List<TabSpec> tabSpecs;
    private TabController tabController;
    private ChromeCustomTabs customTabs;
    /**
     * All tick callbacks share the single Ticker; it runs only while this observer has at least
     * one callback.
     */
    private final Observer<Ticker.Callback> tickObserver = new Observer<>(Ticker.Callback.class);
    private final Observer<OnChildChangedListener> childChangedObservers =
            new Observer<>(OnChildChangedListener.class);
    /**
     * Shared operation that hands the newly applied Child to each registered listener.
     */
    private static final Observer.Operation<OnChildChangedListener, Child> CHILD_CHANGED_OPERATION =
            OnChildChangedListener::onChildChanged;
    /**
     * A HashSet, so a listener registered twice is kept once and the query order is unspecified.
     */
    private final Set<OnLeaveListener> leaveListeners = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Locals are used so that the fields are assigned only after both ids pass the -1 check
        // below.
        long userLocalId;
        long childLocalId;
        // Fresh launch: intent extras win. Otherwise the user falls back to the cached local user,
        // and the child to the account's active child; without an account the child stays -1 and
        // the activity finishes.
        if (savedInstanceState == null) {
            userLocalId = intent.getLongExtra(EXTRA_TARGET_USER_LOCAL_ID, -1);
            if (userLocalId == -1) {
                userLocalId = getCached().getLocalUserId();
            }
            childLocalId = intent.getLongExtra(EXTRA_TARGET_CHILD_LOCAL_ID, -1);
            if (childLocalId == -1) {
                AccountInfo ai = getAccountInfo();
                if (ai.hasAccount()) {
                    childLocalId = ai.getActiveChildLocalId();
                }
            }
        } else {
            // Recreation: the ids, the loaded child and the tooltip guid come from the state saved
            // in onSaveInstanceState.
            userLocalId = savedInstanceState.getLong(EXTRA_TARGET_USER_LOCAL_ID);
            childLocalId = savedInstanceState.getLong(EXTRA_TARGET_CHILD_LOCAL_ID);
            this.child = savedInstanceState.getParcelable(EXTRA_TARGET_CHILD);
            this.lastTooltipGuid = savedInstanceState.getString(EXTRA_TIMER_TOOLTIP_SESSION_GUID);
        }

        // Returns before any view, ticker or loader exists; the null check on ticker in onDestroy
        // covers this path.
        if (userLocalId == -1 || childLocalId == -1) {
            finish();
            return;
        }

        this.userLocalId = userLocalId;
        this.childLocalId = childLocalId;

        this.customTabs = new ChromeCustomTabs(this);
        // An intent without EXTRA_TYPE, such as one from buildFeedingIntent, gets TYPE_DEFAULT
        // (7).
        this.entryType = intent.getIntExtra(EXTRA_TYPE, TYPE_DEFAULT);
        // createTabs reads this.userLocalId and this.childLocalId, so it has to run after those
        // two assignments.
        List<TabSpec> tabSpecs = createTabs(entryType, intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
        this.tabSpecs = tabSpecs;

        // More than one tab uses the tabbed layout. A single tab uses a single-pane layout that
        // shows only tabs.get(0). For example, TYPE_DEFAULT (7) gives three tabs and is tabbed,
        // while entry type 8 gives one tab.
        final boolean multiTab = tabSpecs.size() > 1;
        this.multiTab = multiTab;

        final int layoutResId;
        final boolean hasActionBarFragment;
        if (multiTab) {
            layoutResId = R.layout.activity_feeding_multiple;
            hasActionBarFragment = false;
        } else {
            final TabSpec tabSpec = tabSpecs.get(0);
            // A single fragment that implements ActionBarCreator gets a layout without the
            // activity toolbar, and attachToolbar is then skipped below.
            if (ActionBarCreator.class.isAssignableFrom(tabSpec.getFragmentClass())) {
                layoutResId = R.layout.activity_with_content_feeding;
                hasActionBarFragment = true;
            } else {
                layoutResId = R.layout.activity_feeding_single;
                hasActionBarFragment = false;
            }
        }
        setContentView(layoutResId);

        // Decided once on first creation and restored afterwards, so the inflated tracker layout
        // stays the same across recreation even after the show count passes its limit.
        this.tooltipEnabled =
                savedInstanceState == null ? shouldShowTooltip() :
                        savedInstanceState.getBoolean(EXTRA_TIMER_TOOLTIP_SUPPORTED, false);
        // Inflated with no parent and then appended to the LinearLayout with id parent.
        this.tooltipView = getLayoutInflater().inflate(tooltipEnabled ?
                R.layout.feeding_tracker_small_with_tooltip : R.layout.feeding_tracker_small, null);

        ((LinearLayout) findViewById(R.id.parent)).addView(tooltipView);

        if (!hasActionBarFragment) {
            attachToolbar(findViewById(R.id.toolbar));
        }

        FragmentManager fm = getSupportFragmentManager();
        TabController tabController = new TabController();
        this.tabController = tabController;
        if (multiTab) {
            // For TYPE_DEFAULT this is 0. It stays -1 when the breastfeeding bit is absent, which
            // turns off the finish-button redirect.
            this.selectedTabIndex = findTabIndex(tabSpecs, TYPE_BREASTFEEDING);

            TabLayout tabLayout = findViewById(R.id.tabs);
            this.tabLayout = tabLayout;
            this.viewPager = findViewById(R.id.viewpager);
            // The adapter builds one page per spec from the same list, so page positions match
            // spec indexes.
            FeedingTabsAdapter tabsAdapter = new FeedingTabsAdapter(this, fm, getLifecycle(), tabSpecs);
            this.tabsAdapter = tabsAdapter;
            viewPager.setAdapter(tabsAdapter);

            int selectedIndex = -1;
            if (savedInstanceState != null) {
                // Restores the page that onSaveInstanceState stored, and falls back to index 1
                // when the key is missing.
                selectedIndex = savedInstanceState.getInt(EXTRA_LAST_TAB_INDEX, 1);
            } else {
                // The same functionality but from the external source - Intent object.
                if (intent.hasExtra(EXTRA_SELECTION)) {
                    // EXTRA_SELECTION carries a tab type, not an index. For example, with
                    // TYPE_DEFAULT a selection of TYPE_PUMPING (4) maps to index 2, while an
                    // absent type maps to -1 and leaves the pager on its first page.
                    int type = intent.getIntExtra(EXTRA_SELECTION, TYPE_BREASTFEEDING);
                    selectedIndex = findTabIndex(tabSpecs, type);
                }
            }

            if (selectedIndex > -1) {
                viewPager.setCurrentItem(selectedIndex, false);
            }

            // The mediator creates one TabLayout tab per pager page and labels each one through
            // configureTab.
            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> configureTab(tab, position)).attach();
            // Must run after the mediator's attach so the tabs exist to receive touch listeners
            // and index tags. The tooltip listener is added separately.
            tabController.attachTabLayout(tabLayout);
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        } else {
            TabSpec tabSpec = tabSpecs.get(0);
            // After recreation the FragmentManager already holds the fragment under FRAGMENT_TAG,
            // so it is reused; adding a new one would stack a duplicate.
            Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                try {
                    // Reflection needs a public no-argument constructor. If it fails, the error is
                    // logged and the content area stays empty.
                    fragment = tabSpec.getFragmentClass().newInstance();
                    fragment.setArguments(tabSpec.getArguments());
                    // commitNow attaches the fragment synchronously, before the rest of onCreate
                    // runs.
                    fm.beginTransaction()
                            .add(R.id.content, fragment, FRAGMENT_TAG)
                            .commitNow();
                } catch (IllegalAccessException | InstantiationException e) {
                    Log.crashlytics("FeedingActivity", "Unable to create fragment", e);
                }
            }
        }

        SimpleFeedingTrackerViewController controller = new SimpleFeedingTrackerViewController(this);
        ViewGroup container = findViewById(R.id.feeding_tracker_small_container);

        // The mini timer of the breastfeeding timer service (the local service every screen binds
        // through SimpleFeedingTrackerViewController).
        viewProvider = new MiniTimerView(container, this, true) {
            /**
             * A session of this screen's child is finished on its breastfeeding tab, where it is
             * saved; any other session opens the tracker's timer screen.
             */
            @Override
            public void onFinishClick(@NonNull View view, @NonNull TimerBinder handle) {
                // The redirect needs all of these: the breastfeeding bit, a live session for this
                // screen's child, the tabbed layout and a found breastfeeding tab. Any other case
                // falls back to MiniTimerView's own finish handling.
                BreastfeedingSession session = handle.getState();
                int tabIndex = selectedTabIndex;
                if (!isBreastfeedingTypeSet() || session == null
                        || FeedingActivity.this.childLocalId != session.childLocalId
                        || !multiTab || tabIndex < 0) {
                    super.onFinishClick(view, handle);
                } else {
                    // Returns to the breastfeeding tab.
                    viewPager.setCurrentItem(tabIndex, true);
                }
            }

            /** The first update of a session: its tooltip, once the screen is resumed. */
            @Override
            public void onEntryLongClicked(@NonNull BreastfeedingSession session) {
                super.onEntryLongClicked(session);
                // While paused, the tooltip update is only flagged, and onResume applies it from
                // the binder's current session.
                if (resumed) {
                    updateTooltip(session);
                } else {
                    pendingTooltip = true;
                }
            }
        };
        this.finishButton = viewProvider.finishButton;
        // Taps on the finish button pass through TabController, so a leave listener can intercept
        // them with a FinishButtonAction.
        tabController.attachTouchListener(finishButton);
        controller.bindView(viewProvider, this);
        // The Ticker is created stopped; registerTickCallback starts it and unregisterTickCallback
        // stops it.
        ticker = new Ticker(() -> notifyTick());

        // Loader id 0 is the only id onCreateLoader handles. Its child list goes to resolveChild.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops every tick and child listener, then releases the ticker. The ticker null check
        // covers the early finish in onCreate.
        tickObserver.deleteObservers();
        childChangedObservers.deleteObservers();
        if (ticker != null) {
            ticker.recycle();
        }
    }

    @Override
    public boolean handleBackPressed() {
        TabController c = tabController;
        // A leave listener that returns true holds the close and receives a CloseActivityAction,
        // which it can pass back through consumeAction to finish later. Otherwise the base class
        // handles back.
        return (c != null && c.dispatchLeave(new CloseActivityAction())) || super.handleBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The running instance is replaced rather than updated, so onCreate rereads every extra
        // from the new intent.
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Up first goes through the same leave check as back; if a listener holds it,
                // nothing navigates. Either way the home item reports itself handled.
                if (!handleBackPressed()) {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    if (upIntent == null) {
                        // Fallback for when no parent activity is declared.
                        upIntent = new Intent(this, StartupActivity.class);
                    }
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        // This activity is NOT part of this app's task, so create a new task
                        // when navigating up, with a synthesized back stack.
                        TaskStackBuilder.create(this)
                                // Add all of this activity's parents to the back stack
                                .addNextIntentWithParentStack(upIntent)
                                // Navigate up to the closest parent
                                .startActivities();
                    } else {
                        // This activity is part of this app's task, so simply
                        // navigate up to the logical parent activity.
                        startActivity(upIntent);
                        finish();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The resumed flag decides whether onEntryLongClicked updates the tooltip now or leaves it
        // for onResume.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // The deferred tooltip is applied only once the binder reports a session; until then the
        // flag stays set for a later resume.
        if (pendingTooltip && viewProvider != null) {
            TimerBinder binder = viewProvider.timerBinder;
            BreastfeedingSession activity = binder != null ? binder.getState() : null;
            if (activity != null) {
                pendingTooltip = false;
                updateTooltip(activity);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_TARGET_USER_LOCAL_ID, userLocalId);
        outState.putLong(EXTRA_TARGET_CHILD_LOCAL_ID, childLocalId);
        outState.putParcelable(EXTRA_TARGET_CHILD, child);
        outState.putString(EXTRA_TIMER_TOOLTIP_SESSION_GUID, lastTooltipGuid);
        outState.putBoolean(EXTRA_TIMER_TOOLTIP_SUPPORTED, tooltipEnabled);

        if (this.multiTab) {
            // Only the tabbed layout has a pager; the index is read back in onCreate under
            // EXTRA_LAST_TAB_INDEX.
            outState.putInt(EXTRA_LAST_TAB_INDEX, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo ai, @NonNull UserDataCache cache) {
        super.onAccountChanged(ai, cache);
        // This screen is bound to one user, so switching accounts to another local user closes it.
        if (userLocalId != cache.getLocalUserId()) {
            finish();
        }
    }

    @Override
    public void attachToolbar(@NonNull Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The title comes from the first spec; for TYPE_DEFAULT that is the breastfeeding tab's
        // title.
        actionBar.setTitle(tabSpecs.get(0).getTitleRes());
    }

    @Override
    public void consumeAction(@NonNull Action<?> action) {
        // Only ActivityAction subclasses are run, each against this activity; any other Action is
        // ignored.
        if (action instanceof ActivityAction) {
            ((ActivityAction) action).execute(this);
        }
    }

    @Nullable
    @Override
    public Child getChild() {
        // Stays null until the loader resolves a child or saved state restores one.
        return child;
    }

    @Override
    public void forceClose() {
        finish();
    }

    @Nullable
    @Override
    public ChromeCustomTabs getCustomTabs() {
        return customTabs;
    }

    @Override
    public void registerTickCallback(@NonNull Ticker.Callback callback) {
        tickObserver.addObserver(callback);
        // The first registration starts the shared ticker. The null check covers calls made before
        // the Ticker is created late in onCreate.
        if (ticker != null && !ticker.isStarted()) {
            ticker.start(1000, 1000);
        }
    }

    @Override
    public void unregisterTickCallback(@NonNull Ticker.Callback callback) {
        tickObserver.deleteObserver(callback);
        // The ticker stops only when the last callback has been removed.
        if (tickObserver.size() == 0) {
            if (ticker != null && ticker.isStarted()) {
                ticker.stop();
            }
        }
    }

    @Override
    public void registerOnChildChangedListener(@NonNull OnChildChangedListener listener) {
        childChangedObservers.addObserver(listener);
    }

    @Override
    public void registerOnLeaveListener(@NonNull OnLeaveListener listener) {
        leaveListeners.add(listener);
    }

    @Override
    public void unregisterOnChildChangedListener(@NonNull OnChildChangedListener listener) {
        childChangedObservers.deleteObserver(listener);
    }

    @Override
    public void unregisterOnLeaveListener(@NonNull OnLeaveListener listener) {
        leaveListeners.remove(listener);
    }

    /**
     * Compares the child found in the loaded list with the one held. A null list gives null, so a
     * held child leads to finish, while no held child (null vs null) leaves things as they are.
     */
    private void resolveChild(long targetUserLocalId, @Nullable List<Child> children) {
        Child child = this.child;
        Child activeChild;
        if (children != null) {
            if (child == null) {
                // With no child held yet, a placeholder marked active with childLocalId is passed
                // to UserInsertHelper.find along with the loaded list.
                child = new Child().setActive(true).setLocalId(childLocalId);
            }
            activeChild = UserInsertHelper.find(child, children.toArray(new Child[children.size()]));
        } else {
            activeChild = null;
        }
        // Only a difference triggers applyChild, so a repeated identical load does nothing.
        if (!ObjectsCompat.equals(activeChild, child)) {
            applyChild(activeChild);
        }
    }

    private void applyChild(@Nullable Child child) {
        this.child = child;
        // A missing or inactive child ends the screen.
        if (child == null || !child.isActive()) {
            finish();
        } else {
            // The loaded child has another local id, so the screen restarts for it. Observers are
            // still notified right after the restart request.
            if (childLocalId != child.getLocalId()) {
                restartWithChild(userLocalId, child.getLocalId());
            }
            childChangedObservers.notifyObservers(CHILD_CHANGED_OPERATION, child);
        }
    }

    private void restartWithChild(long userLocalId, long childLocalId) {
        // Reuses the launching intent so its entry type and fragment args carry over; only the two
        // ids are overwritten.
        Intent newIntent = getIntent();
        Bundle extras = new Bundle(2);
        setTargetChild(extras, userLocalId, childLocalId);
        newIntent.putExtras(extras);
        finish();
        startActivity(newIntent);
    }

    private boolean shouldShowTooltip() {
        // Shown only when the breastfeeding bit is set and the stored show count is below 10.
        return isBreastfeedingTypeSet() &&
                preferences.getInt("feeding_s_t_tooltip_show_count", 0) < 10;
    }

    private void setTooltipVisible(boolean tooltipVisible) {
        TextView tooltipView = (TextView) this.tooltipView.findViewById(R.id.tooltip_message);
        View divider = this.tooltipView.findViewById(R.id.divider);
        // If the inflated tracker layout has no tooltip message or divider, nothing changes.
        if (tooltipView == null || divider == null) {
            return;
        }
        int visibility = tooltipVisible ? View.VISIBLE : View.GONE;

        tooltipView.setVisibility(visibility);
        divider.setVisibility(visibility);
    }

    private void updateTooltip(@NonNull BreastfeedingSession activity) {
        if (!tooltipEnabled) {
            return;
        }
        String uid = preferences.getString("feeding_s_t_last_activity_uid", null);
        String activityUid = activity.guid;
        boolean tooltipVisible;
        // The stored session is the same as before: the tooltip shows only if this instance
        // recorded that guid, so a cleared lastTooltipGuid keeps it hidden.
        if (ObjectsCompat.equals(uid, activityUid)) {
            tooltipVisible = ObjectsCompat.equals(lastTooltipGuid, activityUid);
        } else {
            // A new session is decided before the count is raised. For example, a stored count of
            // 9 passes the check (9 < 10) and becomes 10, so the next new session is hidden.
            tooltipVisible = shouldShowTooltip();
            this.lastTooltipGuid = activityUid;
            int count = preferences.getInt("feeding_s_t_tooltip_show_count", 0);
            preferences.edit()
                    .putString("feeding_s_t_last_activity_uid", activityUid)
                    .putInt("feeding_s_t_tooltip_show_count", count + 1)
                    .apply();
        }

        setTooltipVisible(tooltipVisible);
    }

    private List<TabSpec> createTabs(int entryType, @Nullable Bundle extras) {
        // The order of these checks sets the tab order, and with it the indexes that findTabIndex
        // returns.
        List<TabSpec> specs = new ArrayList<>(3);

        // Dashboard Breastfeeding tab.
        if ((entryType & TYPE_BREASTFEEDING) == TYPE_BREASTFEEDING) {
            Bundle args = new Bundle(2);
            setTargetChild(args, userLocalId, childLocalId);
            specs.add(new TabSpec(TYPE_BREASTFEEDING,
                    R.string.feeding_tab_breastfeeding, R.string.title_activity_feeding,
                    BreastFeedingFragment.class, args));
        }
        // Dashboard Breastfeeding Manual tab (entry type 8).
        if ((entryType & 8) == 8) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            if (extras != null) {
                // putAll runs after setTargetChild, so a key in extras with the same name replaces
                // the id just set.
                args.putAll(extras);
            }
            specs.add(new TabSpec(8,
                    R.string.feeding_tab_breastfeeding, R.string.title_activity_feeding,
                    BreastFeedingManualFragment.class, args));
        }
        // Dashboard Bottle tab.
        if ((entryType & TYPE_BOTTLE) == TYPE_BOTTLE) {
            Bundle args = new Bundle(4);
            setTargetChild(args, userLocalId, childLocalId);
            if (extras != null) {
                args.putAll(extras);
            }
            specs.add(new TabSpec(TYPE_BOTTLE,
                    R.string.feeding_tab_bottle, R.string.title_activity_feeding,
                    BottleFragment.class, args));
        }
        // Dashboard Pumping tab.
        if ((entryType & TYPE_PUMPING) == TYPE_PUMPING) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            if (extras != null) {
                args.putAll(extras);
            }
            specs.add(new TabSpec(TYPE_PUMPING,
                    R.string.feeding_tab_pumping, R.string.title_activity_feeding,
                    PumpingFragment.class, args));
        }
        // Dashboard Diaper tab.
        if ((entryType & TYPE_DIAPER) == TYPE_DIAPER) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            if (extras != null) {
                args.putAll(extras);
            }
            specs.add(new TabSpec(TYPE_DIAPER,
                    R.string.feeding_tab_diaper, R.string.title_activity_diaper,
                    DiaperFragment.class, args));
        }
        // Dashboard Generic Item tab.
        if ((entryType & TYPE_GENERIC_ITEMS) == TYPE_GENERIC_ITEMS) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            if (extras != null) {
                args.putAll(extras);
            }
            specs.add(new TabSpec(TYPE_GENERIC_ITEMS,
                    R.string.feeding_tab_generic_items, R.string.title_activity_generic_items,
                    GenericItemFragment.class, args));
        }
        // History tab.
        if ((entryType & TYPE_HISTORY) == TYPE_HISTORY) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            if (extras != null) {
                args.putAll(extras);
            }
            specs.add(new TabSpec(TYPE_HISTORY,
                    R.string.feeding_history, R.string.title_activity_feeding_history,
                    FeedingHistoryParentFragment.class, args));
        }
        // Edit Breastfeeding (single pane).
        if ((entryType & TYPE_EDIT_BREASTFEEDING) == TYPE_EDIT_BREASTFEEDING) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            // The edit types merge extras unconditionally; buildEditIntent always supplies them
            // through setTargetActivity, which carries the item under EXTRA_ITEM.
            args.putAll(extras);
            specs.add(new TabSpec(TYPE_EDIT_BREASTFEEDING,
                    R.string.feeding_tab_breastfeeding, R.string.title_activity_feeding_edit,
                    BreastFeedingManualFragment.class, args));
        }
        // Edit Bottle (single pane).
        if ((entryType & TYPE_EDIT_BOTTLE) == TYPE_EDIT_BOTTLE) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            args.putAll(extras);
            specs.add(new TabSpec(TYPE_EDIT_BOTTLE,
                    R.string.feeding_tab_bottle, R.string.title_activity_feeding_edit,
                    BottleFragment.class, args));
        }
        // Edit Pumping (single pane).
        if ((entryType & TYPE_EDIT_PUMPING) == TYPE_EDIT_PUMPING) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            args.putAll(extras);
            specs.add(new TabSpec(TYPE_EDIT_PUMPING,
                    R.string.feeding_tab_pumping, R.string.title_activity_feeding_edit,
                    PumpingFragment.class, args));
        }
        // Edit Diaper (single pane).
        if ((entryType & TYPE_EDIT_DIAPER) == TYPE_EDIT_DIAPER) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            args.putAll(extras);
            specs.add(new TabSpec(TYPE_EDIT_DIAPER,
                    R.string.feeding_tab_diaper, R.string.title_activity_diaper,
                    DiaperFragment.class, args));
        }
        // Edit Generic Item (single pane).
        if ((entryType & TYPE_EDIT_GENERIC_ITEMS) == TYPE_EDIT_GENERIC_ITEMS) {
            Bundle args = new Bundle(3);
            setTargetChild(args, userLocalId, childLocalId);
            args.putAll(extras);
            specs.add(new TabSpec(TYPE_EDIT_GENERIC_ITEMS,
                    R.string.feeding_tab_generic_items, R.string.title_activity_generic_items,
                    GenericItemFragment.class, args));
        }
        // Read-only, because the adapter and the index lookups rely on a fixed order.
        return Collections.unmodifiableList(specs);
    }

    private void configureTab(
            @NonNull TabLayout.Tab tab,
            int position) {
        // Labels come from the adapter, which was built from the same specs.
        tab.setText(tabsAdapter.getPageTitle(position));
    }

    private void notifyTick() {
        // Calls onTick on each registered callback; the null argument fills the unused Void slot.
        tickObserver.notifyObservers(
                (Observer.Operation<Ticker.Callback, Void>) (callback, v) -> callback.onTick(), null);
    }

    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Leaving the breastfeeding tab clears the recorded guid and hides the tooltip, so
            // coming back to the same session keeps it hidden.
            if (tooltipEnabled && tab.getPosition() != selectedTabIndex) {
                lastTooltipGuid = null;
                setTooltipVisible(false);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    };

    /**
     * Returns the first spec with the given type, or -1. For example, TYPE_BOTTLE in TYPE_DEFAULT
     * gives 1.
     */
    private static int findTabIndex(@NonNull List<TabSpec> tabSpecs, int type) {
        for (int i = 0; i < tabSpecs.size(); i++) {
            if (TabSpec.getType(tabSpecs.get(i)) == type) {
                return i;
            }
        }
        return -1;
    }

    private boolean isBreastfeedingTypeSet() {
        return (entryType & TYPE_BREASTFEEDING) == TYPE_BREASTFEEDING;
    }

    private final LoaderManager.LoaderCallbacks<LoaderResponse<List<Child>>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<Child>>>() {

                @Override
                public void onLoadFinished(
                        @NonNull Loader<LoaderResponse<List<Child>>> loader,
                        LoaderResponse<List<Child>> data) {
                    // data.getData() may be null, which resolveChild treats as no matching child.
                    resolveChild(((GetChildrenLoader) loader).getUserLocalId(), data.getData());
                }

                @Override
                @NonNull
                public Loader<LoaderResponse<List<Child>>> onCreateLoader(
                        int id,
                        @Nullable Bundle args) {
                    if (id == 0) {
                        // Loads every child of the user this screen was opened for.
                        return GetChildrenLoader.getAllChildren(FeedingActivity.this, userLocalId);
                    }
                    return null;
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<List<Child>>> loader) {
                }
            };

    /**
     * With no extras, onCreate uses TYPE_DEFAULT, the cached user and the account's active child.
     */
    public static Intent buildFeedingIntent(@NonNull Context context) {
        return new Intent(context, FeedingActivity.class);
    }

    @NonNull
    public static Intent buildHistoryIntent(@NonNull Context context, long targetUserLocalId,
            long targetChildLocalId) {
        Intent intent = new Intent(context, HistoryActivity.class);
        Bundle args = new Bundle(3);
        setTargetChild(args, targetUserLocalId, targetChildLocalId);
        // Type 16 yields a single FeedingHistoryParentFragment pane in HistoryActivity.
        args.putInt(EXTRA_TYPE, TYPE_HISTORY);
        intent.putExtras(args);
        return intent;
    }

    @NonNull
    public static Intent buildBreastfeedingManualIntent(@NonNull Context context,
            long targetUserLocalId, long targetChildLocalId) {
        // Type 8 yields a single BreastFeedingManualFragment pane.
        Intent intent = new Intent(context, ManualBreastfeedingActivity.class);
        Bundle args = new Bundle(3);
        setTargetChild(args, targetUserLocalId, targetChildLocalId);
        // Manual breastfeeding entry type
        args.putInt(EXTRA_TYPE, 8);
        intent.putExtras(args);
        return intent;
    }

    public static Intent buildEditIntent(@NonNull Context context, @NonNull Activity activity) {
        final int activityType = activity.getActivityType();
        final int type;
        // Maps the stored activity type to an edit bit. For example, type 3 gives 128 and a single
        // PumpingFragment editor; types 5 to 8 share the generic editor, and any other type
        // throws.
        switch (activityType) {
            case 1:
                type = TYPE_EDIT_BREASTFEEDING;
                break;
            case 2:
                type = TYPE_EDIT_BOTTLE;
                break;
            case 3:
                type = TYPE_EDIT_PUMPING;
                break;
            case 4:
                type = TYPE_EDIT_DIAPER;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                type = TYPE_EDIT_GENERIC_ITEMS;
                break;
            default:
                throw new UnsupportedOperationException(
                        "Unable to handle activity with type=" + activityType);
        }
        Intent intent = new Intent(context, EditActivity.class);
        Bundle args = new Bundle(4);
        args.putInt(EXTRA_TYPE, type);
        setTargetChild(args, activity.getUserLocalId(), activity.getChildLocalId());
        setTargetActivity(args, activity);
        intent.putExtras(args);
        return intent;
    }

    public static void setStartDate(@NonNull Intent intent, long startDateMs) {
        // setStartDate, setHistoryDate and setInitialLiquidType each put one value into the
        // fragment-args Bundle that createTabs merges into tab arguments.
        getOrCreateFragmentArgs(intent, 2).putLong(FeedingActivity.EXTRA_START_DATE_MS, startDateMs);
    }

    public static void setHistoryDate(@NonNull Intent intent, long dateMs) {
        getOrCreateFragmentArgs(intent, 1).putLong(FeedingActivity.EXTRA_HISTORY_DATE_MS, dateMs);
    }

    public static void setInitialLiquidType(@NonNull Intent intent, int liquidType) {
        getOrCreateFragmentArgs(intent, 2).putInt(BottleFragment.LIQUID_TYPE_ARG, liquidType);
    }

    public static void setTargetActivity(@NonNull Bundle out, @NonNull Activity activity) {
        setTargetChild(out, activity.getUserLocalId(), activity.getChildLocalId());
        // The fragment args hold only the item, under EXTRA_ITEM, next to the target ids in the
        // outer bundle.
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_ITEM, activity);
        out.putBundle(EXTRA_FRAGMENT_ARGS, args);
    }

    public static void setTargetChild(@NonNull Bundle out, long userLocalId, long childLocalId) {
        out.putLong(EXTRA_TARGET_USER_LOCAL_ID, userLocalId);
        out.putLong(EXTRA_TARGET_CHILD_LOCAL_ID, childLocalId);
    }

    @NonNull
    private static Bundle getOrCreateFragmentArgs(@NonNull Intent intent, int capacity) {
        // Each call stores a new Bundle under EXTRA_FRAGMENT_ARGS, replacing any that an earlier
        // setter put on the intent.
        Bundle args = new Bundle(capacity);
        intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        return args;
    }

    public static class EditActivity extends FeedingActivity {
    }

    public static class HistoryActivity extends FeedingActivity {
    }

    /**
     * Immutable description of one page: its type bit, tab label, toolbar title, fragment class
     * and arguments.
     */
    public static final class TabSpec {
        final int type;
        final int tabLabelRes;
        final int titleRes;
        final Bundle arguments;
        final Class<? extends Fragment> fragmentClass;

        public TabSpec(int type,
                @StringRes int tabLabelRes,
                @StringRes int titleRes,
                @NonNull Class<? extends Fragment> fragmentClass,
                @Nullable Bundle arguments) {
            this.type = type;
            this.tabLabelRes = tabLabelRes;
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        @StringRes
        public int getTabLabelRes() {
            return tabLabelRes;
        }

        @StringRes
        public int getTitleRes() {
            return titleRes;
        }

        @NonNull
        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        @Nullable
        public Bundle getArguments() {
            return arguments;
        }

        private static int getType(@NonNull TabSpec item) {
            return item.type;
        }

        /**
         * Compares all five fields. Bundle does not override equals, so the arguments compare by
         * reference.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TabSpec tabItem = (TabSpec) o;

            if (type != tabItem.type) return false;
            if (tabLabelRes != tabItem.tabLabelRes) return false;
            if (titleRes != tabItem.titleRes) return false;
            if (!fragmentClass.equals(tabItem.fragmentClass)) return false;
            return arguments != null ? arguments.equals(tabItem.arguments) : tabItem.arguments ==
                    null;
        }

        @Override
        public int hashCode() {
            // Combines the same fields as equals with the usual 31 multiplier, so equal specs hash
            // alike.
            int result = type;
            result = 31 * result + tabLabelRes;
            result = 31 * result + titleRes;
            result = 31 * result + fragmentClass.hashCode();
            result = 31 * result + (arguments != null ? arguments.hashCode() : 0);
            return result;
        }
    }

    /**
     * Marks actions that consumeAction can run against this activity.
     */
    private static abstract class ActivityAction implements Action<FeedingActivity> {
    }

    /**
     * Carries no state, so its parcel is empty and CREATOR simply builds a new instance.
     */
    private static class CloseActivityAction extends ActivityAction {
        @Override
        public void execute(@NonNull FeedingActivity activity) {
            activity.finish();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Parcelable.Creator<CloseActivityAction> CREATOR =
                new Parcelable.Creator<CloseActivityAction>() {
                    @Override
                    public CloseActivityAction createFromParcel(Parcel p) {
                        return new CloseActivityAction();
                    }

                    @Override
                    public CloseActivityAction[] newArray(int size) {
                        return new CloseActivityAction[size];
                    }
                };
    }

    /**
     * Lets leave listeners hold a tab change or a finish-button tap. Taps are caught through a
     * GestureDetector, and swipes or other selections through tab callbacks.
     */
    private class TabController extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener, TabLayout.OnTabSelectedListener {
        /**
         * Index of the tab to return to after a held selection; -1 means none is pending.
         */
        private int pendingTabIndex = -1;
        private GestureDetector gestureDetector;
        private Action pendingAction;

        /**
         * Each tab view gets this as its touch listener, plus its index stored as a tag keyed by a
         * layout resource id.
         */
        public void attachTabLayout(@NonNull TabLayout tabLayout) {
            tabLayout.addOnTabSelectedListener(this);
            for (int i = 0, tabCount = tabLayout.getTabCount(); i < tabCount; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.view.setOnTouchListener(this);
                tab.view.setTag(R.layout.activity_feeding_multiple, i);
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A held switch comes back here as the new tab is selected. Moving back is posted so
            // that it runs after the current selection finishes.
            if (pendingTabIndex != -1) {
                final int tabIdx = pendingTabIndex;
                viewPager.post(() -> selectTab(tabIdx));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // For a normal switch, the leave listeners are asked with a SelectTabAction built from
            // the selected position. If one holds it, the tab being left is remembered. The posted
            // move back then unselects again, landing in the else branch, which resets the pending
            // index without asking again.
            if (pendingTabIndex == -1) {
                int tabPosition = tab.getPosition();
                if (dispatchLeave(new SelectTabAction(tabLayout.getSelectedTabPosition()))) {
                    pendingTabIndex = tabPosition;
                }
            } else {
                pendingTabIndex = -1;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Created lazily from the first touched view's context.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(v.getContext(), this);
            }
            // The finish button maps to FinishButtonAction, and a tagged tab view to a
            // SelectTabAction for its index.
            if (v.getId() == R.id.feeding_tracker_finish) {
                pendingAction = new FinishButtonAction();
            } else {
                Object tabIdx = v.getTag(R.layout.activity_feeding_multiple);
                if (tabIdx instanceof Integer) {
                    pendingAction = new SelectTabAction((Integer) tabIdx);
                }
            }
            // A true result consumes the touch, so a held tap never reaches the view's own click
            // or tab selection.
            return gestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // On a tap, the prepared action goes to the leave listeners; true means one of them
            // took it.
            return pendingAction != null && dispatchLeave(pendingAction);
        }

        public void attachTouchListener(@NonNull View view) {
            view.setOnTouchListener(this);
        }

        boolean dispatchLeave(@NonNull Action action) {
            // The first listener that returns true wins, and the rest are not asked.
            for (OnLeaveListener l : leaveListeners) {
                if (l.onLeave(action)) {
                    return true;
                }
            }
            return false;
        }

        private void selectTab(int tabIdx) {
            // Runs from the post in onTabSelected to move the pager back to the held tab.
            viewPager.setCurrentItem(tabIdx);
        }
    }

    /**
     * Selects a pager page by index once a leave listener lets it through; it is parcelable so the
     * index can be stored.
     */
    public static class SelectTabAction extends ActivityAction {
        private final int tabIndex;

        public SelectTabAction(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void execute(@NonNull FeedingActivity activity) {
            // Ignored in the single-pane layout, where no pager exists.
            if (activity.multiTab && activity.viewPager != null) {
                activity.viewPager.setCurrentItem(tabIndex);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the single int that createFromParcel reads back into a new action.
            dest.writeInt(this.tabIndex);
        }

        public static final Parcelable.Creator<SelectTabAction> CREATOR =
                new Parcelable.Creator<SelectTabAction>() {
                    @Override
                    public SelectTabAction createFromParcel(Parcel source) {
                        return new SelectTabAction(source.readInt());
                    }

                    @Override
                    public SelectTabAction[] newArray(int size) {
                        return new SelectTabAction[size];
                    }
                };
    }

    /**
     * Repeats a finish-button tap after a leave listener has held the original one.
     */
    public static class FinishButtonAction extends ActivityAction {
        @Override
        public void execute(@NonNull FeedingActivity activity) {
            if (activity.finishButton != null) {
                // performClick runs the finish button's click handling, which the touch
                // interception had held back.
                activity.finishButton.performClick();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Parcelable.Creator<FinishButtonAction> CREATOR =
                new Parcelable.Creator<FinishButtonAction>() {
                    @Override
                    public FinishButtonAction createFromParcel(Parcel p) {
                        return new FinishButtonAction();
                    }

                    @Override
                    public FinishButtonAction[] newArray(int size) {
                        return new FinishButtonAction[size];
                    }
                };
    }
}
