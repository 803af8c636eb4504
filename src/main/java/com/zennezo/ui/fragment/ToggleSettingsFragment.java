/*
 * Settings screen for measurement units, two feature toggles and the app theme. onViewCreated
 * binds the two unit spinners, the two switches and the theme selector, then calls
 * applyAccountSettings. That method also runs on onAccountReady and onAccountValidated to reload
 * the values from the account profile. Without an account the controls are disabled and the
 * switches shown on, and the toggle sections' visibility follows a remote config flag. The theme
 * selection is read from SharedPreferences obtained in onCreateView.
 */
package com.zennezo.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.view.SwitchCompat;

import app.account.AccountProfile;
import statebuilder.StateStoreBuilder;
import app.feed.model.AccountSettings;
import app.preferences.PreferencesAccess;
import state.StateStore;

public class ToggleSettingsFragment extends BaseCallbackFragment
        implements View.OnClickListener {
    public SharedPreferences preferences;
    public SwitchCompat lpSwitch;
    public SwitchCompat btdSwitch;
    public View lpSection;
    public View btdSection;
    public MaterialButtonToggleGroup appearanceToggle;
    public SpinnerPreferenceBinder msysSelector;
    public UnitSpinner msysLqdSelector;

    @Override
    public final String getCategory() {
        return getParentScreenKey();
    }

    @Override
    public final void onAccountReady(AccountProfile accountProfile) {
        applyAccountSettings(accountProfile);
    }

    /**
     * Relies on the views bound in onViewCreated, so it must not run before them; account values
     * fall back to "i" for both unit keys and to true for both switches.
     */
    public final void applyAccountSettings(AccountProfile accountProfile) {
        if (accountProfile.hasAccount()) {
            msysSelector.setSpinnerEnabled(true);
            String value = accountProfile.getString("m_msys", "i");
            msysSelector.selectValue(value);

            msysLqdSelector.setSpinnerEnabled(true);
            value = accountProfile.getString("m_msys_lqd", "i");
            msysLqdSelector.selectValue(value);

            lpSwitch.setChecked(accountProfile.getBoolean(accountProfile.account, "lp_enabled", true));
            lpSwitch.setEnabled(true);

            btdSwitch.setChecked(accountProfile.getBoolean(accountProfile.account, "btd_enabled", true));
            btdSwitch.setEnabled(true);
        } else {
            msysSelector.setSpinnerEnabled(false);
            msysLqdSelector.setSpinnerEnabled(false);

            lpSwitch.setEnabled(false);
            lpSwitch.setChecked(true);

            btdSwitch.setEnabled(false);
            btdSwitch.setChecked(true);
        }

        // Section visibility depends only on the remote config flag, not on whether there is an
        // account.
        if (RemoteConfigReader.isSetting47Enabled(requireContext())) {
            lpSection.setVisibility(View.VISIBLE);
            btdSection.setVisibility(View.VISIBLE);
        } else {
            lpSection.setVisibility(View.GONE);
            btdSection.setVisibility(View.GONE);
        }
    }

    @Override
    public final StateStore getAuthFeature() {
        // The store is built from three keys: both unit keys and lp_enabled.
        StateStoreBuilder builder = new StateStoreBuilder(3);
        String[] keys = {"m_msys", "m_msys_lqd", "lp_enabled"};
        for (int i = 0; i < 3; i++) {
            String key = keys[i];
            builder.add(key);
        }
        return builder.build();
    }

    @Override
    public final void onAccountValidated(AccountProfile accountProfile, AccountSettings settings) {
        applyAccountSettings(accountProfile);
    }

    @Override
    public final String getText2() {
        return getParentPageViewId();
    }

    @Override
    public final String getLabel() {
        return getParentTrackingId();
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        // Tapping a section row forwards to its switch's performClick, so the row acts like the
        // switch.
        switch (id) {
            case R.id.settingsLpSectionToggle:
                lpSwitch.performClick();
                break;
            case R.id.settingsBtdSectionToggle:
                btdSwitch.performClick();
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched here because onViewCreated reads the stored theme from these preferences.
        preferences = PreferencesAccess.getPreferences(requireContext());
        return inflater.inflate(R.layout.fragment_toggle_settings, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Spinner msysSpinner = (Spinner) view.findViewById(R.id.settingsMeasurementSystemSelector);
        // Only the main unit spinner binder is given its preference key, m_msys.
        msysSelector = new SpinnerPreferenceBinder(msysSpinner,
                R.array.measurement_system_choices, R.layout.item_measurement_system_spinner,
                "m_msys", new LinearDuration(this, 18));

        Spinner msysLqdSpinner = (Spinner) view.findViewById(R.id.settingsMeasurementSystemLqdSelector);
        msysLqdSelector = new UnitSpinner(msysLqdSpinner,
                R.array.measurement_system_lqd_choices, R.layout.item_measurement_system_lqd_spinner,
                new LinearDuration(this, 18));

        lpSection = view.findViewById(R.id.settingsLpSectionToggle);
        btdSection = view.findViewById(R.id.settingsBtdSection);

        view.findViewById(R.id.settingsLpSectionToggle).setOnClickListener(this);
        lpSwitch = (SwitchCompat) view.findViewById(R.id.settingsLpSectionSwitch);
        lpSwitch.setOnCheckedChangeListener(new ToggleListener(this, 0));

        view.findViewById(R.id.settingsBtdSectionToggle).setOnClickListener(this);
        btdSwitch = (SwitchCompat) view.findViewById(R.id.settingsBtdSectionSwitch);
        btdSwitch.setOnCheckedChangeListener(new ToggleListener(this, 1));

        appearanceToggle = view.findViewById(R.id.themeSelector);
        // A stored -1, the default when nothing is saved, checks Auto, 1 checks Day and 2 checks
        // Night; any other value leaves no option checked.
        final int themeMode = preferences.getInt("system_appearance", -1);
        if (themeMode == -1) {
            appearanceToggle.check(R.id.optionAuto);
        } else if (themeMode == 1) {
            appearanceToggle.check(R.id.optionDay);
        } else if (themeMode == 2) {
            appearanceToggle.check(R.id.optionNight);
        }
        // The listener is added after the initial check, so restoring the saved mode does not
        // reach it as a change.
        appearanceToggle.addOnButtonCheckedListener(new ThemeToggleListener(this));

        // The controls are filled once from the current profile right away, without waiting for an
        // account callback.
        applyAccountSettings(getCurrentRequest());
    }
}
