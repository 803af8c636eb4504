/*
 * Edits a not-yet-born child's profile: nickname, type spinner, multiple-babies switch and due
 * date, plus links that open report-birth and report-loss on the host. Each edit copies the
 * current child, changes one field and passes the old and new copies to mProfileUpdater under a
 * fixed loader id (0 name, 1 gender, 2 due date, 3 parity). refreshViews keeps every field
 * disabled while any of those loaders exists. Most actions first require the auth state to allow
 * sync type 1 and fall back to executeRequest(2, 0, ...) otherwise. An IllegalStateException from
 * getChild is caught and the action skipped.
 */
package com.zennezo.ui.fragment;

import com.zennezo.utils.DateFormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import app.account.AccountProfile;
import app.account.UserState;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.zennezo.R;
import com.zennezo.ui.CalculatorActivity;
import com.zennezo.ui.feeding.DueDateHelpDialog;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.LabeledValue;
import androidx.core.content.ContextCompat;
import app.dialog2.BabyNameDialog;
import app.dialog2.ResultCallback;
import app.consent.util.IntentActions;
import app.helpers.ConfigHelpers;
import androidx.loader.app.LoaderManager;
import app.ads2.Child;
import app.sync2.ProviderUtils;
import app.breastfeeding.BreastfeedingActionReceiver;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class PregnancyDetailFragment extends BaseRecordFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, TabProvider, DateSetListener, ResultCallback, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Argument key whose int value picks a start-up action in onViewCreated: 3 opens the
     * calculator, 2 shows the due date help dialog, and any other value does nothing.
     */
    public static final String ACTION_TYPE = PregnancyDetailFragment.class.getName() + ".ACTION_TYPE";

    /**
     * Null until onViewCreated creates it; every edit handler skips its update while it is null,
     * and refreshViews treats null as not ready.
     */
    public WidgetLoaderCallbacks mProfileUpdater;
    public TextView mNicknameView;
    public Spinner mTypeSpinner;
    public SwitchCompat mMultipleSwitch;
    public TextView mDueDateText;
    public View mDueDateButton;
    public View mCalculatorButton;
    public View mDetailsButton;
    public View mTextButton;
    /**
     * Date returned by the calculator activity, held until onResume shows a dialog for it;
     * Long.MIN_VALUE means nothing is pending.
     */
    public long mPendingDate = Long.MIN_VALUE;

    public PregnancyDetailFragment() {
        super(1);
    }

    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onChildActivityResult(requestCode, resultCode, intent);
        // Request 1 matches the calculator intent from openCalculator. Only an OK result stores
        // its date, and a missing extra stores Long.MIN_VALUE, which onResume ignores.
        switch (requestCode) {
            case 1: {
                if (Activity.RESULT_OK == resultCode) {
                    mPendingDate = intent.getLongExtra(IntentActions.EXTRA_DATE, Long.MIN_VALUE);
                }
                break;
            }
        }
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Builds on the parent's tracking info and sets only the four settings fields.
        ScreenSourceContext context = new ScreenSourceContext(
                getParentTrackingInfo()
        );
        context.subSource = "settings";
        context.section = "settings";
        context.pageType = "pregnancy_detail";
        context.pageId = "pregnancy_detail";
        return context;
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public final void onPrepareData() {
        refreshViews();
    }

    @Override
    public final void onResultCancelled(int request, Bundle args) {
        // A cancelled request 13 falls back to the calculator and a cancelled request 14 to the
        // date picker.
        switch (request) {
            case 13: {
                openCalculator();
                break;
            }
            case 14: {
                showDatePicker();
                break;
            }
        }
    }

    @Override
    public final @NonNull Child requireChild(@Nullable Child child) {
        // After the base check, a child that is not live posts NO_PREGNANCY to the host and one
        // with a reported birth posts CHILD; both then throw IllegalStateException.
        super.requireChild(child);
        if (!child.isLive) {
            ((ProfileSettingsFragment) host).postMessage(UserState.NO_PREGNANCY);
            throw new IllegalStateException("No due date/inactive child");
        }
        if (child.hasReportedBirth) {
            ((ProfileSettingsFragment) host).postMessage(UserState.CHILD);
            throw new IllegalStateException("Already a child");
        }
        return child;
    }

    @Override
    public final String getLabel() {
        return "e1bebe5dd46f48e2a57470c61ffb2538";
    }

    public final void updateDueDate(long timeMillis, String captureType) {
        // Saves a new due date through loader 2 and tracks an Update_due_date event with the given
        // capture type. It does nothing while the updater is null, for Long.MIN_VALUE, or when the
        // date equals the stored birthday.
        if (mProfileUpdater != null && timeMillis != Long.MIN_VALUE) {
            try {
                Child child = getChild();
                if (timeMillis != child.birthday) {
                    Child updatedChild = child.copy();
                    // Both birthday and expectedBirthday take the new date, while the unchanged
                    // child is passed to startUpdate as the first copy.
                    updatedChild.birthday = timeMillis;
                    updatedChild.expectedBirthday = timeMillis;
                    TrackingManager tracker = getTracker();
                    LinkedHashMap params = tracker.buildScreenParams(
                            "Update_profile",
                            "Settings"
                    );
                    TrackingHelper.putIfNotEmpty(
                            "Capture_type",
                            captureType,
                            params
                    );
                    tracker.dispatchEvent(
                            null,
                            "Update_due_date",
                            params
                    );
                    mProfileUpdater.startUpdate(
                            2,
                            presenter.getAuthState().account,
                            child,
                            updatedChild
                    );
                }
            } catch (IllegalStateException e) {
                // Ignore
            }
        }
    }

    public final void setDueDateEnabled(boolean enabled) {
        // A true request is honoured only when the child has a set birthday that is either
        // reported as born or still in the future. A past due date, a missing birthday or a
        // getChild failure disables the three due-date controls; for example, yesterday's birthday
        // with no reported birth turns them off.
        if (enabled) {
            enabled = false;
            try {
                Child child = getChild();
                long timeMillis = child.birthday;
                boolean hasReportedBirth = child.hasReportedBirth;
                if (timeMillis != Long.MIN_VALUE
                        && (hasReportedBirth || timeMillis > System.currentTimeMillis())) {
                    enabled = true;
                }
            } catch (IllegalStateException e) {
                // Ignore
            }
        }
        mDueDateText.setEnabled(enabled);
        mDueDateButton.setEnabled(enabled);
        mCalculatorButton.setEnabled(enabled);
    }

    public final void setFieldsEnabled(boolean enabled) {
        // Due-date controls go through setDueDateEnabled, so they can stay off while the other
        // fields are enabled.
        setDueDateEnabled(enabled);
        mTypeSpinner.setEnabled(enabled);
        mNicknameView.setEnabled(enabled);
        mDetailsButton.setEnabled(enabled);
        mTextButton.setEnabled(enabled);
        mMultipleSwitch.setEnabled(enabled);
    }

    public final void openCalculator() {
        // With sync allowed, hands the calculator intent to handleActivityResult under request
        // code 1, the same code onChildActivityResult reads; otherwise falls back to
        // executeRequest(2, 0, ...).
        if (presenter.getAuthState()
                .shouldSync(1)) {
            Intent intent = new Intent(getContext(), CalculatorActivity.class);
            CalculatorActivity.fillIntent(
                    intent,
                    "Update_profile",
                    "settings",
                    null,
                    false
            );
            handleActivityResult(1, intent);
        } else {
            executeRequest(2, 0, Bundle.EMPTY);
        }
    }

    public final void showDatePicker() {
        if (!presenter.getAuthState()
                .shouldSync(1)) {
            executeRequest(2, 0, Bundle.EMPTY);
            return;
        }
        final Child child;
        try {
            child = getChild();
        } catch (IllegalStateException e) {
            return;
        }

        Calendar calendar = Calendar.getInstance();

        // The picker opens on the stored birthday, or 224 days from today when none is set.
        long day = child.birthday;
        if (day != Long.MIN_VALUE) {
            calendar.setTimeInMillis(day);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 224);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        // Skips showing a second picker while one with this tag already exists, for example after
        // a double tap.
        if (fragmentManager.findFragmentByTag("I9.d") == null) {
            long selection = calendar.getTimeInMillis();
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            String title = null;
            if (!TextUtils.isEmpty(title)) {
                builder = builder.setTitleText(title);
            }
            // The earliest selectable day is the first value of getDayRangeMillis(0, 273); the
            // latest is 273 days from the current time.
            long minDate = CommonUtils.getDayRangeMillis(0, 273)[0];
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_YEAR, 273);
            long latestDate = calendar.getTimeInMillis();
            // The upper bound is kept only when it is set and not before the lower bound;
            // otherwise Long.MIN_VALUE is passed for it.
            long maxDate = (
                    latestDate != Long.MIN_VALUE
                            && (minDate == Long.MIN_VALUE
                            || minDate <= latestDate)
            ) ? latestDate : Long.MIN_VALUE;
            // The same constraints object receives the range and also converts the initial
            // selection below.
            com.lansano.otpublishers.headless.Internal.Network.f_2 constraints =
                    new com.lansano.otpublishers.headless.Internal.Network.f_2(7);
            CalendarConstraintsHelper.applyDateRange(
                    builder,
                    constraints,
                    minDate,
                    maxDate
            );
            if (selection != Long.MIN_VALUE) {
                builder = builder.setSelection(constraints.W0(selection));
            }
            MaterialDatePicker<Long> datePicker = builder.build();
            ConfigHelpers.attachPositiveClickListener(datePicker);
            // Shown under tag I9.d, the tag that the check above and the listener setup in
            // onViewCreated both use.
            datePicker.show(fragmentManager, "I9.d");
        }
    }

    public final void refreshViews() {
        try {
            final WidgetLoaderCallbacks updater = mProfileUpdater;
            // Fields are ready only when the updater exists and hasLoader reports none of loaders
            // 0 to 3, so input stays locked while any profile update is pending.
            boolean ready = updater != null
                    && !updater.hasLoader(1)
                    && !updater.hasLoader(0)
                    && !updater.hasLoader(2)
                    && !updater.hasLoader(3);
            // Enabling happens before getChild, so a failing getChild still reaches the catch that
            // disables every field.
            setFieldsEnabled(ready);
            final Child child = getChild();
            final String dateStr = DateFormatUtils.getLocalizedStringFromDate(child.birthday);
            mDueDateText.setText(dateStr);
            mNicknameView.setText(child.name);
            ProfileSettingsFragment.selectSpinnerItem(
                    mTypeSpinner,
                    child.gender
            );
            // Parity above 1 turns the switch on; if setChecked fires onCheckedChanged, nothing is
            // sent because the switch then matches the stored parity.
            mMultipleSwitch.setChecked(child.parity > 1);
        } catch (IllegalStateException e) {
            setFieldsEnabled(false);
        }
    }

    @Override
    public final String getLink() {
        return "pregnancy_detail";
    }

    @Override
    public final DateSetListener getTab(int id) {
        // Every id returns this fragment as its own date listener.
        return this;
    }

    /**
     * The switch maps to parity 2 when on and 1 when off, sent as loader 3 only when the switch
     * state differs from whether the stored parity is above 1. Turning it off also resets a
     * "twin"-prefixed ubs_type to "fruits" for a profile with an account. That reset happens
     * before the update is sent.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.multipleBabiesSwitch) {
            final WidgetLoaderCallbacks updater = mProfileUpdater;
            if (updater != null) {
                try {
                    Child child = getChild();
                    int newValue = isChecked ? 2 : 1;
                    if (isChecked != (child.parity > 1)) {
                        Child copy = child.copy();
                        copy.parity = newValue;
                        if (!isChecked) {
                            AccountProfile profile = getAccountProfile();
                            if (profile.hasAccount()
                                    && (profile.getSizeType()
                                    .startsWith("twin"))) {
                                profile.setUserValue("ubs_type", "fruits");
                            }
                        }
                        updater.startUpdate(
                                3,
                                presenter.getAuthState().account,
                                child,
                                copy
                        );
                    }
                } catch (IllegalStateException e) {
                    // Ignore
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        final int id = view.getId();
        // The name field opens BabyNameDialog with the current name, at most once per tag;
        // onResultReceived reads the entered name under request 11.
        if (id == R.id.nameView) {
            if (!presenter.getAuthState()
                    .shouldSync(1)) {
                executeRequest(2, 0, Bundle.EMPTY);
                return;
            }
            FragmentManager fragmentManager = getChildFragmentManager();
            String tag = "V7.m";
            if (fragmentManager.findFragmentByTag(tag) == null) {
                try {
                    BabyNameDialog.newInstance(getChild().name)
                            .show(fragmentManager, tag);
                } catch (IllegalStateException e) {
                    // Ignore
                }
            }
        } else if (id == R.id.editDateButton) {
            showDatePicker();
        } else if (id == R.id.calculatorButton) {
            openCalculator();
        } else if (id == R.id.reportBirthButton) {
            // Report birth requires sync, while report loss below does not; both set a flag on the
            // host before re-posting its child.
            if (presenter.getAuthState()
                    .shouldSync(1)) {
                TrackingManager tracker = getTracker();
                tracker.trackReportBirthLinkClick(
                        this,
                        "pregnancy_details"
                );
                ProfileSettingsFragment host = (ProfileSettingsFragment) this.host;
                host.reportBirthEnabled = true;
                // Re-post the host's current child so it refreshes its state
                Handler handler = host.handler;
                Child child = host.child;
                // Dropping any queued message 0 first means the host handles only this latest
                // child.
                handler.removeMessages(0);
                handler.sendMessage(handler.obtainMessage(0, 0, 0, child));
            } else {
                executeRequest(2, 0, Bundle.EMPTY);
            }
        } else if (id == R.id.reportLossButton) {
            TrackingManager tracker = getTracker();
            // The tapped button's own text is tracked as the link label.
            tracker.trackReportLossLinkClick(
                    this,
                    ((TextView) view).getText()
                            .toString(),
                    null
            );
            ProfileSettingsFragment host = (ProfileSettingsFragment) this.host;
            host.reportLossEnabled = true;
            // Re-post the host's current child so it refreshes its state
            Handler handler = host.handler;
            Child child = host.child;
            handler.removeMessages(0);
            handler.sendMessage(handler.obtainMessage(0, 0, 0, child));
        }
    }

    /**
     * Built in onCreate and used on every resume to register the receiver for ACTION_DATA_CHANGED.
     */
    public IntentFilter mReceiverFilter;
    public final BreastfeedingActionReceiver mDateChangeReceiver =
            new BreastfeedingActionReceiver(this, 8);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiverFilter = new IntentFilter(IntentActions.ACTION_DATA_CHANGED);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pregnancy_detail, container, false);
    }

    @Override
    public final void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
        // Ignores callbacks with no position or no row view, so only a real row selection can
        // change the gender.
        if (position != AdapterView.INVALID_POSITION && view != null) {
            final LabeledValue info = (LabeledValue) parent.getItemAtPosition(position);
            final String gender = (String) info.value;
            final WidgetLoaderCallbacks updater = mProfileUpdater;
            if (updater != null) {
                try {
                    Child child = getChild();
                    // Comparing with the stored gender means re-selecting the current value sends
                    // no update.
                    if (!TextUtils.equals(gender, child.gender)) {
                        Child copy = child.copy();
                        copy.gender = gender;
                        updater.startUpdate(
                                1,
                                presenter.getAuthState().account,
                                child,
                                copy
                        );
                    }
                } catch (IllegalStateException e) {
                    // Ignore
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onPause() {
        super.onPause();
        Context context = requireContext();
        BreastfeedingActionReceiver receiver = mDateChangeReceiver;
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is ignored.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Ignore
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Context context = requireContext();
        BreastfeedingActionReceiver receiver = mDateChangeReceiver;
        IntentFilter filter = mReceiverFilter;
        int flags = 4;
        // Registered on every resume and unregistered on every pause, so broadcasts reach this
        // fragment only while it is resumed.
        ContextCompat.registerReceiver(context, receiver, filter, flags);
        long pendingDate = mPendingDate;
        // A calculator date stored by onChildActivityResult is shown here, once the fragment is
        // resumed, through a dialog built by AbstractEncoder.createDateDialog.
        if (pendingDate != Long.MIN_VALUE) {
            FragmentManager fragmentManager = getChildFragmentManager();
            String tag = "a.a";
            if (fragmentManager.findFragmentByTag(tag) == null) {
                AbstractEncoder.createDateDialog(
                        requireContext(),
                        pendingDate
                ).show(fragmentManager, tag);
            }
            // Cleared even when a dialog with that tag already exists, so each pending date is
            // handled once.
            mPendingDate = Long.MIN_VALUE;
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Without sync permission the spinner swallows touches: DOWN is consumed so the spinner
        // cannot open, and UP calls executeRequest(2, 0, ...). With sync allowed, returning false
        // leaves the touch to the spinner.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && !presenter.getAuthState()
                .shouldSync(1)) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && !presenter.getAuthState()
                .shouldSync(1)) {
            executeRequest(2, 0, Bundle.EMPTY);
            return true;
        }
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNicknameView = view.findViewById(R.id.nameView);
        mNicknameView.setOnClickListener(this);
        mTypeSpinner = view.findViewById(R.id.typeSpinner);
        Context context = view.getContext();
        // Spinner rows come from the layette type entry and value arrays as LabeledValue items,
        // whose value onItemSelected reads as the gender.
        List array = Arrays.asList(
                com.lansano.otpublishers.headless.Internal.Helper.b_2.a(
                        context,
                        1,
                        R.array.layette_type_entries,
                        R.array.layette_type_values
                )
        );
        ArrayAdapter<LabeledValue> adapter = new ArrayAdapter<>(
                context,
                R.layout.spinner_with_icon,
                android.R.id.text1,
                array
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(adapter);
        mTypeSpinner.setOnItemSelectedListener(this);
        // Lets onTouch block the spinner when sync is not allowed.
        mTypeSpinner.setOnTouchListener(this);

        mMultipleSwitch = view.findViewById(R.id.multipleBabiesSwitch);
        mMultipleSwitch.setOnCheckedChangeListener(this);

        mDueDateText = view.findViewById(R.id.dueDateText);
        mDueDateButton = view.findViewById(R.id.editDateButton);
        mDueDateButton.setOnClickListener(this);

        mCalculatorButton = view.findViewById(R.id.calculatorButton);
        mCalculatorButton.setOnClickListener(this);

        // These two buttons are the report-birth and report-loss links handled in onClick.
        mDetailsButton = view.findViewById(R.id.reportBirthButton);
        mDetailsButton.setOnClickListener(this);
        mTextButton = view.findViewById(R.id.reportLossButton);
        mTextButton.setOnClickListener(this);

        {
            Resources resources = context.getResources();
            // Only the top inset is set, to lottie_image_view_size; the other three sides stay 0.
            int[] insets = new int[]{
                    0,
                    resources.getDimensionPixelSize(R.dimen.lottie_image_view_size),
                    0,
                    0
            };
            MiscHelpers params = new MiscHelpers(
                    ImageView.ScaleType.CENTER_INSIDE,
                    20,
                    insets,
                    false
            );
            ((ProfileSettingsFragment) host).lottieController.showAnimation(
                    R.raw.body_looks_anim,
                    null,
                    params
            );
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(
                        R.string.navigation_menu_action_bar_pregnancy_detail_title
                );

        // Must exist before refreshViews runs, since a null updater counts as not ready.
        final WidgetLoaderCallbacks updater = new WidgetLoaderCallbacks(
                this,
                requireContext(),
                LoaderManager.getInstance(this)
        );
        mProfileUpdater = updater;
        updater.screen = "Update_profile";
        updater.section = "Settings";
        updater.restartIfActive(0);
        updater.restartIfActive(1);
        updater.restartIfActive(2);
        updater.restartIfActive(3);

        refreshViews();

        // Start-up actions run only on first creation, not when the view is rebuilt from saved
        // state, so rotation does not reopen the calculator or the help dialog.
        if (savedInstanceState == null) {
            int actionType = 0;
            Bundle args = getArguments();
            if (args != null && args.containsKey(ACTION_TYPE)) {
                actionType = args.getInt(ACTION_TYPE, 0);
            }
            switch (actionType) {
                case 3: {
                    openCalculator();
                    break;
                }
                case 2: {
                    if (presenter.getAuthState()
                            .shouldSync(1)) {
                        FragmentManager fm = getChildFragmentManager();
                        String tag = "com.zennezo.ui.feeding.N";
                        // Shows the help dialog at most once per tag.
                        if (fm.findFragmentByTag(tag) == null) {
                            try {
                                DueDateHelpDialog.newInstance(requireActivity())
                                        .show(fm, tag);
                            } catch (IllegalStateException e) {
                                // Ignore
                            }
                        }
                    } else {
                        executeRequest(2, 0, Bundle.EMPTY);
                    }
                    break;
                }
            }
        }
        // Uses the same I9.d tag that showDatePicker shows its picker under.
        ConfigHelpers.attachDatePickerListener(
                getChildFragmentManager(),
                "I9.d"
        );
    }

    @Override
    public final void onDateSet(androidx.fragment.app.DialogFragment dialog, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set with year, month and day keeps the current time of day, and month is
        // zero-based as in Calendar.
        calendar.set(
                year,
                month,
                dayOfMonth
        );
        long selectedTime = calendar.getTimeInMillis();

        calendar.setTimeInMillis(selectedTime);
        long minTime;
        long maxTime;
        {
            long[] range = CommonUtils.getDayRangeMillis(0, 273);
            minTime = range[0];
            maxTime = range[1];
            // A date outside the getDayRangeMillis(0, 273) range is clamped by copying year and
            // day of year from the nearer bound, keeping the time of day; a date past the upper
            // bound becomes the upper bound's day.
            if (selectedTime < minTime || selectedTime > maxTime) {
                Calendar temp = Calendar.getInstance();
                temp.setTimeInMillis(
                        selectedTime < minTime ? minTime : maxTime
                );
                calendar.set(Calendar.YEAR, temp.get(Calendar.YEAR));
                calendar.set(Calendar.DAY_OF_YEAR, temp.get(Calendar.DAY_OF_YEAR));
            }
        }
        long resultDate = calendar.getTimeInMillis();
        final Child child;
        try {
            child = getChild();
        } catch (IllegalStateException e) {
            return;
        }
        boolean hasReportedBirth = child.hasReportedBirth;
        // The clamped date is saved only when it is after now, falls on today, or the birth is
        // reported; an earlier day is dropped without any message.
        if (resultDate != Long.MIN_VALUE
                && (hasReportedBirth || resultDate > System.currentTimeMillis() || DateUtils.isToday(resultDate))) {
            // The label updates at once, before loader 2 finishes saving.
            final String dateStr = DateFormatUtils.getLocalizedStringFromDate(resultDate);
            mDueDateText.setText(
                    dateStr
            );
            updateDueDate(
                    resultDate,
                    "Entered"
            );
        }
    }

    @Override
    public final void onResultReceived(int requestCode, Bundle args) {
        switch (requestCode) {
            // Request 11 is the name dialog. Only a name that differs from the stored one starts
            // loader 0, and an empty name is replaced by babyLabel for the birth state, so
            // clearing a stored name saves the default label.
            case 11: {
                String name = BabyNameDialog.getBabyName(args);
                final WidgetLoaderCallbacks updater = mProfileUpdater;
                if (updater != null) {
                    try {
                        Child child = getChild();
                        if (!TextUtils.equals(name, child.name)) {
                            Child updatedChild = child.copy();
                            updatedChild.name = ProviderUtils.firstNonEmpty(
                                    name,
                                    AccountProfile.babyLabel(child.hasReportedBirth)
                            );
                            updater.startUpdate(
                                    0,
                                    presenter.getAuthState().account,
                                    child,
                                    updatedChild
                            );
                        }
                    } catch (IllegalStateException e) {
                        // Ignore
                    }
                }
                break;
            }
            // Request 14 opens the calculator.
            case 14: {
                openCalculator();
                break;
            }
            case 13: {
                Bundle data = args;
                final Child child;
                try {
                    child = getChild();
                    // Request 13 carries a calculated date under EXTRA_DATE. A missing extra reads
                    // as 0, which passes the MIN_VALUE check but fails the future-or-today test
                    // unless the birth is reported.
                    long dateToSelect = data.getLong(IntentActions.EXTRA_DATE);
                    boolean hasReportedBirth = child.hasReportedBirth;
                    if (dateToSelect != Long.MIN_VALUE && (hasReportedBirth || dateToSelect > System.currentTimeMillis() || DateUtils.isToday(dateToSelect))) {
                        final String dateStr = DateFormatUtils.getLocalizedStringFromDate(dateToSelect);
                        mDueDateText.setText(dateStr);
                        updateDueDate(
                                dateToSelect,
                                "Calculated"
                        );
                    }
                } catch (IllegalStateException e) {
                    // Ignore
                }
                break;
            }
        }
    }
}
