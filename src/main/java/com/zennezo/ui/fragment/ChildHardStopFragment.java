/*
 * Shows a stop screen that offers two ways onward: a community button and a search button. The
 * community button switches the host navigation to the community item. The search button opens a
 * search prompt for a result, then starts the search screen with the returned text and search
 * method. The navigation selector is looked up in onCreate, before the view exists or any click
 * can reach onClick.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.NavigationMenuItem;
import com.zennezo.ui.NavigationMenuSelector;
import com.zennezo.ui.SearchActivity;
import com.zennezo.ui.SearchPromptActivity;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class ChildHardStopFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = FragmentUtils.getTag(ChildHardStopFragment.class);

    public NavigationMenuSelector navigationMenuSelector;

    public ChildHardStopFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_hard_stop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(getView());
    }

    public final void initUI(View view) {
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.community).setOnClickListener(this);
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onClick uses for the search prompt. Other results, and
        // cancelled prompts, go to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(requireContext(), SearchActivity.class);
            // Copies the prompt's text and search method from the result into the search screen's
            // extras under that screen's own keys.
            intent.putExtra(
                    SearchActivity.QUERY_TEXT,
                    data.getStringExtra(SearchPromptActivity.TEXT_KEY)
            );
            intent.putExtra(
                    SearchActivity.SEARCH_METHOD_EXTRA,
                    data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY)
            );
            startActivity(intent);
        } else {
            super.onActivityResultCompat(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.community:
                navigationMenuSelector.selectMenuItem(NavigationMenuItem.COMMUNITY, null);
                break;
            case R.id.search:
                Intent intent = new Intent(requireContext(), SearchPromptActivity.class);
                startActivityForResultCompat(intent, 1);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Found through CallbackUtils from this fragment, presumably from its host.
        navigationMenuSelector =
                CallbackUtils.getCallback(this, NavigationMenuSelector.class);
    }

    public static ChildHardStopFragment getInstance() {
        return new ChildHardStopFragment();
    }
}
