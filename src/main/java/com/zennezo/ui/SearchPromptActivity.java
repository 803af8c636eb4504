/*
 * Shows a search field in the toolbar and, when autocomplete is enabled, a list of suggestions
 * under it. The query text comes from saved state when the activity is recreated, and from the
 * TEXT_KEY extra otherwise; onSaveInstanceState writes it back under LAST_TEXT_KEY. onCreate reads
 * the launch options and, only with autocomplete on, builds the list and its adapter.
 * onCreateOptionsMenu then expands the search view, fills in the query and, again only with
 * autocomplete on, starts loader 1. The listener fields are created once per instance and handed
 * to the adapter, the search view and the loader manager.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.SuggestionAdapter3;
import bridge.BridgeItemDecoration;
import app.ui.bridge.DispatchingCallback;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import app.decor.ViewTypeDividerDecoration;
import app.view.insets.EdgeToEdgeKt;
import app.tracking4.TrackableAction;
import app.tracking4.TrackingManager;

import java.util.LinkedHashMap;

/**
 * Activity that contains search view and suggestion list
 *
 */
public class SearchPromptActivity extends BaseMenuActivity {

    /**
     * Each key is prefixed with the fully qualified class name, so TEXT_KEY becomes
     * "com.zennezo.ui.SearchPromptActivity.TEXT".
     */
    public static final String LAST_TEXT_KEY =
            SearchPromptActivity.class.getName() + ".LAST_TEXT";
    public static final String TEXT_KEY =
            SearchPromptActivity.class.getName() + ".TEXT";
    public static final String SEARCH_METHOD_KEY =
            SearchPromptActivity.class.getName() + ".SEARCH_METHOD";
    public static final String AUTOCOMPLETE_ENABLED_KEY =
            SearchPromptActivity.class.getName() + ".AUTOCOMPLETE_ENABLED";
    public static final String SEARCH_HINT_KEY =
            SearchPromptActivity.class.getName() + ".SEARCH_HINT";
    public static final String TRACKING_ACTION_KEY =
            SearchPromptActivity.class.getName() + ".TRACKING_ACTION";

    public String query;
    public ActivityMessageHandler helper;
    public SearchView searchView;
    public SuggestionAdapter3 adapter;
    /**
     * Overwritten in onCreate with a default of true, so a launch without the extra still shows
     * the suggestion list.
     */
    public boolean autocompleteEnabled = true;
    public String queryHint;
    public TrackableAction trackingAction;

    public final DispatchingCallback dispatchingCallback = new DispatchingCallback(this, 20);

    /**
     * The same instances are passed to initLoader, setOnQueryTextListener and the adapter, so each
     * one keeps this activity for its whole life.
     */
    public final androidx.appcompat.view.menu.n_2 loaderCallbacks =
            new androidx.appcompat.view.menu.n_2((Object) this, 16);

    public final com.lansano.otpublishers.headless.UI.fragment.d_2 queryTextListener =
            new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 8);

    public final androidx.core.view.e_2 itemClickListener =
            new androidx.core.view.e_2(this, 22);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_search_help_recycler_view);

        Intent intent = getIntent();
        // Saved state wins over the launch extra, so after recreation the last text is restored
        // and not the original one; it may be null if query was null when saved.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(LAST_TEXT_KEY);
        } else {
            query = intent.getStringExtra(TEXT_KEY);
        }

        this.autocompleteEnabled = intent.getBooleanExtra(AUTOCOMPLETE_ENABLED_KEY, true);
        this.queryHint = intent.getStringExtra(SEARCH_HINT_KEY);
        this.trackingAction = CommonUtils.getParcelableExtraCompat(intent,
            TRACKING_ACTION_KEY,
            TrackableAction.class);
        this.helper = new ActivityMessageHandler(this, 2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar() is not null here because the toolbar was installed as the support
        // action bar on the line above.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // With autocomplete off, the list gets no layout manager or adapter and adapter stays
        // null; the loader is skipped for the same reason in onCreateOptionsMenu.
        if (autocompleteEnabled) {
            RecyclerView list = findViewById(android.R.id.list);
            list.addItemDecoration(new ViewTypeDividerDecoration(list.getContext(),
                    111));
            list.addItemDecoration(new BridgeItemDecoration(RecyclerView.VERTICAL,
                    this,
                    this));
            EdgeToEdgeKt.setupRecyclerInsets(list);
            list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            adapter = new SuggestionAdapter3(this);
            // Clicks on suggestion rows reach itemClickListener through the adapter's activityRef
            // field.
            adapter.activityRef = itemClickListener;
            list.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Expanding the action view at once, together with setIconifiedByDefault(false), shows an
        // open text field and not a search icon.
        searchItem.expandActionView();

        searchView = (SearchView) searchItem.getActionView();
        // IME_ACTION_SEARCH shows a search key on the keyboard; IME_FLAG_NO_EXTRACT_UI keeps the
        // keyboard from switching to its full-screen editor in landscape.
        searchView.setImeOptions(
                EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        // Integer.MAX_VALUE lifts SearchView's default width limit so the field can span the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // SearchView's own dropdown is not used; suggestions appear in the RecyclerView.
        searchView.setSuggestionsAdapter(null);
        searchView.setOnQueryTextListener(queryTextListener);
        if (queryHint != null) searchView.setQueryHint(queryHint);
        CommonUtils.removeSearchViewStartPadding(searchView);

        if (!TextUtils.isEmpty(query)) {
            // Passing false as the second argument fills in the text without submitting it.
            searchView.setQuery(query, false);
        }
        searchView.requestFocus();

        if (autocompleteEnabled) {
            // initLoader with id 1 reuses an existing loader of that id, for example after a
            // rotation, and only creates one if none exists.
            LoaderManager.getInstance(this).initLoader(
                    1,
                    null,
                    loaderCallbacks);
        }

        // The superclass result is ignored; returning true keeps the menu shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset listeners
        if (searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(null);
        }
        // Pairs with helper.register() in onResumeFragments. helper is created in onCreate, so it is
        // set by the time this runs.
        helper.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // getParentActivityIntent returns null when no parent activity is declared, so
            // StartupActivity is the fallback.
            if (upIntent == null) {
                upIntent = new Intent(this, StartupActivity.class);
            }
            startActivity(upIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        helper.register();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putString(LAST_TEXT_KEY, query);
    }

    @NonNull
    @Override
    public String getImageUrl() {
        return "search";
    }

    @NonNull
    @Override
    public String getSubtitle() {
        return "Search";
    }

    @NonNull
    @Override
    public String getLink() {
        // Returned as fixed text; other code may depend on this exact value, so keep it unchanged.
        return "81351b6a343545f79f57a4e513466fe0";
    }

    @NonNull
    @Override
    public String getDescription() {
        return "Search";
    }

    @NonNull
    @Override
    public String getLabel() {
        return "search";
    }

    @Override
    public void trackScreenView() {
        TrackingManager tm = getTracker();
        // LinkedHashMap keeps the page fields in the order putPageFields inserts them.
        LinkedHashMap details = new LinkedHashMap<>();
        TrackingManager.putPageFields(details, this);
        tm.sendEvent("snowplow_stage_detail_search_promt_screen_view",
                details,
                null);
    }
}
