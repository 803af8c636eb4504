/*
 * Spinner binder fixed to the m_msys_lqd preference. Its stored-value lookup is never null, so
 * picking the i entry on a profile with nothing stored writes nothing.
 */
package com.zennezo.ui.fragment;

import android.widget.Spinner;

import androidx.core.util.Supplier;

import app.account.AccountProfile;

public final class UnitSpinner extends SpinnerPreferenceBinder {

    public UnitSpinner(Spinner spinner, int entriesId, int itemLayout, Supplier accountProvider) {
        super(spinner, entriesId, itemLayout, "m_msys_lqd", accountProvider);
    }

    /**
     * Reads the liquid measurement system, "i" when none is stored.
     */
    @Override
    public final String getStoredValue(AccountProfile profile) {
        return profile.getString("m_msys_lqd", "i");
    }
}
