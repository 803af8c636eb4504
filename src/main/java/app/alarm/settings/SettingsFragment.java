/*
 * Shows the top settings screen with account, notification and privacy rows. It reports its screen
 * view as one named event, with page-view parameters built from this fragment. The subtitle,
 * description, image and link values are fixed strings returned to the base class.
 */
package app.alarm.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tracking4.TrackingManager;

import com.zennezo.R;
import com.zennezo.ui.survey.ViewClickDispatcher;

public class SettingsFragment extends BaseNotificationPreferencesFragment {
    @Override
    public final void onScreenTracked() {
        final TrackingManager tracker = getTracker();
        tracker.sendEvent("settings_notification_preferences_screen_view",
                TrackingManager.buildPageViewParams(this), null);
    }

    @Override
    public final String getSubtitle() {
        return "Settings";
    }

    @Override
    public final String getDescription() {
        return "Update_profile";
    }

    @Override
    public final String getImageUrl() {
        return "settings";
    }

    @Override
    public final String getLabel() {
        return "988e304d12cc4ec68aa77d3947431b6a";
    }

    @Override
    public final String getLink() {
        return "notifications_preferences";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);
        // One listener instance serves all three rows, and each new view gets its listeners here
        // again.
        final View.OnClickListener clickListener = new ViewClickDispatcher(this, 1);

        fragmentView.findViewById(R.id.item_account).setOnClickListener(clickListener);
        fragmentView.findViewById(R.id.item_notification).setOnClickListener(clickListener);
        fragmentView.findViewById(R.id.item_privacy).setOnClickListener(clickListener);

        return fragmentView;
    }
}
