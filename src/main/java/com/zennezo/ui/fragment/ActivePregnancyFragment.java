/*
 * Runs the form for adding an active pregnancy: the user sets a due date (picker, calculator
 * screen or calculator dialog), a baby name, a gender and single or multiple birth, then ticks the
 * consent checkboxes and taps save. Every control first checks the presenter's auth state, and
 * when shouldSync(1) is false it calls executeRequest(2, ...) instead of acting. On save,
 * consentController validates its views and builds a ConsentSnapshot, which is handed with a new
 * Child to dataLoader to start loader 0. dueDateMillis is the shared date state written by the
 * picker, the calculator result and onDateSet, and it is saved across recreation. onCreate must
 * run before onViewCreated, because onViewCreated reads the adRequestBuilder that onCreate
 * creates.
 */
package com.zennezo.ui.fragment;

import com.zennezo.utils.DateFormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import app.account.AccountProfile;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import consent.webview.BootstrapHelper;
import app.consent4.ConsentConfig;
import app.consent4.ConsentViewState;
import app.consent4.InAppConsentLoader;
import app.dialog2.BabyNameDialog;
import app.dialog2.ResultCallback;
import app.helpers.AppHelpers;
import app.helpers.ConfigHelpers;
import app.consent.util.IntentActions;
import app.ads2.Child;
import app.feed.model.AccountSettings;
import state.StateStore;
import statebuilder.StateStoreBuilder;
import app.sync2.ProviderUtils;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.zennezo.R;
import com.zennezo.ui.CalculatorActivity;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;
import com.zennezo.utils.MiscHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import uihelpers.LegalTextLayoutListener;

/**
 * The fragment implements the click, touch, dialog-result and date-set callbacks itself, so every
 * listener registration below passes this.
 */
