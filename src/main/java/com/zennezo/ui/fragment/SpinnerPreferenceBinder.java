/*
 * Binds a spinner to one string preference of the current account. The constructor fills the
 * spinner from an entries resource and registers itself as the selection listener. selectValue
 * moves the spinner to the entry whose value matches a given string. When the user picks a value
 * that differs from what getStoredValue returns, it is written to the profile and an
 * account-changed notice is sent. Subclasses can override getStoredValue to supply a fallback.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.util.Supplier;

import java.util.Arrays;
import java.util.List;

import app.account.AccountHelper;
import app.account.AccountProfile;

import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import com.zennezo.utils.LabeledValue;

public class SpinnerPreferenceBinder implements AdapterView.OnItemSelectedListener {

    public final Spinner spinner;
    public final String prefKey;
    /**
     * Queried on every selection, so the profile current at that moment is used.
     */
    public final Supplier accountProvider;

    public SpinnerPreferenceBinder(Spinner spinner,
                                   int entriesId,
                                   int itemLayout,
                                   String prefKey,
                                   Supplier accountProvider) {
        this.spinner = spinner;
        this.prefKey = prefKey;
        this.accountProvider = accountProvider;
        Context context = spinner.getContext();
        // Entries are read back as LabeledValue objects with String values, which is how
        // selectValue and onItemSelected cast them.
        List entries = Arrays.asList(b_2.a(context, 1, 2130903080, entriesId));
        ArrayAdapter adapter =
                new ArrayAdapter<>(context, itemLayout, android.R.id.text1, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    public String getStoredValue(AccountProfile profile) {
        // Returns null when nothing is stored, so any non-empty selection then counts as a change.
        return profile.getString(prefKey, null);
    }

    public final void setSpinnerEnabled(boolean enable) {
        spinner.setEnabled(enable);
    }

    public final void selectValue(String value) {
        // A null or empty value leaves the selection as it is, and so does a value that matches no
        // entry. This match is case-sensitive, unlike the change test in onItemSelected.
        if (!TextUtils.isEmpty(value)) {
            AdapterView<? extends Adapter> v = spinner;
            int count = v.getCount();
            for (int i = 0; i < count; ++i) {
                LabeledValue val = (LabeledValue) v.getItemAtPosition(i);
                if (((String) val.value).equals(value)) {
                    v.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent,
                                     View view,
                                     int position,
                                     long id) {
        // Skips callbacks that carry no valid position or no row view.
        if (position != AdapterView.INVALID_POSITION && view != null) {
            AccountProfile profile = (AccountProfile) accountProvider.get();
            if (profile.hasAccount()) {
                LabeledValue val = (LabeledValue) parent.getItemAtPosition(position);
                String selected = (String) val.value;
                // The comparison ignores case, so a stored abc and a selected ABC count as the
                // same, and nothing is written.
                if (!TextUtils.isEmpty(selected) &&
                        !selected.equalsIgnoreCase(getStoredValue(profile))) {
                    profile.setUserValue(prefKey, selected);
                    // The notice is sent only after the profile has been updated.
                    AccountHelper
                            .getInstance(parent.getContext())
                            .sendAccountChanged(3, null);
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }
}
