/*
 * Settings screen for editing the active trying-to-conceive record held by the SettingsFragment4
 * behind profileCallback. The user can change the start month through a date picker and
 * onRangeChanged, using loader 0. The type is chosen in a spinner, using loader 1. The record can
 * be deactivated after a confirmation dialog, using loader 2. Each edit copies the record, changes
 * one field and starts the loader with the copy and the account through startLoader, which also
 * records the id and args in stateHolder. While any of the three loaders exists the controls stay
 * disabled. When the session check shouldSync(1) fails, edits call executeRequest(0, 0,
 * Bundle.EMPTY) instead of starting a loader.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.ads2.ConceptionAttempt;
import app.consent.util.IntentActions;
import app.dialog2.ResultCallback;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import app.util2.AppUtils;
import cache.KeyValueStore;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TtcDetailFragment extends AbstractUpdateProfileFragment
    implements View.OnClickListener, ResultCallback, View.OnTouchListener, RangeChangeListener, ListenerProvider, AdapterView.OnItemSelectedListener {
    public static final String RECORD_KEY = TtcDetailFragment.class.getName() + ".RECORD";
    public static final String LOADER_ID_KEY = TtcDetailFragment.class.getName() + ".LOADER_ID";
    public static final String ACTION_ARGS_KEY = TtcDetailFragment.class.getName() + ".ACTION_ACTION_ARGS";

    private static final String REPORT_LOSS_DIALOG_TAG = "Q9.b";

    /**
     * Every loader id this screen starts. refreshView and onViewCreated scan them to decide
     * whether a request is still running.
     */
    public static final int[] loaderIds = new int[]{0, 1, 2};
    /**
     * Passed to every initLoader call made by startLoader.
     */
    public final FragmentCallbacks loaderCallbacks = new FragmentCallbacks(this, 3);

    /**
     * Filled in onCreate. startLoader writes the last loader id and its args here.
     */
    public KeyValueStore stateHolder;
    /**
     * Reused by onRangeChanged to normalize a picked date and passed to the date picker args.
     */
    public Calendar calendar;

    public TextView dateText;
    public View dateView;
    public Spinner spinner;
    public View removeButton;

    /**
     * Index of the last spinner entry. That entry is removed once the record has a non-zero type.
     */
    public int defaultPosition;

    @Override
    public final void onScreenTracked() {
        final TrackingManager trackingManager = getTracker();
        trackingManager.sendEvent("settings_ttc_detail_screen_view", TrackingManager.buildPageViewParams(this), null);
    }

    @Override
    public final void onDataRefreshed() {
        refreshView();
    }

    @NonNull
    @Override
    public final ConceptionAttempt requireRecord(@Nullable ConceptionAttempt record) {
        super.requireRecord(record);
        // An inactive record is first passed to the settings fragment's onItemSelected and then
        // rejected with IllegalStateException. Every caller in this class catches that exception.
        if (!record.active) {
            ((SettingsFragment4) profileCallback).onItemSelected(record);
            throw new IllegalStateException("Trying To Conceive record is inactive");
        }
        return record;
    }

    public final void startLoader(int loaderId, Bundle actionArgs) {
        // The id and args are saved before the loader starts. initLoader reuses a loader that
        // already exists for that id.
        stateHolder.put(LOADER_ID_KEY, loaderId);
        stateHolder.put(ACTION_ARGS_KEY, actionArgs);
        LoaderManager.getInstance(this).initLoader(loaderId, actionArgs, loaderCallbacks);
    }

    @Override
    public final void onResultCancelled(int loaderId, Bundle actionArgs) {
    }

    public final void setControlsEnabled(boolean enabled) {
        dateView.setEnabled(enabled);
        dateText.setEnabled(enabled);
        spinner.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }

    public final void refreshView() {
        try {
            final LoaderManager loaderManager = LoaderManager.getInstance(this);
            boolean enabled = true;
            // A single existing loader is enough to disable every control.
            for (int id : loaderIds) {
                if (loaderManager.getLoader(id) != null) {
                    enabled = false;
                    break;
                }
            }
            setControlsEnabled(enabled);

            final ConceptionAttempt record = requireRecord(((SettingsFragment4) profileCallback).record);
            final long date = record.startDate;
            dateText.setText(formatMonthYear(date));
            final int type = record.conceptionType;
            // Any non-zero type removes the entry at defaultPosition before the spinner is set to
            // the record's type.
            if (type != 0) {
                ChildDetailFragment.removeSpinnerItem(spinner, defaultPosition, 0);
            }
            ProfileSettingsFragment.selectSpinnerItem(spinner, type);
        } catch (IllegalStateException e) {
            // An inactive record leaves every control disabled.
            setControlsEnabled(false);
        }
    }

    @NonNull
    @Override
    public final String getLabel() {
        return "4b3a83f2a7674027b9f7cc45734e790e";
    }

    @NonNull
    @Override
    public final String getLink() {
        return "ttc_detail";
    }

    @Override
    public final void onClick(@NonNull View view) {
        final int id = view.getId();
        if (id == R.id.start_container) {
            // When the session check passes, the picker opens seeded with the calendar and the
            // record's start date. Otherwise executeRequest runs instead.
            if (presenter.getAuthState().shouldSync(1)) {
                FragmentManager fm = getChildFragmentManager();
                // The tag check keeps a second picker from opening over one already shown.
                if (fm.findFragmentByTag("com.zennezo.ui.fragment.z1") == null) {
                    try {
                        final ConceptionAttempt reord = requireRecord(((SettingsFragment4) profileCallback).record);
                        final long date = reord.startDate;
                        final Bundle args = AddTtcFormFragment.buildDatePickerArgs(calendar, date);
                        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
                        datePicker.setArguments(args);
                        datePicker.show(fm, "com.zennezo.ui.fragment.z1");
                    } catch (IllegalStateException e) {
                    }
                }
            } else {
                executeRequest(0, 0, Bundle.EMPTY);
            }
        } else if (id == R.id.remove) {
            final FragmentManager fm = getChildFragmentManager();
            // The tag check keeps a second confirmation dialog from opening. The user's answer
            // comes back through onResultReceived.
            if (fm.findFragmentByTag(REPORT_LOSS_DIALOG_TAG) == null) {
                final Context context = getContext();
                app.dialog2.BaseDialogFragment df = new app.dialog2.BaseDialogFragment();
                final Bundle args = new Bundle();
                // Type 31 is the value onResultReceived checks before deactivating the record.
                args.putInt(app.dialog2.BaseDialogFragment.DIALOG_TYPE_KEY, 31);
                args.putCharSequence(app.dialog2.BaseDialogFragment.TITLE_KEY, context.getString(R.string.trying_to_conception_delete_title));
                args.putCharSequence(app.dialog2.BaseDialogFragment.DESCRIPTION_KEY, context.getString(R.string.trying_to_conception_delete_message));
                args.putString(app.dialog2.BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(android.R.string.cancel));
                args.putString(app.dialog2.BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(android.R.string.ok));
                df.setArguments(args);
                df.show(fm, REPORT_LOSS_DIALOG_TAG);
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateHolder = AppUtils.obtainViewModel(this);
        calendar = Calendar.getInstance();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ttc, container, false);
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Selection callbacks with an invalid position or no view are ignored.
        if (position != AdapterView.INVALID_POSITION && view != null) {
            if (adapterView == spinner) {
                final LabeledValue item = (LabeledValue) adapterView.getItemAtPosition(position);
                final int type = item != null ? (int) item.value : 0;
                try {
                    // While loader 1 exists, a new selection starts nothing.
                    if (LoaderManager.getInstance(this).getLoader(1) == null) {
                        final ConceptionAttempt record = requireRecord(((SettingsFragment4) profileCallback).record);
                        final int oldType = record.conceptionType;
                        if (type != oldType) {
                            // Leaving type 0 for the first time removes the entry at
                            // defaultPosition and then selects the chosen type again. Example:
                            // with an old type of 0, choosing value 2 removes that entry, selects
                            // 2 and starts loader 1 with a copy whose conceptionType is 2.
                            if (oldType == 0) {
                                ChildDetailFragment.removeSpinnerItem(spinner, defaultPosition, 0);
                                ProfileSettingsFragment.selectSpinnerItem(spinner, type);
                            }
                            // Only the object returned by copy() gets the new type and goes to
                            // loader 1.
                            final ConceptionAttempt reord = record.copy();
                            reord.conceptionType = type;
                            final Bundle actionArgs = new Bundle(2);
                            actionArgs.putParcelable(RECORD_KEY, reord);
                            actionArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
                            startLoader(1, actionArgs);
                        }
                    }
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!presenter.getAuthState().shouldSync(1)) {
                // Consume the touch while the session check fails
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // When the session check fails, lifting the finger runs executeRequest and consumes
            // the event, so the spinner never acts on the touch. Returning false otherwise lets
            // the spinner handle it.
            if (!presenter.getAuthState().shouldSync(1)) {
                executeRequest(0, 0, Bundle.EMPTY);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        dateText = (TextView) view.findViewById(R.id.date);
        dateView = view.findViewById(R.id.start_container);
        dateView.setOnClickListener(this);
        spinner = (Spinner) view.findViewById(R.id.type);
        final LabeledValue[] values = com.lansano.otpublishers.headless.Internal.Helper.b_2.a(context, 2, 2130903068, 2130903067);
        // The spinner is built from this array, and its last index is the position that may later
        // be removed.
        defaultPosition = values.length - 1;
        // Copied into an ArrayList because ArrayAdapter can remove items only from a mutable list.
        final List<LabeledValue> entries = new ArrayList<>(values.length);
        Collections.addAll(entries, values);
        final ArrayAdapter<LabeledValue> adapter = new ArrayAdapter<LabeledValue>(context, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnTouchListener(this);
        spinner.setOnItemSelectedListener(this);
        removeButton = view.findViewById(R.id.remove);
        removeButton.setOnClickListener(this);

        final SettingsFragment4 settingsFragment = (SettingsFragment4) profileCallback;
        settingsFragment.animationHolder.showAnimation(R.raw.fadein_profile_updates, null, LottieAnimationHolder.defaultStyle);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.trying_to_conceive_detail_title);
        // Draws the current record before the loop below disables controls for running loaders.
        refreshView();

        // Resume requests that are still running
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        for (int id : loaderIds) {
            if (loaderManager.getLoader(id) != null) {
                setControlsEnabled(false);
                // Passing null args is enough here, because initLoader reattaches to the existing
                // loader instead of creating a new one.
                startLoader(id, null);
            }
        }
    }

    @Override
    public final void onRangeChanged(int year, int month, int day) {
        final Calendar calendar = this.calendar;
        // The picked day is ignored; the date becomes the first day of the chosen month at the
        // start of the day. Example: picking day 17 of a month stores the first of that month at
        // midnight.
        calendar.set(year, month, calendar.getActualMinimum(Calendar.DATE));
        CommonUtils.setToStartOfDay(calendar);
        final long date = calendar.getTimeInMillis();
        dateText.setText(formatMonthYear(date));
        if (date != Long.MIN_VALUE) {
            try {
                // While loader 0 exists, a new pick only updates the text.
                if (LoaderManager.getInstance(this).getLoader(0) == null) {
                    final ConceptionAttempt record = requireRecord(((SettingsFragment4) profileCallback).record);
                    // A pick that gives the record's current start date starts nothing.
                    if (date != record.startDate) {
                        final ConceptionAttempt reord = record.copy();
                        reord.startDate = date;
                        final Bundle actionArgs = new Bundle(2);
                        actionArgs.putParcelable(RECORD_KEY, reord);
                        actionArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
                        startLoader(0, actionArgs);
                    }
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public final void onResultReceived(int dialogId, @Nullable Bundle resultData) {
        // Type 31 is the removal confirmation set in onClick. A failed session check runs
        // executeRequest. Otherwise, if loader 2 is not already running, the tap is tracked with
        // the record's conception type. Loader 2 then starts with a copy whose active flag is
        // false.
        if (dialogId == 31) {
            if (!presenter.getAuthState().shouldSync(1)) {
                executeRequest(0, 0, Bundle.EMPTY);
            } else if (LoaderManager.getInstance(this).getLoader(2) == null) {
                try {
                    final ConceptionAttempt record = requireRecord(((SettingsFragment4) profileCallback).record);
                    final String conceptionType = TrackingHelper.getConceptionType(record.conceptionType);
                    final TrackingManager trackingManager = getTracker();
                    trackingManager.dispatchEvent(null, "Remove_ttc_tap", trackingManager.buildConceptionParams("Update_profile", "Settings", conceptionType));

                    ConceptionAttempt reord = record.copy();
                    reord.active = false;
                    final Bundle actionArgs = new Bundle(2);
                    actionArgs.putParcelable(RECORD_KEY, reord);
                    actionArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
                    startLoader(2, actionArgs);
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    @Override
    public final RangeChangeListener getListener() {
        // Hands this fragment out as the RangeChangeListener, so a provider's caller reaches
        // onRangeChanged.
        return this;
    }
}
