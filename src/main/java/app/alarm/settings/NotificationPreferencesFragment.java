/*
 * Shows a settings list with two notification toggles and keeps it in step with stored preferences
 * and the permission state. preferences is loaded in onCreate and the adapter is built in
 * onViewCreated. refreshPreferences runs from onResume and on every permission change, and
 * rebuilds the rows from storage and permissions. A toggle result arrives through
 * onAuthResultReceived: updatePreference writes the new value and sends tracking, then
 * updatePreferenceState patches the row already shown. The adapter's initial permission state is
 * saved with the instance state and handed to the new adapter after recreation.
 */
package app.alarm.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consent.util.SharedHelper;
import app.decoration.ListItemDecoration;
import app.decor.InsetDividerDecoration2;
import app.decor.SpacingItemDecoration;
import app.dialog2.ResultCallback;
import app.feeding.list.FeedAdapter;
import app.helpers.AppHelpers;
import app.tracking4.TrackingHelper;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.view.insets.EdgeToEdgeKt;

import app.preferences.PreferencesAccess;

import com.zennezo.R;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.FeedState;
import com.zennezo.utils.LabeledValue;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class NotificationPreferencesFragment extends BaseNotificationPreferencesFragment
        implements ResultCallback {
    /**
     * Bundle key under which the adapter's initial permission state is saved and read back in
     * onViewCreated.
     */
    public static final String KEY_PERMISSIONS_STATE =
            "PregnancyAndParentingNotificationPreferencesFragment".concat(".NOTIFICATIONS_PERMISSIONS_STATE");

    /**
     * Keys read from the auth result bundle: the preference key of the toggled row and its new
     * checked state.
     */
    public static final String KEY_STATUS = "PregnancyAndParentingNotificationPreferencesFragment".concat(".STATUS_KEY");

    public static final String KEY_IS_CHECKED = "PregnancyAndParentingNotificationPreferencesFragment".concat(".IS_CHECKED");

    public RecyclerView recyclerView;
    public FeedAdapter adapter;
    public SharedPreferences preferences;

    /**
     * Handed to the adapter, and also invoked directly when result 36 arrives.
     */
    public final FeedingDispatcher listener = new FeedingDispatcher(this, 22);

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Copies the parent's tracking info and overrides the page fields; the theme entry follows
        // the current dark mode setting.
        ScreenSourceContext ctx = new ScreenSourceContext(getParentTrackingInfo());
        ctx.subSource = "settings";
        ctx.tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()));
        ctx.section = "settings";
        ctx.pageType = "manage_general_notifications";
        ctx.pageId = "manage_general_notifications";
        return ctx;
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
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
    @NonNull
    public final String[] getChannelIds() {
        return new String[]{"ch_0"};
    }

    @Override
    public final String getImageUrl() {
        return "settings";
    }

    @Override
    public final String getLabel() {
        return "8bb28f375b2b415dbebdcb5dcdd574ce";
    }

    @Override
    public final String getLink() {
        return "manage_general_notifications";
    }

    @Override
    public final void onPermissionStateChanged(FeedState state) {
        super.onPermissionStateChanged(state);
        // Redraws the toggles after the base class has handled the new state, since every toggle's
        // flag depends on it.
        refreshPreferences();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_pwk_preferences, container, false);
        recyclerView = fragmentView.findViewById(android.R.id.list);

        return fragmentView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any view exists; refreshPreferences and updatePreference both read it and
        // assume it is set.
        preferences = PreferencesAccess.getPreferences(requireContext());
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshPreferences();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        final FeedAdapter adapter = this.adapter;
        if (adapter != null) {
            // Only the initial state is saved; the current state is read again by
            // refreshPreferences after recreation.
            outState.putParcelable(KEY_PERMISSIONS_STATE, adapter.getInitialState());
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatActivity) requireActivity()).getSupportActionBar()
                .setTitle(R.string.notification_preferences_page_title);

        final Context context = requireContext();

        recyclerView.addItemDecoration(new SpacingItemDecoration(context));
        recyclerView.addItemDecoration(new InsetDividerDecoration2(context));
        recyclerView.addItemDecoration(new ListItemDecoration(context, 18));

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);
        // With no item animator, rows change without animation when rebuildRows runs.
        recyclerView.setItemAnimator(null);

        // Null on a first start, so the adapter starts without an initial state and
        // refreshPreferences sets one later.
        final FeedState oldState =
                savedInstanceState != null ? AppHelpers.getParcelableCompat(savedInstanceState, KEY_PERMISSIONS_STATE, FeedState.class) : null;

        final FeedAdapter adapter = new FeedAdapter(context, oldState, this.listener);
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public final void refreshPreferences() {
        final FeedAdapter adapter = this.adapter;
        // Returns early while the view is not built yet, for example when a permission change
        // arrives before onViewCreated.
        if (adapter == null) {
            return;
        }

        final com.lansano.otpublishers.headless.Internal.Network.f_2 holder = getOneTrustManager();
        final FeedState state = holder != null ? (FeedState) holder.d : null;
        // enabled is false when there is no state or when any permission maps to FALSE. Example:
        // permissions {a: true, b: false} give false, so both toggles show off whatever is stored.
        final boolean enabled = state != null && !state.permissions.containsValue(Boolean.FALSE);

        final ArrayList<NotificationPreference> items = new ArrayList<>(2);

        final List enumeratedValues = Arrays.asList(
                com.lansano.otpublishers.headless.Internal.Helper.b_2.a(getContext(), 2, 2130903082, 2130903083));

        // -1 or any value outside the enumerated list marks the notification as switched on
        int value = preferences.getInt("pwknot_status", -1);
        // match keeps the matching value, but only its comparison with -1 is used, so a listed
        // value of -1 also leaves it at -1. Example: if the list holds 0, a stored 0 makes match 0
        // and the row shows off.
        int match = -1;
        for (Object entry : enumeratedValues) {
            final int candidate = (Integer) ((LabeledValue) entry).value;
            if (candidate == value) {
                match = candidate;
                break;
            }
        }

        items.add(new NotificationPreference(
                match == -1 && enabled,
                "pwknot_status",
                getString(R.string.notification_preference_babygrowth_title),
                getString(R.string.notification_preference_babygrowth_description)));

        // The second row gets its stored value from a helper instead of a direct key read, and it
        // is checked against the same list.
        value = SharedHelper.getSymptomNotificationStatus(preferences);
        match = -1;
        for (Object entry : enumeratedValues) {
            final int candidate = (Integer) ((LabeledValue) entry).value;
            if (candidate == value) {
                match = candidate;
                break;
            }
        }

        items.add(new NotificationPreference(
                match == -1 && enabled,
                "symptnot_status",
                getString(R.string.notification_preference_symptoms_title),
                getString(R.string.notification_preference_symptoms_description)
        ));

        boolean changed = false;
        // List equality uses NotificationPreference.equals, so the rows are replaced only when a
        // key, flag, title or summary differs.
        if (!Objects.equals(adapter.getItems(), items)) {
            adapter.setItems(items);
            changed = true;
        }
        if (!Objects.equals(adapter.getState(), state)) {
            // The first state seen after the adapter is created becomes its initial state and is
            // not replaced later; a restored initial state is kept.
            if (adapter.getInitialState() == null) {
                adapter.setInitialState(state);
            }
            adapter.setState(state);
            adapter.setShowNotice(state != null && state.enabled);
            changed = true;
        }

        // Rows are rebuilt once, even when both the items and the state changed.
        if (changed) {
            adapter.rebuildRows();
        }
    }

    @Override
    public final void onResultReceived(int requestId, Bundle params) {
        // Result 36 replays the listener's click with the fragment's root view if that view still
        // exists; other ids are ignored.
        switch (requestId) {
            case 36: {
                final View view = getView();
                if (view != null) {
                    listener.onClick(view);
                }
            }
            break;
        }
    }

    @Override
    public final void onAuthResultReceived(int requestId, Bundle params) {
        switch (requestId) {
            case 1: {
                final String status = params.getString(KEY_STATUS);
                final boolean enabled = params.getBoolean(KEY_IS_CHECKED);
                // The value is stored first, then the row already shown is updated, so the screen
                // matches storage without a full refresh.
                updatePreference(status, enabled);
                updatePreferenceState(status, enabled);
            }
            break;
        }
    }

    @Override
    public final void onResultCancelled(int requestId, Bundle params) {

    }

    //Stores the toggle state for the given preference key and tracks the change
    public final void updatePreference(final String status, final boolean checked) {

        // -1 for on matches the default that refreshPreferences reads as on; off writes 0.
        final int value = checked ? -1 : 0;
        final SharedPreferences.Editor editor = preferences.edit();

        final TrackingManager trackingManager = getTracker();

        // Each of the two known keys sends its own opt-in or opt-out event and toggle tracking;
        // any other key is written without tracking.
        if ("pwknot_status".equals(status)) {
            final LinkedHashMap<String, String> properties = new LinkedHashMap<>();
            // The label follows from value: checked gives -1 and "Enabled", unchecked gives 0 and
            // "Disabled".
            trackingManager.getConsentManager().n(properties, "Notification_perm_wk",
                    value != -1 && value != 4 && value != 6 ? "Disabled" : "Enabled");
            // User properties are sent only if the consent store added something, to every
            // tracker on the main thread (as TrackingManager sends the whole set).
            if (!properties.isEmpty()) {
                TrackingHelper.checkMainThread();
                for (app.consent2.CommonUtils target : trackingManager.getTrackers()) {
                    target.onSettings(properties);
                }
            }
            trackingManager.dispatchEvent(null, checked ? "Push_pp_optin" : "Push_pp_optout", trackingManager.buildScreenParams("Update_profile", "Settings"));
            trackingManager.trackOptInToggle(this, "general_preg_baby", checked);
        } else if ("symptnot_status".equals(status)) {
            trackingManager.dispatchEvent(null, checked ? "Push_symptom_optin" : "Push_symptom_optout", trackingManager.buildScreenParams("Update_profile", "Settings"));
            trackingManager.trackOptInToggle(this, "symptoms", checked);

        }
        // The editor was opened before tracking and is committed last; apply writes in the
        // background.
        editor.putInt(status, value).apply();
    }

    //Replaces the matching item with a copy that holds the new state
    public final void updatePreferenceState(final String status, final Boolean state) {
        final FeedAdapter adapter = this.adapter;
        // There is nothing to patch before the adapter and its items exist.
        if (adapter == null || adapter.getItems() == null) {
            return;
        }

        final List<NotificationPreference> items = adapter.getItems();

        for (int i = 0; i < items.size(); i++) {
            NotificationPreference preference = items.get(i);
            // Only the first row with this key is changed, and only when its flag differs.
            if (preference.key.equals(status)
                    && !Objects.equals(preference.enabled, state)) {

                final NotificationPreference replacement =
                        new NotificationPreference(preference.enabled,
                                preference.key,
                                preference.title,
                                preference.summary);
                replacement.enabled = state;
                // Inserting at i and then removing i + 1 swaps in the copy at the same position.
                // The list from getItems is changed in place, so no setItems call follows.
                items.add(i, replacement);
                items.remove(i + 1);

                adapter.rebuildRows();
                break;
            }
        }
    }
}
