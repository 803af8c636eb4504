/*
 * Shared base for settings-form fragments, giving them fixed tracking strings, a host callback, a
 * broadcast receiver tied to the view's lifetime and lazily built month-year formatting. onAttach
 * resolves the host as a FormPageContract, and requireRecord later casts that same host to
 * SettingsFragment4 to report a missing record before it throws. onViewCreated registers
 * refreshReceiver for SettingsFragment4.ACTION_RECORD_CHANGED_KEY and onDestroyView unregisters
 * it, so the receiver listens only while a view exists. onDataRefreshed does nothing here and
 * subclasses can override it.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.breastfeeding.BreastfeedingActionReceiver;
import com.zennezo.utils.CommonUtils;
import app.ads2.ConceptionAttempt;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base class for fragments which represents form to update user settings.
 */
public abstract class AbstractUpdateProfileFragment extends BaseCallbackFragment {
    /**
     * Set in onAttach. requireRecord casts it to SettingsFragment4, so that path needs a host of
     * that type.
     */
    public FormPageContract profileCallback;
    public int stateCode;
    public SimpleDateFormat dateFormat;
    /**
     * Index of the first 'M' in dateFormat's pattern, or -1 if it has none; the subclasses
     * capitalize that character of the formatted date (as BaseRecordFragment does).
     */
    public int monthIndex;
    public SimpleDateFormat monthYearFormat;
    /**
     * Registered through LocalBroadcastManager in onViewCreated and unregistered in onDestroyView.
     */
    public final BreastfeedingActionReceiver refreshReceiver = new BreastfeedingActionReceiver(this, 11);

    @Nullable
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

    public void onDataRefreshed() {
        //Do nothing
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        profileCallback = CommonUtils.requireCallbackHost(this,
            FormPageContract.class);
    }

    /**
     * Returns a non-null record unchanged. On null it first calls the host's onItemSelected(null)
     * and then throws IllegalStateException, so callers never continue with a missing record.
     */
    public ConceptionAttempt requireRecord(ConceptionAttempt record) {
        if (record == null) {
            ((SettingsFragment4) profileCallback).onItemSelected(null);
            throw new IllegalStateException("Trying To Conceive record is null");
        }
        return record;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment is still attached during onDestroyView, so getContext() still returns the
        // context the receiver was registered with.
        LocalBroadcastManager.getInstance(getContext())
            .unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(requireContext());
        // Unregistering first keeps a recreated view from leaving the same receiver registered
        // twice. LocalBroadcastManager ignores the call when the receiver is not registered.
        bm.unregisterReceiver(refreshReceiver);
        IntentFilter filter = new IntentFilter(SettingsFragment4.ACTION_RECORD_CHANGED_KEY);
        bm.registerReceiver(refreshReceiver, filter);
    }

    public final String formatMonthYear(long time) {
        // Returns null for Long.MIN_VALUE and Long.MIN_VALUE + 1. Any other millisecond time is
        // formatted.
        if (time != Long.MIN_VALUE && time != -9223372036854775807L) {
            if (monthYearFormat == null) {
                // Built on first use with the locale current at that moment, then cached for later
                // calls.
                monthYearFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
            }
            // Index 0 is the month's first character in the "MMM yyyy" pattern, so that is the
            // character capitalized.
            return CommonUtils.capitalizeCharAt(0, monthYearFormat.format(time));
        } else {
            return null;
        }
    }
}