public class ActivePregnancyFragment extends BaseRecordFragment implements View.OnClickListener,
        TabProvider,
        ResultCallback,
        DateSetListener,
        View.OnTouchListener {

    /**
     * Bundle keys for saved instance state, read back in onCreate and onViewCreated; the
     * class-name prefix keeps them apart from other keys in the same Bundle.
     */
    public static final String EXTRA_DUE_DATE = ActivePregnancyFragment.class.getName() + ".DUE_DATE";
    public static final String EXTRA_DUE_DATE_CAPTURE_TYPE = ActivePregnancyFragment.class.getName() + ".DUE_DATE_CAPTURE_TYPE";
    public static final String EXTRA_CONSENT_CONTROLLER_STATE = ActivePregnancyFragment.class.getName() + ".CONSENT_CONTROLLER_STATE";

    /**
     * Long.MIN_VALUE means no date; onCreate always replaces it with a restored value or a
     * default.
     */
    public long dueDateMillis = Long.MIN_VALUE;
    /**
     * Holds a date returned by the calculator activity until onResume shows a dialog for it, then
     * goes back to Long.MIN_VALUE.
     */
    public long pendingDateMillis = Long.MIN_VALUE;
    /**
     * ORed with hasConsent in updateFormState to decide whether the progress view and section are
     * shown and whether the save button is hidden.
     */
    public boolean consentChecked;
    public boolean hasConsent;
    /**
     * The form controls are enabled only while both flags are true; loaded is cleared when a save
     * loader is found running in onViewCreated.
     */
    public boolean nameValid = true;
    public boolean loaded = true;
    public View dueDateRow;
    public TextView nameTextView;
    public TextView dueDateText;
    public Spinner nameSpinner;
    public SwitchCompat singleBirthSwitch;
    public View calculatorRow;
    public Button saveButton;
    public View sectionView;
    /**
     * Created in onViewCreated; the save branch of onClick does nothing while it is null.
     */
    public PregnancySaveCallback dataLoader;
    /**
     * Created in onCreate, so updateProfileAds and onViewCreated can configure it before or after
     * the view exists.
     */
    public InAppConsentLoader adRequestBuilder;
    /**
     * Created in onViewCreated; updateEnabledState and the save branch dereference it without a
     * null check, so they must run after that.
     */
    public HardStopConsentHandler consentController;
    /**
     * Only read in updateFormState: while it is null the save button stays hidden.
     */
    public ConsentConfig userProfile;

    /**
     * Set to "Calculated" when the date arrives from the calculator dialog result; saved and
     * restored with the instance state.
     */
    public String dueDateCaptureType;
    public ViewGroup formContainer;
    public View consentContainer;
    public TextView disclaimerView;

    /**
     * Passed as the listener of adRequestBuilder in onViewCreated.
     */
    public final FeedingDispatcher loaderCallbacks = new FeedingDispatcher(this, 12);

    public ActivePregnancyFragment() {
        // Required empty public constructor
        super(1);
    }

    @Override
    public void onAccountValidated(@NonNull AccountProfile profile, AccountSettings accountSettings) {
        // Refreshes the consent loader whenever the account is validated, the same as
        // onAccountReady.
        updateProfileAds(profile);
    }

    @Override
    public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the calculator activity launched from calculator_row and
        // onResultCancelled; code 4 goes to the consent handler.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // The date is stored rather than applied; onResume turns it into a date
                    // dialog. If the extra is missing, the current due date is used.
                    pendingDateMillis = data.getLongExtra(IntentActions.EXTRA_DUE_DATE, dueDateMillis);
                }
                break;
            case 4: {
                HardStopConsentHandler c = consentController;
                // consentController is only assigned in onViewCreated, so a result can arrive
                // before it exists.
                if (c != null) {
                    c.handleActivityResult(resultCode, data);
                }
                break;
            }
            default:
                super.onChildActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onAccountReady(@NonNull AccountProfile profile) {
        updateProfileAds(profile);
    }

    @Override
    public ScreenSourceContext getTrackingInfo() {
        // Builds on the parent's tracking context; with a preferences key of "abc" the tactic
        // becomes "add_active_pregnancy_abc".
        ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.subSource = "add_pregnancy";
        context.tactic = String.format(Locale.US, "add_active_pregnancy_%1$s", getPreferencesKey());
        context.section = "add_active_pregnancy";
        context.pageType = "add_active_pregnancy_form";
        context.pageId = "add_active_pregnancy_form_v1";
        context.formId = "wte_android_add_active_pregnancy";
        context.formPage = "";
        return context;
    }

    @Override
    public void onFirstScreenView() {
        TrackingManager t = getTracker();

        // The same tactic format as getTrackingInfo, so the event and the screen context carry
        // matching tactics.
        String internalTactic = String.format(Locale.US, "add_active_pregnancy_%1$s", getPreferencesKey());
        Map<String, String> eventParams = t.buildScreenParams("Settings", "Update_profile");
        eventParams.put("Page", "Pregnancy_congratulation_load");
        eventParams.put("internal_tactic", internalTactic);
        t.sendSnowplowEvent("custom_screen_view", eventParams, null);
    }

    @Override
    public void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public void onResultCancelled(int calculatorType, Bundle retainedData) {
        // A cancelled type-13 calculator dialog falls back to the full calculator activity; its
        // result returns through onChildActivityResult with request code 3.
        switch (calculatorType) {
            case 13: {
                Context ctx = requireContext();
                Intent intent = new Intent(ctx, CalculatorActivity.class);
                String previousScreen = "Update_profile";
                CalculatorActivity.setupIntent(intent,
                                      previousScreen,
                                      "settings",
                                      null,
                                      false);
                handleActivityResult(3, intent);
                break;
            }
        }
    }

    @NonNull
    @Override
    public StateStore getAuthFeature() {
        // Returns a store naming the three profile fields this screen's auth feature covers.
        StateStoreBuilder builder = new StateStoreBuilder(3);
        builder.add("CountryOfOrigin");
        builder.add("StateOfResidence");
        builder.add("State");
        return builder.build();
    }

    @Override
    public void setProgressVisible(boolean show) {
        // Only recomputes the layout when the flag actually changes.
        if (consentChecked != show) {
            consentChecked = show;
            updateFormState();
        }
    }

    @NonNull
    @Override
    public String getLabel() {
        return "5f933a9c21124612a08a58c0b452d576";
    }

    @Override
    public String getLink() {
        return "add_active_pregnancy";
    }

    @Override
    public DateSetListener getTab(int typeId) {
        // Every typeId maps to this fragment, so date callbacks from any tab land in onDateSet.
        return this;
    }

    public void updateProfileAds(@NonNull AccountProfile profile) {
        // Does nothing before onCreate has created the loader.
        InAppConsentLoader b = adRequestBuilder;
        if (b != null) {
            b.account = profile.account;
            // The country comes from the profile, or a context-based default, even when the
            // profile has no account.
            b.onVendorSelected(profile.getCountryOrDefault(requireContext()));
            // The mailing state and state of residence are copied only when an account is present;
            // otherwise the loader keeps whatever it already held.
            if (profile.account != null) {
                b.mailingState = profile.getState();
                b.stateOfResidence = profile.getStateOfResidence();
            }
            // Called after all fields are set, so the loader sees the complete account data.
            b.onDismissed();
        }
    }

    public void updateFormState() {
        // Example: consentChecked true shows progress and the section and hides save; both false
        // with a non-null userProfile hides the section and shows save.
        boolean active = consentChecked || hasConsent;
        // Calls the base implementation directly; calling this class's override would loop back
        // through setProgressVisible.
        super.setProgressVisible(active);
        sectionView.setVisibility(active ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(active || userProfile == null ? View.GONE : View.VISIBLE);
    }

    public void updateEnabledState() {
        // Example: while a save loader is running, loaded is false, so every row, the spinner,
        // save and the consent checkboxes are disabled together.
        boolean hasDueDate = loaded && nameValid;
        dueDateRow.setEnabled(hasDueDate);
        dueDateText.setEnabled(hasDueDate);
        nameSpinner.setEnabled(hasDueDate);
        nameTextView.setEnabled(hasDueDate);
        calculatorRow.setEnabled(hasDueDate);
        saveButton.setEnabled(hasDueDate);
        consentController.setCheckboxesEnabled(hasDueDate);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.baby_name) {
            AccountSettings accountSettings = presenter.getAuthState();
            // When sync is not allowed, the tap starts the sign-in or sign-up request instead of
            // opening the name dialog.
            if (!accountSettings.shouldSync(1)) {
                executeRequest(2, 0, Bundle.EMPTY);
            } else {
                final FragmentManager fm = getChildFragmentManager();
                // The tag check keeps a double tap from stacking two name dialogs; an
                // IllegalStateException from show is ignored and the tap does nothing.
                if (fm.findFragmentByTag("V7.m") == null) {
                    try {
                        BabyNameDialog.newInstance(CommonUtils.getTrimmedText(nameTextView))
                                      .show(fm, "V7.m");
                    } catch (IllegalStateException ignore) {
                    }
                }
            }
        } else if (id == R.id.due_date) {
            AccountSettings accountSettings = presenter.getAuthState();
            if (!accountSettings.shouldSync(1)) {
                executeRequest(2, 0, Bundle.EMPTY);
            } else {
                FragmentManager fm = getChildFragmentManager();
                // The same tag is checked, so only one date picker is open at a time.
                if ((DialogFragment) fm.findFragmentByTag("I9.d") == null) {
                    // The selectable window runs 273 days ahead. Example: opened on January 1 of a
                    // non-leap year, end lands on October 1 at the current time of day.
                    int maxPregnancyDurationDays = 273;
                    long start = CommonUtils.getDayRangeMillis(0, maxPregnancyDurationDays)[0];
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_YEAR, maxPregnancyDurationDays);
                    long end = c.getTimeInMillis();
                    long min = start != Long.MIN_VALUE ? start : Long.MIN_VALUE;
                    // max is kept only when start is unset or not after end; otherwise no upper
                    // bound is passed.
                    long max = end != Long.MIN_VALUE && (start == Long.MIN_VALUE || start <= end) ? end : Long.MIN_VALUE;
                    long selection = dueDateMillis;
                    final String title = null;
                    MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                    if (!TextUtils.isEmpty(title)) {
                        builder.setTitleText(title);
                    }
                    com.lansano.otpublishers.headless.Internal.Network.f_2 converter =
                            new com.lansano.otpublishers.headless.Internal.Network.f_2(7);
                    CalendarConstraintsHelper.applyDateRange(builder, converter, min, max);
                    // Preselects the current due date only when one is set.
                    if (selection != Long.MIN_VALUE) {
                        builder.setSelection(converter.W0(selection));
                    }
                    MaterialDatePicker<Long> dialog = builder.build();
                    // onViewCreated passes the same "I9.d" tag to attachDatePickerListener, so a
                    // picker with that tag is looked up again when the view is rebuilt.
                    ConfigHelpers.attachPositiveClickListener(dialog);
                    dialog.show(fm, "I9.d");
                }
            }
        } else if (id == R.id.calculator_row) {
            Context ctx = requireContext();
            Intent intent = new Intent(ctx, CalculatorActivity.class);
            String previousScreen = "Update_profile";
            CalculatorActivity.setupIntent(intent,
                    previousScreen,
                    "settings",
                    null,
                    false);
            // Request code 3 routes the chosen date to onChildActivityResult.
            handleActivityResult(3, intent);
        } else if (id == R.id.save) {
            AccountSettings accountSettings = presenter.getAuthState();
            if (!accountSettings.shouldSync(1)) {
                //Sign in or sign up
                executeRequest(2, 0, Bundle.EMPTY);
            } else {
                // Captures the date once, so the check and the Child use the same value.
                final long millis = dueDateMillis;
                // Without a loader or a due date, save is a no-op.
                if (dataLoader != null && millis != Long.MIN_VALUE) {
                    LabeledValue value;
                    MiscHelpers helpers = consentController.validator;
                    // Refreshes the consent views before validating them; when validation fails,
                    // nothing is sent.
                    helpers.refreshAll();
                    boolean valid = helpers.validateViews(true);
                    if (valid) {
                        // A null snapshot also stops the save.
                        ConsentSnapshot candidate = consentController.buildSnapshot();
                        if (candidate != null) {
                            final String name = CommonUtils.getTrimmedText(nameTextView);
                            value = (LabeledValue) nameSpinner.getSelectedItem();
                            // With no spinner selection the gender is "unknown"; otherwise it is
                            // the item's value, read as a String.
                            final String gender = value == null ? "unknown" : (String)value.value;
                            // Checked single-birth switch gives parity 0; unchecked gives 1.
                            final int parity = singleBirthSwitch.isChecked() ? 0 : 1;
                            try {
                                Child child = new Child();
                                child.isLive = true;
                                // birthday and expectedBirthday both take the due date for a live
                                // pregnancy.
                                child.birthday = millis;
                                child.expectedBirthday = millis;

                                // An empty name field saves as "Baby".
                                child.name = ProviderUtils.firstNonEmpty(name, "Baby");
                                child.gender = gender;
                                child.parity = parity;
                                PregnancySaveCallback dl = dataLoader;
                                // The snapshot is attached before startUpdate, so the update
                                // carries the consent state.
                                dl.consentSnapshot = candidate;
                                dl.startUpdate(0, accountSettings.account, null, child);
                            } catch (IllegalStateException ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getLong returns 0 when the key is absent, so a Bundle without it gives a date of 0
            // rather than the sentinel.
            this.dueDateMillis = savedInstanceState.getLong(EXTRA_DUE_DATE);
            this.dueDateCaptureType = savedInstanceState.getString(EXTRA_DUE_DATE_CAPTURE_TYPE);
        } else {
            Calendar c = Calendar.getInstance();
            // Fresh screens default to 224 days from now. Example: created on January 1 of a
            // non-leap year, the default is August 13.
            c.add(Calendar.DAY_OF_YEAR, 224);
            dueDateMillis = c.getTimeInMillis();
        }
        {
            Context ctx = requireContext();
            // Initialized before the consent loader is constructed on the next line.
            BootstrapHelper.initialize(ctx);
            adRequestBuilder = new InAppConsentLoader(4);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_pregnancy, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the date the calculator activity returned and clears it afterwards, so the dialog
        // is shown at most once per result.
        final long selection = pendingDateMillis;
        if (selection != Long.MIN_VALUE) {
            FragmentManager fm = getChildFragmentManager();
            // The tag check stops a second dialog if one is still showing, for example after
            // recreation.
            if (fm.findFragmentByTag("a.a") == null) {
                AbstractEncoder.createDateDialog(requireContext(), selection).show(fm, "a.a");
            }
            pendingDateMillis = Long.MIN_VALUE;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_DUE_DATE, dueDateMillis);
        outState.putString(EXTRA_DUE_DATE_CAPTURE_TYPE, dueDateCaptureType);
        HardStopConsentHandler consentHandler = consentController;
        if (consentHandler != null) {
            // The consent state is saved only once the handler exists, and onViewCreated reads it
            // back.
            outState.putParcelable(EXTRA_CONSENT_CONTROLLER_STATE, consentHandler.savedState);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN while sync is not allowed consumes the gesture, so the
        // spinner or switch never reacts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AccountSettings accountSettings = presenter.getAuthState();
            if (!accountSettings.shouldSync(1)) {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The ACTION_UP of the same gesture starts the sign-in or sign-up request.
            AccountSettings accountSettings = presenter.getAuthState();
            if (!accountSettings.shouldSync(1)){
                //Sign in or sign up
                executeRequest(2, 0, Bundle.EMPTY);
                return true;
            }
        }
        // In every other case the view handles the touch normally.
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context ctx = view.getContext();
        nameTextView = view.findViewById(R.id.baby_name);
        nameTextView.setOnClickListener(this);
        if (savedInstanceState == null) {
            // The default name is set only on first creation; after recreation the TextView keeps
            // its own restored text.
            nameTextView.setText("Baby-To-Be");
        }
        nameSpinner = view.findViewById(R.id.name_spinner);
        // The spinner items are read back in onClick as LabeledValue objects whose value is the
        // gender string.
        List boyGirl = Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(ctx,
                                               1,
                                               R.array.pregnancy_baby_gender_types,
                                               R.array.pregnancy_baby_gender_names));
        ArrayAdapter adapter = new ArrayAdapter<>(ctx,
                                                          R.layout.spinner_item,
                                                          android.R.id.text1,
                                                          boyGirl);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nameSpinner.setAdapter(adapter);
        // The spinner and the switch use touch, not click, listeners, so onTouch can block them
        // before they open or toggle.
        nameSpinner.setOnTouchListener(this);
        singleBirthSwitch = view.findViewById(R.id.single_birth_switch);
        singleBirthSwitch.setOnTouchListener(this);
        dueDateText = view.findViewById(R.id.date_tv);
        dueDateRow = view.findViewById(R.id.due_date);
        dueDateRow.setOnClickListener(this);
        calculatorRow = view.findViewById(R.id.calculator_row);
        calculatorRow.setOnClickListener(this);
        sectionView = view.findViewById(R.id.section2);
        saveButton = view.findViewById(R.id.save);
        formContainer = view.findViewById(R.id.form_container);
        consentContainer = view.findViewById(R.id.consent_container);
        disclaimerView = view.findViewById(R.id.signup_disclaimer);
        // Ties the disclaimer text to the form container that holds the consent checkboxes.
        LegalTextLayoutListener.watchLegalTextWithCheckboxes(disclaimerView, formContainer);

        ((ProfileSettingsFragment) host).lottieController
                   .showAnimation(2131951621, null, LottieAnimationHolder.defaultStyle);

        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.add_active_pregnancy);

        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Context appCtx = requireContext();

        // Built on this fragment's LoaderManager, which the reattach check further down queries
        // for loader 0.
        dataLoader = new PregnancySaveCallback(this, appCtx, loaderManager);
        dataLoader.section = "Update_profile";
        dataLoader.screen = "Settings";

        dueDateMillis = dueDateMillis;
        // Shows the restored or default date from onCreate.
        dueDateText.setText(DateFormatUtils.getLocalizedStringFromDate(dueDateMillis));

        ConsentViewState state = null;
        if  (savedInstanceState != null) {
            // Consent state saved by onSaveInstanceState is restored if present; otherwise a new
            // empty state is used.
            state = AppHelpers.getParcelableCompat(savedInstanceState, EXTRA_CONSENT_CONTROLLER_STATE, ConsentViewState.class);
        }
        if (state == null) {
            state = new ConsentViewState();
        }
        // Created after the views are found, because it is handed the consent container, form,
        // save button and disclaimer.
        consentController = HardStopConsentHandler.create(
                4,
                consentContainer,
                formContainer,
                saveButton,
                this,
                disclaimerView,
                state,
                this,
                2,
                4
        );

        {
            InAppConsentLoader b = adRequestBuilder;
            // The loader is configured the same way as in updateProfileAds, but from the
            // presenter's auth state and the current account profile.
            b.account = presenter.getAuthState().account;
            AccountProfile userProfile = getAccountProfile();
            b.onVendorSelected(userProfile.getCountryOrDefault(appCtx));
            if (userProfile.hasAccount()) {
                b.stateOfResidence = userProfile.getStateOfResidence();
                b.mailingState = userProfile.getState();
            }
            // The listener is set before init, so the dispatcher receives the loader's results.
            b.listener = loaderCallbacks;
            b.init(appCtx, loaderManager, 1);
            b.onDismissed();
        }

        final PregnancySaveCallback dataLoader = this.dataLoader;
        // A loader 0 that survived recreation means a save is in flight: progress is shown, the
        // form is disabled and the loader is restarted.
        if (dataLoader.getLoaderManager().getLoader(0) != null) {
            setProgressVisible(true);
            // The guard makes updateEnabledState run only when loaded actually changes from true
            // to false.
            if (loaded) {
                loaded = false;
                updateEnabledState();
            }
            dataLoader.restartIfActive(0);
        }
        ConfigHelpers.attachDatePickerListener(getChildFragmentManager(), "I9.d");
    }

    @Override
    public void onDateSet(DialogFragment dialog, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar.set replaces only the date fields, so the current time of day stays; month is
        // zero-based as in Calendar.
        c.set(year, month, day);
        final long millis = c.getTimeInMillis();
        dueDateMillis = millis;
        dueDateText.setText(DateFormatUtils.getLocalizedStringFromDate(millis));
    }

    @Override
    public void onResultReceived(int dialogId, Bundle data) {
        switch (dialogId) {
            // A type-13 result comes from the calculator dialog, so the capture type is marked
            // "Calculated" and the date applied at once.
            case 13:
                dueDateCaptureType = "Calculated";
                long millis = data.getLong(IntentActions.EXTRA_DUE_DATE);
                dueDateMillis = millis;
                dueDateText.setText(DateFormatUtils.getLocalizedStringFromDate(millis));
                break;
            case 11:
                // The name dialog result falls back to "Baby-To-Be" when it is empty.
                nameTextView.setText(ProviderUtils.firstNonEmpty(BabyNameDialog.getBabyName(data), "Baby-To-Be"));
                break;
        }
    }
}
