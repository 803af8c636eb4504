/*
 * Runs a search screen whose tabs come from a bit mask in the intent. Each set bit adds one tab
 * type with its fragment class and arguments. With more than one tab, a ViewPager2 with a
 * TabLayout shows them; with exactly one, that fragment is added to the container directly. A
 * query comes back from the prompt screen through onResultReceived, and applyQuery writes it into
 * the SearchView and hands it to every SearchResultsFragment2 in fragmentRegistry. The query, the
 * search method and the autocorrect flags are saved and restored across recreation, while the
 * prompt settings are read again from the intent on each creation.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter2.TabsPagerAdapter;
import app.helpers.AppHelpers;
import app.consent.ConsentDataHelper;
import app.view.insets.EdgeToEdgeKt;
import app.log.CrashLog;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import app.tracking4.TrackedScreen;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.AccountLoaderFragment;
import com.zennezo.ui.fragment.CommunitySearchMessagesFragment;
import com.zennezo.ui.fragment.GroupDetailFragment;
import com.zennezo.ui.fragment.GroupsFragment;
import com.zennezo.ui.fragment.SearchDiscussionsFragment;
import com.zennezo.ui.fragment.SearchResultsFragment;
import com.zennezo.ui.fragment.SearchResultsFragment2;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.ObserverRegistry;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseMenuActivity
        implements MarkerInterface, TrackedScreen, CustomTabsProvider {

    public static final String FRAGMENT =
            SearchActivity.class.getName() + ".FRAGMENT";
    public static final String GROUP =
            SearchActivity.class.getName() + "GROUP";
    public static final String LAST_QUERY =
            SearchActivity.class.getName() + ".LAST_QUERY";
    /**
     * Has the same string value as SEARCH_METHOD_EXTRA. The two never meet, because one is used
     * only in the saved-state bundle and the other only in intent extras.
     */
    public static final String SEARCH_METHOD_STATE =
            SearchActivity.class.getName() + ".SEARCH_METHOD";
    public static final String SEARCH_AUTOCORRECT_EVENT_FIRED =
            SearchActivity.class.getName() + ".SEARCH_AUTOCORRECT_EVENT_FIRED";
    public static final String PZN_ENTRY_TYPE =
            SearchActivity.class.getName() + ".PZN_ENTRY_TYPE";
    public static final String ITEM =
            SearchActivity.class.getName() + ".ITEM";

    public static final String SELECTION =
            SearchActivity.class.getName() + ".SELECTION";

    public static final String QUERY_TEXT =
            SearchActivity.class.getName() + ".QUERY_TEXT";
    public static final String SEARCH_METHOD_EXTRA =
            SearchActivity.class.getName() + ".SEARCH_METHOD";
    public static final String SEARCH_PROMPT_CONFIG =
            SearchActivity.class.getName() + ".SEARCH_PROMPT_CONFIG";
    public static final String SEARCH_PROMPT_ENABLED =
            SearchActivity.class.getName() + ".SEARCH_PROMPT_ENABLED";
    public static final String AUTOCORRECT_ENABLED =
            SearchActivity.class.getName() + ".AUTOCORRECT_ENABLED";

    /**
     * Holds the SearchResultsFragment2 observers that applyQuery notifies. onDestroy unregisters
     * all of them.
     */
    public final ObserverRegistry fragmentRegistry =
            new ObserverRegistry(SearchResultsFragment2.class);

    public String searchHint;

    public SearchView searchView;
    public String query;
    /**
     * Starts as true, is used as the fallback when restoring, and is set to true again on each
     * accepted prompt result.
     */
    public boolean autocorrectEnabled = true;
    /**
     * Cleared whenever applyQuery receives a query that differs from the current one, and saved
     * with the instance state.
     */
    public boolean autocorrectFired;
    public String searchMethod;
    /**
     * True between onPause and onResume.
     */
    public boolean paused;
    public boolean multipleTabs;
    public boolean promptEnabled;
    public Bundle promptConfig;
    public final FocusChangeHandler queryFocusListener =
            new FocusChangeHandler(this, 1);
    public final FocusChangeHandler queryTextListener =
            new FocusChangeHandler(this, 1);

    public com.zennezo.utils.CustomTabsLifecycleObserver navigationHelper;

    /**
     * Fires even when the query is unchanged: the view is updated and every registered fragment
     * still gets startSearch, and only the autocorrect flag depends on the query having changed.
     * TextUtils.equals treats two nulls as equal.
     */
    public final void applyQuery(String s) {
        if (!TextUtils.equals(query, s)) {
            autocorrectFired = false;
        }
        query = s;

        final SearchView view = searchView;

        if (view != null) {
            // The false argument only fills in the text and does not submit, so no query-text
            // callback runs the search a second time.
            view.setQuery(s, false);
            view.clearFocus();
        }

        // Take a snapshot of the registered observers before notifying them.
        final ObserverRegistry registry = this.fragmentRegistry;
        Object[] observers;
        // The copy is made under the registry lock, so startSearch calls run outside it and do not
        // iterate the live list while observers register or unregister.
        synchronized (registry) {
            int size = registry.observers.size();
            // The array is created with the registry's observer type, so toArray fills an array of
            // the element type the registry was built with.
            observers = (Object[]) Array.newInstance(registry.observerType, size);
            registry.observers.toArray(observers);
        }
        if (observers != null) {
            for (Object observer : observers) {
                ((SearchResultsFragment2) observer).startSearch(s);
            }
        }
    }

    @Override
    public final String getSubtitle() {
        return "Search";
    }

    @Override
    public final String getDescription() {
        return "Search";
    }

    @Override
    public final com.zennezo.utils.CustomTabsLifecycleObserver getCustomTabsConnector() {
        return this.navigationHelper;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.navigationHelper = new com.zennezo.utils.CustomTabsLifecycleObserver(this);

        final Intent intent = getIntent();

        // The default of 7 sets bits 1, 2 and 4. No tab uses bit 2, so an intent without this
        // extra gives the articles and questions tabs.
        final int pznEntryType =
                intent.getIntExtra(PZN_ENTRY_TYPE, 7);

        final Bundle extras = intent.getExtras();
        // Each tab's type equals its bit, which the SELECTION lookup below matches against.
        final List<TabSpec> items = new ArrayList<>(3);

        if ((pznEntryType & 1) == 1) {
            items.add(new TabSpec(
                    1,
                    R.string.articles,
                    SearchResultsFragment.class,
                    null
            ));
        }

        if ((pznEntryType & 4) == 4) {
            items.add(
                    new TabSpec(
                            4,
                            R.string.questions,
                            SearchDiscussionsFragment.class,
                            Bundle.EMPTY
                    )
            );
        }

        // The group tab reads ITEM as a Group2, while the two discussion tabs below read ITEM as a
        // Topic2 and GROUP as a Group2.
        if ((pznEntryType & 8) == 8) {
            final Bundle extra2 = new Bundle(1);
            final Parcelable group = AppHelpers.getParcelableCompat(
                    extras,
                    ITEM,
                    Group2.class
            );
            extra2.putParcelable(GroupDetailFragment.GROUP_ARG, group);
            items.add(
                    new TabSpec(
                            8,
                            R.string.groups,
                            GroupDetailFragment.class,
                            extra2
                    )
            );
        }

        if ((pznEntryType & 16) == 16) {
            final Bundle extra2 = new Bundle(2);
            final Parcelable topic = AppHelpers.getParcelableCompat(
                    extras,
                    ITEM,
                    Topic2.class
            );
            extra2.putParcelable(CommunitySearchMessagesFragment.TOPIC_ARG, topic);
            final Parcelable group = AppHelpers.getParcelableCompat(
                    extras,
                    GROUP,
                    Group2.class
            );
            extra2.putParcelable(CommunitySearchMessagesFragment.GROUP_ARG, group);
            items.add(
                    new TabSpec(
                            16,
                            R.string.discussions,
                            CommunitySearchMessagesFragment.class,
                            extra2
                    )
            );
        }

        // Same arguments as bit 16, with tree view also turned on. Both tabs carry the discussions
        // label.
        if ((pznEntryType & 32) == 32) {
            final Bundle extra2 = new Bundle(3);
            final Parcelable topic = AppHelpers.getParcelableCompat(
                    extras,
                    ITEM,
                    Topic2.class
            );
            extra2.putParcelable(CommunitySearchMessagesFragment.TOPIC_ARG, topic);
            final Parcelable group = AppHelpers.getParcelableCompat(
                    extras,
                    GROUP,
                    Group2.class
            );
            extra2.putParcelable(CommunitySearchMessagesFragment.GROUP_ARG, group);
            extra2.putBoolean(CommunitySearchMessagesFragment.TREE_VIEW_ENABLED_ARG, true);
            items.add(
                    new TabSpec(
                            32,
                            R.string.discussions,
                            CommunitySearchMessagesFragment.class,
                            extra2
                    )
            );
        }

        // Bit 128 is checked before bit 64, so a mask with both places the profile tab ahead of
        // the videos tab.
        if ((pznEntryType & 128) == 128) {
            items.add(
                    new TabSpec(
                            128,
                            R.string.profile,
                            AccountLoaderFragment.class,
                            Bundle.EMPTY
                    )
            );
        }

        if ((pznEntryType & 64) == 64) {
            items.add(
                    new TabSpec(
                            64,
                            R.string.videos,
                            GroupsFragment.class,
                            Bundle.EMPTY
                    )
            );
        }

        final List<TabSpec> tabList = Collections.unmodifiableList(items);

        // The layout and the branch below depend on this: two or more tabs use the tab layout, one
        // or none use the plain container.
        this.multipleTabs = tabList.size() > 1;

        setContentView(multipleTabs
                ? R.layout.search_activity_tabs
                : R.layout.search_activity);

        // A fresh start takes the query and search method from the intent. A recreation restores
        // all four saved values instead, and autocorrectFired is set only in that case.
        if (savedInstanceState == null) {
            this.query = intent.getStringExtra(QUERY_TEXT);
            this.searchMethod = intent.getStringExtra(SEARCH_METHOD_EXTRA);
        } else {
            this.query = savedInstanceState.getString(LAST_QUERY);
            this.autocorrectEnabled = savedInstanceState.getBoolean(
                    AUTOCORRECT_ENABLED,
                    autocorrectEnabled
            );
            this.searchMethod = savedInstanceState.getString(SEARCH_METHOD_STATE);
            this.autocorrectFired =
                    savedInstanceState.getBoolean(SEARCH_AUTOCORRECT_EVENT_FIRED);
        }

        // The prompt config is read again on each creation, and the hint is set only when the
        // config is present.
        this.promptConfig = intent.getBundleExtra(SEARCH_PROMPT_CONFIG);
        if (this.promptConfig != null) {
            this.searchHint =
                    promptConfig.getString(
                            SearchPromptActivity.SEARCH_HINT_KEY
                    );
        }
        // Defaults to true. When it is false there is no search menu, and the query is shown as
        // the toolbar title instead.
        this.promptEnabled = intent.getBooleanExtra(
                SEARCH_PROMPT_ENABLED,
                true
        );

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        if (!promptEnabled) {
            ab.setTitle(query);
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (multipleTabs) {
            final TabLayout tabLayout = findViewById(R.id.tabs);
            EdgeToEdgeKt.setupTabInsets(tabLayout);
            final ViewPager2 viewPager = findViewById(R.id.viewpager);
            final TabsPagerAdapter adapter =
                    new TabsPagerAdapter(
                            this,
                            fragmentManager,
                            this.getLifecycle(),
                            tabList
                    );
            viewPager.setAdapter(adapter);

            new TabLayoutMediator(tabLayout, viewPager,
                    new com.google.firebase.crashlytics.internal.concurrency.b_2(adapter, 10)).attach();

            // The initial tab is chosen only on first creation and only when SELECTION is present.
            // The first tab whose type equals the value wins, and the default of 1 means articles.
            // A value that matches no tab leaves the pager on its first page.
            if (savedInstanceState == null && intent.hasExtra(SELECTION)) {
                final int type = intent.getIntExtra(SELECTION, 1);
                int idx = -1;
                for (int i = 0; i < tabList.size(); ++i) {
                    final TabSpec tabSpec = tabList.get(i);
                    if (tabSpec.type == type) {
                        idx = i;
                        break;
                    }
                }
                if (idx > -1) {
                    viewPager.setCurrentItem(idx, false);
                }
            }
        } else {
            // Covers both one tab and none. With an empty list, as for a mask with no tab bits,
            // get(0) throws IndexOutOfBoundsException.
            final TabSpec tabSpec = tabList.get(0);
            final Fragment fragment =
                    fragmentManager.findFragmentByTag(FRAGMENT);
            // After recreation the fragment manager already holds the fragment under FRAGMENT, so
            // a new one is not added.
            if (fragment == null) {
                try {
                    // Needs a no-argument constructor on the fragment class. Any reflection
                    // failure is logged and leaves the container empty.
                    final Object uncheckedCast =
                            tabSpec.fragmentClass.getDeclaredConstructor().newInstance();
                    Fragment fragment2 = (Fragment) uncheckedCast;
                    fragment2.setArguments(tabSpec.arguments);
                    final FragmentTransaction transaction =
                            fragmentManager.beginTransaction();
                    transaction.add(R.id.fragment, fragment2, FRAGMENT);
                    // commitNow applies the transaction synchronously, before onCreate returns.
                    transaction.commitNow();
                } catch (@NonNull IllegalAccessException | InstantiationException |
                         NoSuchMethodException | InvocationTargetException ex) {
                    CrashLog.logErrorWithCause(
                            "SearchActivity",
                            "Unable to create fragment",
                            ex
                    );
                }
            }
        }

        // Same timer wiring as on other screens: a MiniTimerView in the miniTimerView container,
        // with its observer tied to this lifecycle.
        ConsentDataHelper timerHelper = new ConsentDataHelper(this, 9);
        timerHelper.callbacks =
                new MiniTimerView((ViewGroup) this.findViewById(R.id.miniTimerView), null, true);
        this.getLifecycle().addObserver((LifecycleBinding) timerHelper.observer);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The search item exists only when the prompt is enabled, so searchView stays null
        // otherwise, and applyQuery and onResultReceived check for that.
        if (promptEnabled) {
            getMenuInflater().inflate(R.menu.search_activity_options_menu, menu);
            final MenuItem searchItem = menu.findItem(R.id.menu_search);
            searchItem.expandActionView();
            searchView = (SearchView) searchItem.getActionView();
            searchView.setIconifiedByDefault(false);
            searchView.setSubmitButtonEnabled(false);
            // A maximum width of Integer.MAX_VALUE lets the expanded field stretch across the
            // whole toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.clearFocus();
            // TYPE_NULL gives the field no text-editing input type.
            searchView.setInputType(InputType.TYPE_NULL);
            searchView.setOnQueryTextFocusChangeListener(queryFocusListener);
            searchView.setOnQueryTextListener(queryTextListener);

            if (searchHint != null) {
                searchView.setQueryHint(searchHint);
            }
            CommonUtils.removeSearchViewStartPadding(this.searchView);

            // Puts the current or restored query back into the field without submitting it.
            final String curQuery = this.query;
            if (!TextUtils.isEmpty(curQuery)) {
                searchView.setQuery(curQuery, false);
            }
        }
        super.onCreateOptionsMenu(menu);
        // Always returns true, with or without the prompt menu.
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes every fragment observer so that no later applyQuery reaches them.
        this.fragmentRegistry.unregisterAll();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return switch (item.getItemId()) {
            // Starts the declared parent activity, or StartupActivity when none is declared, and
            // then finishes this screen.
            case android.R.id.home -> {
                final Intent parentIntent = NavUtils.getParentActivityIntent(this);
                startActivity(parentIntent == null
                        ? new Intent(this, StartupActivity.class)
                        : parentIntent);
                finish();
                yield true;
            }
            default -> super.onOptionsItemSelected(item);
        };
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.paused = false;
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LAST_QUERY, query);
        outState.putBoolean(AUTOCORRECT_ENABLED, autocorrectEnabled);
        outState.putString(SEARCH_METHOD_STATE, searchMethod);
        outState.putBoolean(SEARCH_AUTOCORRECT_EVENT_FIRED, autocorrectFired);
    }

    /**
     * Focus is cleared for any result. Only request code 1 with RESULT_OK changes state: it takes
     * the prompt's text and search method, turns autocorrect back on and runs the query through
     * applyQuery.
     */
    @Override
    public final void onResultReceived(int requestCode, int code, Intent data) {
        final SearchView view = this.searchView;
        if (view != null) {
            view.clearFocus();
        }

        if (requestCode == 1 &&
                code == RESULT_OK) {
            final String query = data.getStringExtra(SearchPromptActivity.TEXT_KEY);
            searchMethod = data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY);
            autocorrectEnabled = true;
            applyQuery(query);
        }
    }

    @Override
    public final void onFirstScreenTracked() {
        getTracker().trackScreenView(this, "Search", "Search", null);
    }
}
