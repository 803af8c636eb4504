package com.zennezo.ui.fragment;

import android.widget.Spinner;

import androidx.core.util.Supplier;

import app.account.AccountProfile;
import prefs.PreferencesAccess;

public final class UnitSpinner extends SpinnerPreferenceBinder {

    /**
     * Always bound to the "m_msys_lqd" key.
     */
    public UnitSpinner(Spinner spinner, int entriesId, int itemLayout, Supplier accountProvider) {
        super(spinner, entriesId, itemLayout, "m_msys_lqd", accountProvider);
    }

    /**
     * Reads through PreferencesAccess instead of the profile key lookup used by the base class.
     */
    @Override
    public final String getStoredValue(AccountProfile profile) {
        return PreferencesAccess.readStoredValue(profile);
    }
}
