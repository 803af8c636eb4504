/*
 * A screen offering three actions (add a pregnancy, add a child, or start trying to conceive),
 * each of which logs a tracking event and opens the settings screen with "no_mode" arguments. A
 * tap first checks the cached authorization state. An authorized user goes straight to the action.
 * Otherwise an auth prompt is requested with a per-action request code, and
 * onAuthorizationComplete maps that code back to the same action. It also turns a successful
 * result for request code 1 into a search launch.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.NavigationMenuSelector;
import com.zennezo.ui.SearchActivity;
import com.zennezo.ui.SearchPromptActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.utils.CallbackUtils;
import com.qualalia.view.R;

public class NoPregnancyFragment
    extends BaseAccountFragment
    implements View.OnClickListener {

    /**
     * These codes record which action to resume once authorization finishes;
     * onAuthorizationComplete switches on them, so each must stay unique.
     */
    private static final int REQUEST_AUTH_ADD_PREGNANCY = 112;
    private static final int REQUEST_AUTH_ADD_CHILD = 113;
    private static final int REQUEST_AUTH_ADD_TTC = 114;

    /**
     * Filled in onAttach by looking up a NavigationMenuSelector callback through CallbackUtils
     * relative to this fragment.
     */
    public NavigationMenuSelector mNavigationMenuSelector;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_not_current_pregnant, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is the listener for all three buttons; onClick tells them apart by view id.
        view.findViewById(R.id.add_pregnancy).setOnClickListener(this);
        view.findViewById(R.id.add_child).setOnClickListener(this);
        view.findViewById(R.id.add_ttc).setOnClickListener(this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mNavigationMenuSelector = CallbackUtils.getCallback(this, NavigationMenuSelector.class);
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 is handled here: the query text and search
        // method from the returned data are copied into a new SearchActivity intent. Any other
        // code or result goes to the base class.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final Intent intent = new Intent(requireContext(), SearchActivity.class);
            intent.putExtra(SearchActivity.QUERY_TEXT,
                    data.getStringExtra(SearchPromptActivity.TEXT_KEY));
            intent.putExtra(SearchActivity.SEARCH_METHOD_EXTRA,
                    data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY));
            startActivity(intent);
        } else {
            super.onActivityResultCompat(requestCode, resultCode, data);
        }
    }

    public final void openAddPregnancySettings() {
        // The event is logged before the settings screen opens, with "no_mode" for each
        // mode-related field and the localized button label last.
        getTrackingManager().trackAddPregnancyTap(
                getTrackingScreen(),
                "Add_pregnancy",
                "no_mode",
                "no_mode",
                "no_mode",
                "no_mode",
                "no_mode",
                getString(R.string.fragment_no_mode_action_add_pregnancy));
        // The same SettingsActivity intent serves all three actions; only the prepared extras
        // differ.
        final Intent intent = SettingsActivity.getIntent(requireContext());
        intent.putExtras(SettingsActivity.prepareAddPregnancyArgs("no_mode"));
        startActivity(intent);
    }

    public final void openAddChildSettings() {
        getTrackingManager().trackAddChildTap(getTrackingScreen(),
                "Add_child",
                "no_mode",
                "no_mode",
                "no_mode",
                "no_mode",
                "no_mode",
                getString(R.string.fragment_no_mode_action_add_baby));
        final Intent intent = SettingsActivity.getIntent(requireContext());
        intent.putExtras(SettingsActivity.prepareAddChildArgs("no_mode"));
        startActivity(intent);
    }

    public final void openTryToConceiveSettings() {
        // Unlike the other two actions, this event passes only the screen and the section, without
        // a label or mode fields.
        getTrackingManager().trackTryToConceiveTap(
                getTrackingScreen(),
                getTrackingSection());
        final Intent intent = SettingsActivity.getIntent(requireContext());
        intent.putExtras(SettingsActivity.prepareAddTryingToConceiveArgs("no_mode"));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.add_child) {
            // For example, an unauthorized tap on add_child requests a prompt with code 113, which
            // onAuthorizationComplete later turns into openAddChildSettings.
            if (getCached().isAuthorized()) {
                openAddChildSettings();
            } else {
                requestAuthPrompt(REQUEST_AUTH_ADD_CHILD, null);
            }
        } else if (id == R.id.add_pregnancy) {
            if (getCached().isAuthorized()) {
                openAddPregnancySettings();
            } else {
                requestAuthPrompt(REQUEST_AUTH_ADD_PREGNANCY, null);
            }
        } else if (id == R.id.add_ttc) {
            if (getCached().isAuthorized()) {
                openTryToConceiveSettings();
            } else {
                requestAuthPrompt(REQUEST_AUTH_ADD_TTC, null);
            }
        }
    }

    @Override
    public void onAuthorizationComplete(int requestCode, @Nullable Bundle args) {
        // Request codes other than the three defined here are ignored, so nothing opens for them.
        switch (requestCode) {
            case REQUEST_AUTH_ADD_CHILD:
                openAddChildSettings();
                break;
            case REQUEST_AUTH_ADD_PREGNANCY:
                openAddPregnancySettings();
                break;
            case REQUEST_AUTH_ADD_TTC:
                openTryToConceiveSettings();
                break;
        }
    }
}
