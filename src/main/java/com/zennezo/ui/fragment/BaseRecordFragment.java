/*
 * Base for settings-style screens that work either with a memory record (type 0) or a child
 * profile (other types). The type, fixed at construction, picks the host interface required in
 * onAttach, the broadcast action the receiver listens for while the view exists, the tactic suffix
 * and the image key. Callers read data through getChild or getRecord, which cast the stored host
 * to the concrete fragment they need. It also offers date formatting, built on first use, that
 * capitalizes the month in the output.
 */
package com.zennezo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.utils.CommonUtils;

import app.account.UserState;
import app.util3.FormatUtils;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.breastfeeding.BreastfeedingActionReceiver;
import app.feed.ui.StatusViews;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseRecordFragment extends BaseCallbackFragment {

    /**
     * Set in onAttach to the callback host found for the type; kept as Object, so getChild and
     * getRecord cast it to the concrete fragment they read.
     */
    public Object host;
    public final int type;
    /**
     * Created once per instance with 10 as its second argument for type 1 and 9 otherwise;
     * registered and unregistered along with the view lifecycle below.
     */
    public final BroadcastReceiver actionReceiver;

    // Type 0 works with a memory record host, any other type with a child profile host
    public BaseRecordFragment(int type) {
        this.type = type;
        if (type == 1) {
            actionReceiver = new BreastfeedingActionReceiver(this, 10);
        } else {
            actionReceiver = new BreastfeedingActionReceiver(this, 9);
        }
    }

    @Override
    public String getSubtitle() {
        return "Settings";
    }

    @Override
    public String getDescription() {
        return "Update_profile";
    }

    @Override
    public String getImageUrl() {
        // Only type 1 overrides the image key; other types keep the base class value.
        if (type == 1) {
            return "settings";
        }
        return super.getImageUrl();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (type == 0) {
            host = CommonUtils.requireCallbackHost(this, ListFragmentCallbacks.class);
        } else {
            host = CommonUtils.requireCallbackHost(this, ReportBirthContract.class);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unregistering first keeps a single registration if the view is created again for the
        // same instance; LocalBroadcastManager ignores a receiver that was never registered.
        if (type == 0) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
            manager.unregisterReceiver(actionReceiver);
            manager.registerReceiver(actionReceiver,
                    new IntentFilter(MemoryRecordFragment.ACTION_MEMORY_RECORD_CHANGED));
        } else {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            manager.unregisterReceiver(actionReceiver);
            manager.registerReceiver(actionReceiver,
                    new IntentFilter(ProfileSettingsFragment.ACTION_CHILD_CHANGED_KEY));
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(actionReceiver);
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onPrepareData() {
    }

    public void onClearData() {
    }

    /**
     * The place the profile screen was opened from, which the host reports as its tactic (for
     * example "quick_settings").
     */
    public final String getPreferencesKey() {
        return getParentTrackingInfo().tactic;
    }

    /**
     * Joins the parent's tactic with a suffix chosen by type: pregnancy_details for type 0,
     * settings for the rest.
     */
    public final String getScreenTactic() {
        if (type == 0) {
            return FormatUtils.joinNonEmptyStrings(getParentTrackingInfo().tactic, "pregnancy_details");
        }
        return FormatUtils.joinNonEmptyStrings(getParentTrackingInfo().tactic, "settings");
    }

    /**
     * Returns the child when present; on null it first posts NO_DATA to the host, cast to
     * ProfileSettingsFragment, and then throws, so callers never receive null.
     */
    public Child requireChild(@Nullable Child result) {
        if (result != null) {
            return result;
        } else {
            ((ProfileSettingsFragment) host).postMessage(UserState.NO_DATA);
            throw new IllegalStateException("Child is null");
        }
    }

    /**
     * Same contract for records: on null the host, cast to MemoryRecordFragment, is handed a null
     * record change, which replaces its queued message 0 when its handler exists, before the
     * exception.
     */
    public MemoryRecord requireRecord(@Nullable MemoryRecord result) {
        if (result != null) {
            return result;
        } else {
            ((MemoryRecordFragment) host).postRecordChange(result);
            throw new IllegalStateException("MemoryRecord is null");
        }
    }

    /**
     * Reads the host's child field, so it only works while attached to a ProfileSettingsFragment
     * host.
     */
    public Child getChild() {
        return requireChild(((ProfileSettingsFragment) host).child);
    }

    /**
     * Reads the host's record field, so it only works while attached to a MemoryRecordFragment
     * host.
     */
    public MemoryRecord getRecord() {
        return requireRecord(((MemoryRecordFragment) host).record);
    }

    public void setProgressVisible(boolean visible) {
        // getActivity is null when detached, and instanceof is then false, so the call does
        // nothing then, as for any activity that is not a BaseMenuActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseMenuActivity) {
            ((BaseMenuActivity) activity).setMenuItemVisible(visible);
        }
    }

    public void animateVisibility(boolean isSuccess) {
        // No snackbar is shown without a view; success and failure pick different string
        // resources.
        View view = getView();
        if (view != null) {
            StatusViews.showResultSnackbar(
                    view,
                    isSuccess,
                    isSuccess ? 2132019068 : 2132019067,
                    null
            );
        }
    }

    /**
     * Built on the first format call and reused; the pattern and the default locale are fixed at
     * that moment.
     */
    public SimpleDateFormat dateFormat;
    /**
     * Index of the first 'M' in the pattern, or -1 if it has none. Unless it is -1, the first
     * character of the month is capitalized in the output. For example, "MMM d" gives 0 and
     * "d MMM" gives 2.
     */
    public int monthIndex;

    @NonNull
    public String formatTimeMillis(long timeMillis) {
        // The pattern is read from the context on the first call only, together with the position
        // of its first M.
        if (dateFormat == null) {
            String pattern = CommonUtils.getDateFormatPattern(getContext());
            monthIndex = pattern.indexOf('M');
            dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        }
        return capitalizeMonth(timeMillis);
    }

    @NonNull
    public String formatDateMillis(long timeMillis) {
        if (dateFormat == null) {
            String pattern = CommonUtils.getDateFormatPattern(getContext());
            monthIndex = pattern.indexOf('M');
            dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        }
        return capitalizeMonth(timeMillis);
    }

    private String capitalizeMonth(long timeMillis) {
        // The FieldPosition records where the month landed in the formatted text; that offset is
        // used rather than monthIndex because output widths differ from the pattern. For pattern d
        // MMM on day 15 the month starts at 3 in the output, while monthIndex is 2.
        FieldPosition position = new FieldPosition(DateFormat.MONTH_FIELD);
        String text = dateFormat.format(new Date(timeMillis), new StringBuffer(), position).toString();
        // monthIndex only acts as a flag here: with no M in the pattern, -1 is passed.
        return CommonUtils.capitalizeCharAt(monthIndex < 0 ? -1 : position.getBeginIndex(), text);
    }
}
