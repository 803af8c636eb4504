/*
 * When a theme toggle button becomes checked, this listener applies the matching night mode. It
 * then stores the chosen mode in the fragment's preferences under system_appearance. Unchecking a
 * button and unknown button ids change nothing.
 */
package com.zennezo.ui.fragment;

import android.content.SharedPreferences;

import com.valtator.google.c_2;
import com.google.android.material.button.MaterialButtonToggleGroup;

import androidx.appcompat.app.AppCompatDelegate;

public final class ThemeToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    public final ToggleSettingsFragment fragment;

    public ThemeToggleListener(ToggleSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup toggleGroup, int checkedId, boolean isChecked) {
        ToggleSettingsFragment f = fragment;
        // Only the newly checked button acts. The uncheck callback for the previous button is
        // ignored.
        if (isChecked) {
            int mode;
            SharedPreferences preferences;
            if (checkedId == 2131429393) {
                // These are the AppCompatDelegate modes: -1 follows the system, 1 forces light and
                // 2 forces dark. The same number is saved below.
                mode = -1;
                AppCompatDelegate.setDefaultNightMode(-1);
                preferences = f.preferences;
            } else if (checkedId == 2131428577) {
                mode = 1;
                AppCompatDelegate.setDefaultNightMode(1);
                preferences = f.preferences;
            } else if (checkedId == 2131427980) {
                mode = 2;
                AppCompatDelegate.setDefaultNightMode(2);
                preferences = f.preferences;
            } else {
                // An unrecognised id returns before anything is applied or saved.
                return;
            }
            c_2.r(preferences, "system_appearance", mode);
        }
    }
}
