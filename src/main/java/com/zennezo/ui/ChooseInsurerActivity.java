/*
 * Lets the user pick an insurer from a list that loads in the background and is narrowed by a
 * search field, then returns the choice to the calling fragment. The caller launches it with
 * start, recognises the reply with isInsurerRequest and reads it with getInsurerFromResult.
 * Choosing the not-listed row returns a null insurer. A page name from the launching intent labels
 * the tracked screen and every tracked event. The loader fills the adapter once data arrives, and
 * each edit of the search text re-filters it.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zennezo.content.loaders.InsurersLoader;
import com.zennezo.content.model.Insurer;
import com.zennezo.tracking.AnalyticsTracker;
import com.zennezo.ui.adapter.InsurerAdapter;
import com.zennezo.utils.BitmapLoader;
import com.zennezo.utils.LoaderResult;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Map;

public class ChooseInsurerActivity extends BaseActivity {
    private static final String TAG = ChooseInsurerActivity.class.getSimpleName();

    /**
     * Extra keys are prefixed with the class name so they cannot clash with other extras in the
     * same intent.
     */
    private static final String EXTRA_INSURER = TAG + ".INSURER";
    private static final String EXTRA_PAGE = TAG + ".PAGE";

    private String pageName;

    private EditText searchEditText;
    private ListView resultsList;
    private InsurerAdapter adapter;

    public static void start(Fragment p_fragment, String p_page) {
        Context context = p_fragment.getActivity();
        Intent intent = new Intent(context, ChooseInsurerActivity.class);
        intent.putExtra(EXTRA_PAGE, p_page);
        // isInsurerRequest checks this same request code, so the two must change together.
        p_fragment.startActivityForResult(intent, 0xBEEF);
    }

    public static boolean isInsurerRequest(int requestCode) {
        return requestCode == 0xBEEF;
    }

    public static Insurer getInsurerFromResult(Intent intent) {
        // Returns null both for a missing intent and for a not-listed choice, whose extra was
        // stored as null.
        return intent == null ? null : (Insurer) intent.getParcelableExtra(EXTRA_INSURER);
    }

    // Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_insurer);

        Intent intent = getIntent();
        // Falls back to a fixed page name when the launcher gave none.
        if (intent != null && intent.hasExtra(EXTRA_PAGE)) {
            pageName = getIntent().getStringExtra(EXTRA_PAGE);
        }
        else {
            pageName = "Additional Information";
        }

        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        resultsList = (ListView) findViewById(R.id.insurers_results_list);
        resultsList.setOnItemClickListener(itemClickListener);
        searchEditText.addTextChangedListener(searchWatcher);

        adapter = new InsurerAdapter(this, new ArrayList<Insurer>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resultsList.setAdapter(adapter);

        LoaderManager loaderManager = getSupportLoaderManager();
        // starting loader
        loaderManager.initLoader(0, null, loaderCallbacks);

        if (savedInstanceState == null) {
            getTracker().trackScreen(pageName);
        }
    }

    // Callbacks

    private final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering runs on every change, so the visible positions always follow the current
            // search text.
            adapter.getFilter().filter(s);
            // First letter
            if (start == 0 && before == 0 && count > 0) {
                AnalyticsTracker tracker = getTracker();
                Map<String, String> info = tracker.createParams(pageName, "Registration");
                tracker.trackEvent("Insurance - autocomplete type", info);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // hide keyboard
            BitmapLoader.hideKeyboard(searchEditText);

            String event;
            // The position refers to the filtered list, so the adapter resolves it to the insurer
            // actually shown.
            Insurer insurer = adapter.getInsurer(position);
            // Compared by identity against the adapter's not-listed placeholder.
            if (insurer != InsurerAdapter.NOT_LISTED) {
                // Tap to select
                event = "Insurance - tap to select";
                AnalyticsTracker tracker = getTracker();
                tracker.trackEvent(event, tracker.createParams(pageName, "Registration"));
            }
            else {
                // The placeholder itself is not returned; the caller receives null instead.
                insurer = null;
                // Tap not listed
                event = "Insurance - tap not listed";
                String enteredText = searchEditText.getText().toString().trim();
                AnalyticsTracker tracker = getTracker();
                Map<String, String> info = tracker.createParams(pageName, "Registration");
                // The trimmed search text is added so the name of the unlisted insurer is
                // recorded.
                info.put("Insurancetextentered", enteredText);
                tracker.trackEvent(event, info);
            }

            Intent output = new Intent();
            output.putExtra(EXTRA_INSURER, insurer);
            // RESULT_OK is set in both branches; only the extra tells a selection apart from a
            // not-listed choice.
            setResult(RESULT_OK, output);
            finish();
        }
    };

    // Loader

    private final LoaderManager.LoaderCallbacks<LoaderResult<InsurersLoader.Result>> loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<InsurersLoader.Result>>() {

        @Override
        public Loader<LoaderResult<InsurersLoader.Result>> onCreateLoader(int id, Bundle args) {
            return id == 0 ? new InsurersLoader(ChooseInsurerActivity.this) : null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<InsurersLoader.Result>> loader,
                LoaderResult<InsurersLoader.Result> data) {
            // A failed or empty load leaves the current list untouched.
            if (loader.getId() == 0 && data.data != null && data.error == null) {
                // Fill the list
                InsurersLoader.Result hardcoreSplash = data.data;
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(hardcoreSplash.insurers);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<InsurersLoader.Result>> loader) {
            // Clears the list so it keeps no items from a reset loader.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };
}
