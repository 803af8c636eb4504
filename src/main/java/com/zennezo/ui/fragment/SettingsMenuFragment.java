/*
 * Shows a settings menu with notification, profile and about entries. A click either opens the
 * matching SettingsActivity screen at once, when the auth state's shouldSync(1) is true, or issues
 * executeRequest with code 112, 113 or 114. onAuthResultReceived maps those same codes back to the
 * same open methods. Each open method sends its own tracking event, with the current action's
 * tactic as parent id, before starting SettingsActivity with different arguments. A child result
 * with code 1 is forwarded as a search to SearchActivity.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.zennezo.R;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.ui.SearchActivity;
import com.zennezo.ui.SearchPromptActivity;
import com.zennezo.ui.SettingsActivity;

import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;

public class SettingsMenuFragment extends BaseCallbackFragment
        implements View.OnClickListener, ScrollOffsetProvider {

    @Override
    public final String getCategory() {
        return null;
    }

    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 is handled here. The query text and search method extras
        // are copied from the result into a new SearchActivity intent, and every other result goes
        // to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final Context context = requireContext();

            final Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra(SearchActivity.QUERY_TEXT,
                    data.getStringExtra(SearchPromptActivity.TEXT_KEY));
            intent.putExtra(SearchActivity.SEARCH_METHOD_EXTRA,
                    data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY));
            startActivity(intent);
        } else {
            super.onChildActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final String getText2() {
        return "-";
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // The screen's context starts from the parent's tracking info and then overwrites five
        // fields with the same fixed value.
        final ScreenSourceContext ssc = new ScreenSourceContext(getParentTrackingInfo());
        ssc.subSource = "no_mode";
        ssc.tactic = "no_mode";
        ssc.section = "no_mode";
        ssc.pageType = "no_mode";
        ssc.pageId = "no_mode";
        return ssc;
    }

    @Override
    public final int getScrollOffset() {
        // The returned int is the colour that ContextCompat.getColor resolves for this resource,
        // in the current context.
        return ContextCompat.getColor(requireContext(), 2131099946);
    }

    @Override
    public final void onScreenTracked() {
        // The page view is sent every time this screen is reported as tracked.
        getTracker().trackScreenViewPage(this);
    }

    public final void openProfileSettings() {
        // The current action's tactic serves as both the tracking parent id and the argument for
        // SettingsActivity.
        final String parentId = getAction2().tactic;

        final TrackingManager tracker = getTracker();
        tracker.trackAddChildLinkClick(this,
                getString(2132018045),
                parentId);

        final Intent intent = new Intent(requireContext(), SettingsActivity.class);
        // The profile screen uses the WithFlag variant of the fragment args. Notifications use
        // buildFragmentArgs and about uses buildGroupArgs.
        intent.putExtras(SettingsActivity.buildFragmentArgsWithFlag(parentId));
        startActivity(intent);
    }

    public final void openNotificationSettings() {
        final String parentId = getAction2().tactic;

        final TrackingManager tracker = getTracker();
        tracker.trackAddPregnancyLinkClick(this,
                getString(2132018046),
                parentId);

        final Intent intent = new Intent(requireContext(), SettingsActivity.class);
        intent.putExtras(SettingsActivity.buildFragmentArgs(parentId));
        startActivity(intent);
    }

    public final void openAboutSettings() {
        final String parentId = getAction2().tactic;

        final TrackingManager tracker = getTracker();
        tracker.trackAddTtcLinkClick(this,
                parentId);

        final Intent intent = new Intent(requireContext(), SettingsActivity.class);
        intent.putExtras(SettingsActivity.buildGroupArgs(parentId));
        startActivity(intent);
    }

    @Override
    public final void onAuthResultReceived(int requestCode, Bundle result) {
        // These codes are the ones onClick passes to executeRequest, so each deferred click ends
        // in the same open method as a direct one. Other codes are ignored.
        switch (requestCode) {
            case 113: {
                openProfileSettings();
                break;
            }
            case 112: {
                openNotificationSettings();
                break;
            }
            case 114: {
                openAboutSettings();
                break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.settings_menu_notifications) {
            // The same shouldSync(1) check guards all three entries. When it fails, the open is
            // deferred through a request code instead of running now.
            if (presenter.getAuthState().shouldSync(1)) {
                openNotificationSettings();
            } else {
                executeRequest(112,
                        0,
                        null);
            }
        } else if (id == R.id.settings_menu_profile) {
            if (presenter.getAuthState().shouldSync(1)) {
                openProfileSettings();
            } else {
                executeRequest(113,
                        0,
                        null);
            }
        } else if (id == R.id.settings_menu_about) {
            if (presenter.getAuthState().shouldSync(1)) {
                openAboutSettings();
            } else {
                executeRequest(114,
                        0,
                        null);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the view is
        // returned unattached.
        final View v = inflater.inflate(2131624196, container, false);
        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.settings_menu_notifications)
                .setOnClickListener(this);
        view.findViewById(R.id.settings_menu_profile)
                .setOnClickListener(this);
        view.findViewById(R.id.settings_menu_about)
                .setOnClickListener(this);
    }
}
