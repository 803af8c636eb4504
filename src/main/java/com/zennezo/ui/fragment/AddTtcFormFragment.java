/*
 * Form fragment that collects a birth date, a conception start month and a cycle type, and saves
 * them as a conception record through the loader with id 0. Row clicks and spinner touches first
 * check presenter.getAuthState().shouldSync(1); when that is false they call executeRequest(0, 0,
 * Bundle.EMPTY) instead of editing. Picked values come back through onDateSet and onRangeChanged,
 * which store them in birthday and conceptionPeriodDate and refresh the text views. onViewCreated
 * wires the views, builds the consent controller and feeds the profile into consentRequest. When a
 * save loader already exists, it also reattaches to that loader and locks the form. Birthday,
 * conception month, initial place and consent view state survive recreation through
 * onSaveInstanceState, onCreate and onViewCreated.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.account.AccountProfile;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import consent.webview.BootstrapHelper;
import com.zennezo.R;
import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;
import com.zennezo.utils.MiscHelpers;
import compat.BundleUtils;
import app.consent4.ConsentConfig;
import app.consent4.ConsentViewState;
import app.consent4.InAppConsentLoader;
import app.ads2.ConceptionAttempt;
import app.dialog2.ActionListener;
import app.dialog2.DatePickers;
import app.dialog2.ResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import app.consent.util.IntentActions;
import androidx.loader.app.LoaderManager;
import app.feed.model.AccountSettings;
import spans.DrawableSpan;
import state.StateStore;
import statebuilder.StateStoreBuilder;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import uihelpers.LegalTextLayoutListener;

public class AddTtcFormFragment extends AbstractUpdateProfileFragment implements View.OnClickListener, TabProvider, ResultCallback, DateSetListener, View.OnTouchListener, RangeChangeListener, ListenerProvider, ActionListener {

    /**
     * All keys are prefixed with the class name. USER_BIRTHDAY_KEY and RECORD_KEY double as
     * save-loader parameter keys. INITIAL_PLACE_KEY is used for saved state, while
     * EXTRA_INITIAL_PLACE_KEY is read from the fragment arguments.
     */
    public static final String USER_BIRTHDAY_KEY = AddTtcFormFragment.class.getName() + ".USER_BIRTHDAY";
    public static final String CONCEPTION_START_KEY = AddTtcFormFragment.class.getName() + ".CONCEPTION_PERIOD_START";
    public static final String INITIAL_PLACE_KEY = AddTtcFormFragment.class.getName() + ".KEY_INITIAL_PLACE";
    public static final String RECORD_KEY = AddTtcFormFragment.class.getName() + ".RECORD";
    public static final String CONSENT_SNAPSHOT_KEY = AddTtcFormFragment.class.getName() + ".CONSENT_SNAPSHOT";
    public static final String CONSENT_STATE_KEY = AddTtcFormFragment.class.getName() + ".CONSENT_CONTROLLER_STATE";
    public static final String EXTRA_INITIAL_PLACE_KEY = AddTtcFormFragment.class.getName() + ".EXTRA_INITIAL_PLACE";

    /**
     * Builds arguments for a month-level date picker. The initial year and month come from
     * birthday, or from now when birthday is Long.MIN_VALUE, and the day is the month's minimum
     * day. The passed Calendar is overwritten and is left at minDate. For example, called in month
     * M of year Y, the range runs from the first of M in Y-10 to the first of M in Y.
     */
    public static Bundle buildDatePickerArgs(@NonNull Calendar calendar, long birthday) {
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(birthday == Long.MIN_VALUE ? now : birthday);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);

        Bundle args = new Bundle(5);
        args.putInt(DatePickerDialogFragment.EXTRA_YEAR, year);
        args.putInt(DatePickerDialogFragment.EXTRA_MONTH, month);
        args.putInt(DatePickerDialogFragment.EXTRA_DAY, day);

        // Min, max date
        calendar.setTimeInMillis(now);
        // The upper bound is the first day of the current month after CommonUtils.setToStartOfDay,
        // not today.
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        CommonUtils.setToStartOfDay(calendar);
        long maxDate = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -10);
        // Setting the time to itself makes the calendar recompute its fields after the year
        // subtraction, before the day is changed again.
        calendar.setTimeInMillis(calendar.getTimeInMillis());
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        CommonUtils.setToStartOfDay(calendar);
        long minDate = calendar.getTimeInMillis();

        args.putLong(DatePickerDialogFragment.EXTRA_MIN_DATE, minDate);
        args.putLong(DatePickerDialogFragment.EXTRA_MAX_DATE, maxDate);
        return args;
    }
    /**
     * Callbacks for loader id 0, the conception-record save. onClick starts that loader, and
     * onViewCreated reattaches to it after recreation.
     */
    public final MultiCallbacks recordLoaderCallback = new MultiCallbacks(this, 18);
    public Calendar cal;
    /**
     * Long.MIN_VALUE means no birthday has been chosen. showBirthday also shows Long.MIN_VALUE +
     * 1, which onAction writes, as empty.
     */
    public long birthday = Long.MIN_VALUE;
    /**
     * Start of the selected conception month in millis. It stays Long.MIN_VALUE until
     * onRangeChanged sets it, and it is copied unchanged into the record's startDate.
     */
    public long conceptionPeriodDate = Long.MIN_VALUE;
    // UI refs
    public View footer;
    public Button saveButton;
    public View contentView;
    public ViewGroup container;
    public TextView birthdayText;
    public View birthdayCursor;
    public TextView conceptionText;
    public View conceptionCursor;
    public Spinner cycleSpinner;
    public String initialPlace;
    public InAppConsentLoader consentRequest;

    /**
     * Only its null check matters here: updateFormVisibility shows the save button only when this
     * is non-null and no record exists or is pending.
     */
    public ConsentConfig consentSnapshot;
    public HardStopConsentHandler formController;
    /**
     * Both flags drive updateFormVisibility. hasPendingRecord is set in onViewCreated when a save
     * loader survived recreation.
     */
    public boolean hasRecord;
    public boolean hasPendingRecord;

    // Consents
    public TextView consentText;
    /**
     * updateEnabledState enables the inputs only when both flags are true. installationComplete is
     * false while loader 0 exists.
     */
    public boolean dateOfBirthConsentProvided = true;
    public boolean installationComplete = true;
    /**
     * Installed as consentRequest.listener in onViewCreated.
     */
    public final FeedingDispatcher consentListener = new FeedingDispatcher(this, 19);

    /**
     * Both account callbacks go through applyProfile, so the consent loader receives the latest
     * profile.
     */
    @Override
    public final void onAccountValidated(@NonNull AccountProfile profile, @NonNull AccountSettings settings) {
        applyProfile(profile);
    }

    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here, and only a RESULT_OK result reaches formController.
        // Any other result for code 1 is dropped, and other request codes go to the superclass.
        switch (requestCode) {
            case 1:

                if (resultCode == Activity.RESULT_OK) {
                    if (formController != null) {
                        formController.handleActivityResult(resultCode, data);
                    }
                }
                break;
            default:
                super.onChildActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onAccountReady(@NonNull AccountProfile profile) {
        applyProfile(profile);
    }

    @Override
    public final void onFirstScreenView() {
        TrackingManager tracker = getTracker();
        String initialPlace = this.initialPlace;
        // Starts from the shared screen params. Initial_place is added through putIfNotEmpty, so
        // an empty place is left out.
        LinkedHashMap<String, String> params = tracker.buildScreenParams("Update_profile", "Settings");
        params.put("Page", "TTC");
        TrackingHelper.putIfNotEmpty("Initial_place", initialPlace, params);
        tracker.sendSnowplowEvent("custom_screen_view", params, null);
    }

    @Override
    public final void onResultCancelled(int request, Bundle data) {
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tracker = getTracker();
        String initialPlace = this.initialPlace;
        // Unlike onFirstScreenView, this starts from an empty map and adds the page fields through
        // TrackingManager.putPageFields before sending a differently named event.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Page", "TTC");
        TrackingHelper.putIfNotEmpty("Initial_place", initialPlace, params);
        TrackingManager.putPageFields(params, this);
        tracker.sendSnowplowEvent("settings_ttc_screen_view", params, null);
    }

    /**
     * Copies the profile's account and country into consentRequest, then calls onDismissed on it.
     * Mailing state and state of residence are overwritten only when the profile has an account;
     * otherwise the earlier values stay. Does nothing while consentRequest is null.
     */
    public final void applyProfile(@NonNull AccountProfile profile) {
        InAppConsentLoader consent = consentRequest;
        if (consent != null) {
            consent.account = profile.account;
            consent.onVendorSelected(profile.getCountryOrDefault(requireContext()));
            if (profile.account != null) {
                consent.mailingState = profile.getState();
                consent.stateOfResidence = profile.getStateOfResidence();
            }
            consent.onDismissed();
        }
    }

    public final void showBirthday(long date) {
        birthday = date;
        String formatted;
        // Long.MIN_VALUE and Long.MIN_VALUE + 1 both clear the text; any other value is formatted.
        if (birthday != Long.MIN_VALUE && birthday != -9223372036854775807L) {
            // The format and the index of the first "M" in its pattern are built once and cached.
            // That index is then given to capitalizeCharAt together with each formatted string.
            if (dateFormat == null) {
                String pattern = CommonUtils.getDateFormatPattern(getContext());
                monthIndex = pattern.indexOf("M");
                dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            }
            formatted = dateFormat.format(birthday);
            formatted = CommonUtils.capitalizeCharAt(monthIndex, formatted);
        } else {
            formatted = null;
        }
        birthdayText.setText(formatted);
    }

    /**
     * The menu item and footer are visible while a record exists or a save is pending. For
     * example, with hasRecord and hasPendingRecord false and consentSnapshot set, the footer is
     * GONE and the save button is VISIBLE.
     */
    public final void updateFormVisibility() {
        boolean requestPending = hasPendingRecord;
        boolean showMenu = requestPending || hasRecord;
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseMenuActivity) {
            ((BaseMenuActivity) activity).setMenuItemVisible(showMenu);
        }
        footer.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        // showMenu is reused for the save button's rule: visible only when the footer is hidden
        // and consentSnapshot is non-null.
        showMenu = !showMenu && consentSnapshot != null;
        saveButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles both date rows, the spinner and the save button together, plus the consent
     * checkboxes once the controller exists.
     */
    public final void updateEnabledState() {
        // formController is null until onViewCreated creates it, and a new one has no checkboxes
        // yet to change.
        boolean enabled = installationComplete && dateOfBirthConsentProvided;
        birthdayCursor.setEnabled(enabled);
        birthdayText.setEnabled(enabled);
        conceptionCursor.setEnabled(enabled);
        conceptionText.setEnabled(enabled);
        cycleSpinner.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        if (formController != null) {
            formController.setCheckboxesEnabled(enabled);
        }
    }

    @NonNull
    @Override
    public final StateStore getAuthFeature() {
        // Names three profile fields in the returned StateStore: country of origin, state of
        // residence and state.
        StateStoreBuilder builder = new StateStoreBuilder(3);
        builder.add("CountryOfOrigin");
        builder.add("StateOfResidence");
        builder.add("State");
        return builder.build();
    }

    @Override
    public final String getLabel() {
        return "YOUR_APP_ID";
    }

    @Override
    public final void onAction() {
        // Clears the birthday with Long.MIN_VALUE + 1 rather than Long.MIN_VALUE. As a result,
        // onClick opens the picker with that value instead of falling back to the profile
        // birthdate, and a save sends it unchanged.
        showBirthday(-9223372036854775807L);
    }

    @Override
    public final String getLink() {
        return "add_ttc_form";
    }

    @Override
    public final DateSetListener getTab(int position) {
        // Returns this fragment for every position.
        return this;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // When shouldSync(1) is false, the birthday row calls executeRequest(0, 0, Bundle.EMPTY)
        // instead of opening a picker.
        if (id == R.id.birthday_row) {
            if (!presenter.getAuthState().shouldSync(1)) {
                executeRequest(0, 0, Bundle.EMPTY);
                return;
            }
            FragmentManager supportFragmentManager = getChildFragmentManager();
            // The tag lookup stops a repeated tap from stacking a second picker while one is
            // showing.
            if (((DialogFragment) supportFragmentManager.findFragmentByTag("V7.g0")) == null) {
                long selectedDate = birthday;
                // With no birthday chosen, the picker starts from the profile's birthdate.
                if (selectedDate == Long.MIN_VALUE) {
                    selectedDate = getCurrentRequest().getBirthdate();
                }
                DatePickers.createPicker(selectedDate, true).show(supportFragmentManager, "V7.g0");
            }
        } else if (id == R.id.conception_row) {
            // When shouldSync(1) is false, the conception row does nothing at all. Otherwise it
            // passes conceptionPeriodDate to buildDatePickerArgs, which also overwrites cal.
            if (presenter.getAuthState().shouldSync(1)) {
                FragmentManager manager = getChildFragmentManager();
                if ((DialogFragment) manager.findFragmentByTag("com.zennezo.ui.fragment.z1") == null) {
                    Bundle args = buildDatePickerArgs(cal, conceptionPeriodDate);
                    DatePickerDialogFragment dialog = new DatePickerDialogFragment();
                    dialog.setArguments(args);
                    dialog.show(manager, "com.zennezo.ui.fragment.z1");
                }
            }
        } else if (id == R.id.edit_button) {
            AccountSettings settings = presenter.getAuthState();
            if (!settings.shouldSync(1)) {
                executeRequest(0, 0, Bundle.EMPTY);
            } else {
                LoaderManager loaderManager = LoaderManager.getInstance(this);
                // An existing loader 0 means a save is in flight, so further taps are ignored.
                if (loaderManager.getLoader(0) == null) {
                    MiscHelpers validator = formController.validator;
                    // Fields are refreshed and then validated with the flag set to true. A failed
                    // validation or a null consent snapshot ends the tap with no save.
                    validator.refreshAll();
                    if (validator.validateViews(true)) {
                        ConsentSnapshot consentSnapshot = formController.buildSnapshot();
                        if (consentSnapshot != null) {
                            LabeledValue cycle = (LabeledValue) cycleSpinner.getSelectedItem();
                            ConceptionAttempt record = new ConceptionAttempt();
                            record.active = true;
                            record.startDate = conceptionPeriodDate;
                            // The cycle type is the selected spinner item's Integer value, or 0
                            // when nothing is selected. startDate may still be Long.MIN_VALUE if
                            // no month was picked.
                            record.conceptionType = cycle != null ? (Integer) cycle.value : 0;
                            Bundle params = new Bundle(4);
                            params.putParcelable(RECORD_KEY, record);
                            params.putParcelable(IntentActions.ACCOUNT_KEY, settings.account);
                            params.putLong(USER_BIRTHDAY_KEY, birthday);
                            params.putParcelable(CONSENT_SNAPSHOT_KEY, consentSnapshot);
                            // The params carry the record, account, birthday and consent snapshot
                            // to loader 0, whose results go to recordLoaderCallback.
                            loaderManager.initLoader(0, params, recordLoaderCallback);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cal = Calendar.getInstance();
        Bundle savedState = savedInstanceState;
        // On recreation, all three values come from the saved bundle. On first creation, the
        // birthday comes from the profile only when it has an account, and initialPlace comes from
        // the fragment arguments.
        if (savedState != null) {
            birthday = savedState.getLong(USER_BIRTHDAY_KEY);
            conceptionPeriodDate = savedState.getLong(CONCEPTION_START_KEY);
            initialPlace = savedState.getString(INITIAL_PLACE_KEY);
        } else {
            AccountProfile profile = getCurrentRequest();
            if (profile.hasAccount()) {
                birthday = profile.getBirthdate();
            }
            Bundle args = getArguments();
            if (args != null) {
                initialPlace = args.getString(EXTRA_INITIAL_PLACE_KEY);
            }
        }
        // BootstrapHelper is initialised before consentRequest is created. consentRequest is
        // configured later, in onViewCreated and applyProfile.
        BootstrapHelper.initialize(requireContext());
        consentRequest = new InAppConsentLoader(3);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ttc_form, container, false);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(USER_BIRTHDAY_KEY, birthday);
        outState.putLong(CONCEPTION_START_KEY, conceptionPeriodDate);
        outState.putString(INITIAL_PLACE_KEY, initialPlace);
        // The consent state is written only after onViewCreated has built the controller, and
        // onViewCreated reads it back under CONSENT_STATE_KEY.
        HardStopConsentHandler controller = formController;
        if (controller != null) {
            outState.putParcelable(CONSENT_STATE_KEY, controller.savedState);
        }
    }

    /**
     * Attached to the cycle spinner. When shouldSync(1) is false, ACTION_DOWN is consumed so the
     * spinner does not react, and ACTION_UP calls executeRequest(0, 0, Bundle.EMPTY). Otherwise,
     * returning false lets the spinner handle the touch normally.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!presenter.getAuthState().shouldSync(1)) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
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
        TextView usePrevious = view.findViewById(R.id.use_prev);
        usePrevious.setText(R.string.add_due_date_use_previous_enter_birth_date);
        Context context = view.getContext();
        // The "." placeholder is replaced by the icon span
        Drawable drawable = CommonUtils.getDrawableCompat(context, R.drawable.ic_notifications_button_24);
        // The drawable gets its intrinsic size as bounds before it is placed in the one-character
        // span.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString imagedSpan = new SpannableString(".");
        DrawableSpan span = new DrawableSpan(drawable);
        imagedSpan.setSpan(span, 0, imagedSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        CharSequence patternText = context.getText(R.string.consent_birth_date_text);
        // TextUtils.expandTemplate puts the icon span in place of the template's placeholder in
        // consent_birth_date_text.
        CharSequence template = TextUtils.expandTemplate(patternText, imagedSpan);
        TextView consentResponseText = view.findViewById(R.id.birth_date_consent_questionandresponses);
        consentResponseText.setText(template);


        birthdayText = view.findViewById(R.id.birthday);
        birthdayCursor = view.findViewById(R.id.birthday_row);
        birthdayCursor.setOnClickListener(this);
        conceptionText = view.findViewById(R.id.conception_date);
        conceptionCursor = view.findViewById(R.id.conception_row);
        conceptionCursor.setOnClickListener(this);
        cycleSpinner = view.findViewById(R.id.conception_period);
        // Spinner entries are built from the two arrays conception_cycles and
        // conception_cycle_ids. onClick later reads the selected entry as a LabeledValue holding
        // an Integer.
        List list = Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(context, 2,
                R.array.conception_cycles, R.array.conception_cycle_ids));
        ArrayAdapter adapter = new ArrayAdapter<>(context,
                R.layout.support_simple_spinner_item,
                android.R.id.text1,
                list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cycleSpinner.setAdapter(adapter);
        cycleSpinner.setOnTouchListener(this);
        footer = view.findViewById(R.id.footer);
        saveButton = view.findViewById(R.id.edit_button);
        container = view.findViewById(R.id.terms_container);
        contentView = view.findViewById(R.id.content);
        consentText = view.findViewById(R.id.consent_text);
        LegalTextLayoutListener.watchLegalTextWithCheckboxes(consentText, container);
        // Requires profileCallback to be a SettingsFragment4; the cast throws otherwise.
        SettingsFragment4 fragment = (SettingsFragment4) profileCallback;
        fragment.animationHolder.showAnimation(R.raw.animation_ttc_due_date_newer, null, LottieAnimationHolder.defaultStyle);
        // Requires the host to be an AppCompatActivity with a support action bar.
        AppCompatActivity h = (AppCompatActivity) requireActivity();
        h.getSupportActionBar().setTitle(R.string.ttc_due_date_form_title);
        // installationComplete becomes true only when no loader 0 exists, and updateEnabledState
        // runs only when that value changes. This happens before formController is created, so the
        // checkboxes are not touched here.
        boolean disable = LoaderManager.getInstance(this).getLoader(0) == null;
        if (installationComplete != disable) {
            installationComplete = disable;
            updateEnabledState();
        }
        // Redisplays the restored or profile birthday and the conception month on the new views.
        showBirthday(birthday);
        long date = conceptionPeriodDate;
        conceptionPeriodDate = date;
        conceptionText.setText(formatMonthYear(date));
        Context ctx = requireContext();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Terms and conditions
        ConsentViewState savedState = null;
        // Consent view state comes from the saved bundle when present; otherwise a fresh
        // ConsentViewState is used.
        if (savedInstanceState != null) {
            savedState = BundleUtils.getParcelableCompat(savedInstanceState, CONSENT_STATE_KEY, ConsentViewState.class);
        }
        if (savedState == null) {
            savedState = new ConsentViewState();
        }
        formController = HardStopConsentHandler.create(3,
                contentView,
                container,
                saveButton,
                this,
                consentText,
                savedState,
                this,
                0, 1);
        // Same hand-off as applyProfile, except that the account comes from the presenter's auth
        // state. Here the states are set whenever the profile has an account.
        consentRequest.account = presenter.getAuthState().account;
        AccountProfile profile = getCurrentRequest();
        consentRequest.onVendorSelected(profile.getCountryOrDefault(ctx));
        if (profile.hasAccount()) {
            consentRequest.stateOfResidence = profile.getStateOfResidence();
            consentRequest.mailingState = profile.getState();
        }
        consentRequest.listener = consentListener;
        consentRequest.init(ctx, loaderManager, 1);
        consentRequest.onDismissed();
        // State
        if (loaderManager.getLoader(0) != null) {
            if (!hasPendingRecord) {
                hasPendingRecord = true;
                updateFormVisibility();
            }
            if (installationComplete) {
                installationComplete = false;
                updateEnabledState();
            }
            loaderManager.initLoader(0, null, recordLoaderCallback);
        }
        // Restore dialogs
        DatePickers.restorePicker(getChildFragmentManager());
    }

    @Override
    public final void onDateSet(DialogFragment picker, int year, int monthOfYear, int dayOfMonth) {
        // Calendar.set(year, month, day) changes only the date fields, so cal keeps the time of
        // day it last held. Every date reported here is stored as the birthday.
        cal.set(year, monthOfYear, dayOfMonth);
        showBirthday(cal.getTimeInMillis());
    }

    @Override
    public final void onRangeChanged(int year, int month, int day) {
        // The day argument is ignored, and the date snaps to the first of the month at start of
        // day. For example, (Y, 5, 17) stores the first of June Y, because Calendar months are
        // 0-based.
        cal.set(year, month, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        CommonUtils.setToStartOfDay(cal);
        long timeInMillis = cal.getTimeInMillis();
        conceptionPeriodDate = timeInMillis;
        conceptionText.setText(formatMonthYear(timeInMillis));
    }

    @Override
    public final void onResultReceived(int resultCode, Bundle data) {
    }

    // Range listener
    @Override
    public final RangeChangeListener getListener() {
        return this;
    }
}
