/*
 * Entry screen with a search field and a dates button. Tapping search opens SearchPromptActivity
 * under request code 1. When that returns RESULT_OK, its text and search method are forwarded to a
 * new SearchActivity. The dates button asks the host, cast to MainActivity, to open page 6.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zennezo.R;
import com.zennezo.ui.DateSelectionHandler;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.ui.SearchActivity;
import com.zennezo.ui.SearchPromptActivity;
import com.zennezo.utils.CommonUtils;

public class SearchEntryFragment extends BaseFragment
        implements View.OnClickListener, ScrollOffsetProvider  {
    /**
     * Constant that is not read anywhere in this class.
     */
    public static final int SEARCH_TYPE = 0;

    public DateSelectionHandler viewModel;

    /**
     * Returns the search navigation bar color from resources.
     */
    @Override
    public int getScrollOffset() {
        return ContextCompat.getColor(requireContext(), R.color.feature_search_navigation_bar_color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must implement DateSelectionHandler and, for the dates button, must also be a
        // MainActivity.
        viewModel = CommonUtils.requireCallbackHost(this, DateSelectionHandler.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(
                R.layout.fragment_search_entry,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView returns the same view passed in, since the view is created by this point.
        View root = getView();
        root.findViewById(R.id.search).setOnClickListener(this);
        root.findViewById(R.id.btn_open_dates).setOnClickListener(this);
    }

    /**
     * Only request code 1 with RESULT_OK is handled. Cancelled prompts and other codes are
     * ignored.
     */
    @Override
    public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent(requireContext(), SearchActivity.class);
            i.putExtra(SearchActivity.QUERY_TEXT, data.getStringExtra(SearchPromptActivity.TEXT_KEY));
            i.putExtra(SearchActivity.SEARCH_METHOD_EXTRA, data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY));
            startActivity(i);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        final int id = v.getId();
        if (id == R.id.search) {
            final Intent intent = new Intent(requireContext(), SearchPromptActivity.class);
            // Request code 1 is the one that onChildActivityResult checks.
            handleActivityResult(1, intent);
        } else if (id == R.id.btn_open_dates) {
            ((MainActivity) viewModel).handleOpenPage(6);
        }
    }
}
