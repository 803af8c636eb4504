/*
 * Shows a form for reporting that the active child was born, then saves an updated copy of that
 * child. The form has a name, a date row, three spinners filled from the genders, relationship
 * types and region value arrays, and consent checkboxes. onCreate reads the arguments or the saved
 * date; onViewCreated wires the views, fills them from the child, creates the loader callbacks and
 * the consent handler, and reattaches a running save. Every editing path first checks
 * shouldSync(1) on the auth state and otherwise calls executeRequest(2, 0, Bundle.EMPTY). Dialog
 * results return through onResultReceived, onDateSet and onChildActivityResult.
 */
package com.zennezo.ui.fragment;

import com.zennezo.utils.DateFormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;
import com.zennezo.utils.MiscHelpers;

import app.account.AccountProfile;
import app.account.UserState;
import consent.webview.BootstrapHelper;
import statebuilder.StateStoreBuilder;
import app.consent4.ConsentConfig;
import app.consent4.ConsentViewController;
import app.consent4.ConsentViewState;
import app.consent4.InAppConsentLoader;
import app.dialog2.BabyNameDialog;
import app.dialog2.ResultCallback;
import app.ads2.Child;
import app.helpers.AppHelpers;
import app.helpers.ConfigHelpers;
import app.feed.model.AccountSettings;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import state.StateStore;
import app.sync2.ProviderUtils;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import uihelpers.LegalTextLayoutListener;

public class ReportBirthFragment extends BaseRecordFragment implements View.OnClickListener,
        TabProvider, ResultCallback, DateSetListener, View.OnTouchListener {

    /**
     * Bundle key for the chosen date in millis; written in onSaveInstanceState and read back in
     * both onCreate and onViewCreated.
     */
    public static final String DUE_DATE_KEY = ReportBirthFragment.class.getName() + ".DUE_DATE";
    /**
     * Argument key for a gender string that, when non-empty, is selected in place of the child's
     * own gender.
     */
    public static final String PRESELECTED_GENDER_KEY =
            ReportBirthFragment.class.getName() + ".PRESELECTED_GENDER";
    public TextView nameView;
    public TextView dueDateValue;
    public Spinner countrySpinner;
    public Spinner stateSpinner;
    public Spinner regionSpinner;
    public View dueDateRow;
    public Button saveButton;
    public HardStopConsentHandler consentController;
    public String preselectedGender;
    public View formSection;
    /**
     * Set through setProgressVisible; while true the progress shows and the form and save button
     * are hidden.
     */
    public boolean hasFormData;
    public View consentSection;
    /**
     * Long.MIN_VALUE means no date is chosen, and the save click does nothing while the field
     * holds it.
     */
    public long dueDateMillis = Long.MIN_VALUE;
    /**
     * Also hides the form in updateFormVisibility, the same as hasFormData.
     */
    public boolean hasDueDate;
    /**
     * Both this and isReady must be true for the inputs to be enabled.
     */
    public boolean hasConsent = true;
    public boolean isReady = true;
    /**
     * Created in onViewCreated; the save path checks it for null and hands it the consent snapshot
     * before starting update 0.
     */
    public BirthExperienceLoaderCallbacks profileLoader;
    public ViewGroup consentContainer;

    public TextView consentText;
    /**
     * Created in onCreate, then given the account, country and states both in bindChild and in
     * onViewCreated.
     */
    public InAppConsentLoader childInfoCard;
    public ConsentConfig consentData;
    /**
     * Bundle key for the consent controller's saved view state, restored in onViewCreated.
     */
    public static final String CONSENT_STATE_KEY = ReportBirthFragment.class.getName() + ".CONSENT_CONTROLLER_STATE";

    /**
     * Handed to childInfoCard as its listener in onViewCreated.
     */
    public final MultiCallbacks consentListener = new MultiCallbacks(this, 11);

    public ReportBirthFragment() {
        super(1);
    }

    /**
     * Pushes the account and its country, or a default from the context, into childInfoCard, then
     * calls onDismissed. The residence and mailing states are set only when an account exists.
     * Nothing happens while the card does not exist yet.
     */
    public final void bindChild(@NonNull AccountProfile accountProfile) {
        if (childInfoCard != null) {
            childInfoCard.account = accountProfile.account;
            final Context ctx = requireContext();
            String country = accountProfile.getCountryOrDefault(ctx);
            childInfoCard.onVendorSelected(country);
            if (accountProfile.account != null) {
                childInfoCard.stateOfResidence = accountProfile.getStateOfResidence();
                childInfoCard.mailingState = accountProfile.getState();
            }
            childInfoCard.onDismissed();
        }
    }

    /**
     * Both account callbacks rebind the same way; the settings argument is not consulted.
     */
    @Override
    public final void onAccountValidated(@NonNull AccountProfile accountProfile, @Nullable AccountSettings accountSettings) {
        bindChild(accountProfile);
    }

    @Override
    public final void onAccountReady(@NonNull AccountProfile accountProfile) {
        bindChild(accountProfile);
    }

    @NonNull
    @Override
    public final StateStore getAuthFeature() {
        // The builder is sized for exactly the three profile fields added below.
        StateStoreBuilder builder = new StateStoreBuilder(3);
        builder.add("CountryOfOrigin");
        builder.add("StateOfResidence");
        builder.add("State");
        return builder.build();
    }

    @NonNull
    @Override
    public final Child requireChild(@NonNull Child child) {
        super.requireChild(child);
        // A live child that already has a reported birth posts CHILD; a child that is not live
        // posts NO_PREGNANCY.
        if (child.isLive) {
            if (!child.hasReportedBirth) {
                return child;
            } else {
                ((ReportBirthContract) host).postMessage(UserState.CHILD);
                throw new IllegalStateException("Already a child");
            }
        }
        ((ReportBirthContract) host).postMessage(UserState.NO_PREGNANCY);
        throw new IllegalStateException("No due date/inactive child");
    }

    /**
     * Acts only on a change, so repeated calls with the same flag leave the views alone.
     */
    @Override
    public final void setProgressVisible(boolean flag) {
        if (hasFormData != flag) {
            hasFormData = flag;
            updateFormVisibility();
        }
    }

    /**
     * Progress shows when either flag is set, and the form and save button are then hidden. The
     * save button is also hidden whenever consentData is null. Example: with both flags false and
     * consentData set, the form and button both show.
     */
    public final void updateFormVisibility() {
        final boolean visible = hasFormData || hasDueDate;
        super.setProgressVisible(visible);
        formSection.setVisibility(visible ? View.GONE : View.VISIBLE);
        final int visibility = visible || consentData == null ? View.GONE : View.VISIBLE;
        saveButton.setVisibility(visibility);
    }

    /**
     * Refreshes the enabled state only when the flag actually changes.
     */
    public final void setInputsReady(boolean isReady_) {
        if (isReady != isReady_) {
            isReady = isReady_;
            updateInputsEnabled();
        }
    }

    /**
     * Every input, the save button and, once created, the consent checkboxes share one enabled
     * state, so a false from either flag locks the whole form.
     */
    public final void updateInputsEnabled() {
        boolean enable = isReady && hasConsent;
        dueDateRow.setEnabled(enable);
        dueDateValue.setEnabled(enable);
        countrySpinner.setEnabled(enable);
        nameView.setEnabled(enable);
        stateSpinner.setEnabled(enable);
        regionSpinner.setEnabled(enable);
        saveButton.setEnabled(enable);
        if (consentController != null) {
            consentController.setCheckboxesEnabled(enable);
        }
    }

    @Override
    public final String getLink() {
        return "report_a_birth";
    }

    @Override
    public final String getLabel() {
        return "YOUR_SERVICE_ID";
    }

    /**
     * Builds on the parent's tracking context. The tactic embeds the preferences key: a key of
     * settings gives report_birth_settings, and a null key gives report_birth_null because format
     * prints null.
     */
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        final ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.subSource = "report_birth";
        String place = getPreferencesKey();
        context.tactic = String.format(Locale.US, "report_birth_%1$s", place);
        context.section = "report_birth";
        context.pageType = "report_birth_form";
        context.pageId = "report_birth_form";
        context.formId = "wte_android_report_birth";
        return context;
    }

    /**
     * Sends one custom_screen_view event with Update_profile and Settings screen params plus the
     * page name; Initial_place is added through putIfNotEmpty with the preferences key.
     */
    @Override
    public final void onFirstScreenView() {
        final TrackingManager trackingManager = getTracker();
        final String place = getPreferencesKey();
        final LinkedHashMap params = trackingManager.buildScreenParams("Update_profile", "Settings");
        params.put("Page", "Report_birth");
        TrackingHelper.putIfNotEmpty("Initial_place", place, params);
        trackingManager.sendSnowplowEvent("custom_screen_view", params, null);
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    /**
     * Request 11 carries the baby-name dialog result. Baby-To-Be in any letter case is shown as
     * Baby, and firstNonEmpty supplies Baby as the fallback.
     */
    @Override
    public final void onResultReceived(int requestCode, Bundle result) {
        switch (requestCode) {
            case 11: {
                String babyName = BabyNameDialog.getBabyName(result);
                if ("Baby-To-Be".equalsIgnoreCase(babyName)) {
                    babyName = "Baby";
                }
                nameView.setText(ProviderUtils.firstNonEmpty(babyName, "Baby"));
                break;
            }
        }
    }

    @Override
    public final void onResultCancelled(int requestCode, Bundle result) {
        /* NO OP */
    }

    /**
     * Each of the three targets first checks shouldSync(1); when that is false, executeRequest(2,
     * 0, Bundle.EMPTY) runs instead of the edit or the save.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_view: {
                if (presenter.getAuthState().shouldSync(1)) {
                    doEditBabyName();
                } else {
                    executeRequest(2, 0, Bundle.EMPTY);
                }
                break;
            }
            case R.id.due_row: {
                if (presenter.getAuthState().shouldSync(1)) {
                    doEditDate();
                } else {
                    executeRequest(2, 0, Bundle.EMPTY);
                }
                break;
            }
            case R.id.save_button: {
                AccountSettings accountSettings = presenter.getAuthState();
                if (!accountSettings.shouldSync(1)) {
                    executeRequest(2, 0, Bundle.EMPTY);
                } else {
                    // Saving needs the loader callbacks and a chosen date; without either, the
                    // click does nothing.
                    final long dueDateMillis = this.dueDateMillis;
                    if (profileLoader != null && dueDateMillis != Long.MIN_VALUE) {
                        MiscHelpers consentValidator = consentController.validator;
                        // refreshAll runs before validateViews(true). A failed validation or a
                        // null snapshot ends the save without any message.
                        consentValidator.refreshAll();
                        if (consentValidator.validateViews(true)) {
                            final ConsentSnapshot consentSnapshot = consentController.buildSnapshot();
                            if (consentSnapshot != null) {
                                String name = CommonUtils.getTrimmedText(nameView);
                                // The countrySpinner value is cast to a String and becomes the
                                // gender; the other two spinners hold Integers. An empty selection
                                // falls back to unknown or 0.
                                LabeledValue item = (LabeledValue) countrySpinner.getSelectedItem();
                                final String gender = item != null ? (String) item.value : "unknown";
                                item = (LabeledValue) stateSpinner.getSelectedItem();
                                int relationship = item != null ? (Integer) item.value : 0;
                                item = (LabeledValue) regionSpinner.getSelectedItem();
                                int birthExperience = item != null ? (Integer) item.value : 0;

                                try {
                                    Child child = getChild();
                                    // The update receives both the original child and a modified
                                    // copy. The copy is marked as a user-reported birth, its
                                    // birthday becomes the chosen date, and firstNonEmpty gives
                                    // Baby as the name fallback.
                                    Child newChild = child.copy();
                                    newChild.hasReportedBirth = true;
                                    newChild.isUserReportedBirth = true;
                                    newChild.birthday = dueDateMillis;
                                    newChild.name = ProviderUtils.firstNonEmpty(name, "Baby");
                                    newChild.gender = gender;
                                    newChild.relationship = relationship;
                                    newChild.birthExperience = birthExperience;
                                    // The snapshot is placed on the loader callbacks before update
                                    // 0 starts.
                                    profileLoader.consentSnapshot = consentSnapshot;
                                    profileLoader.startUpdate(0, accountSettings.account, child, newChild);
                                } catch (IllegalStateException ignore) {
                                    // no active child
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireContext();
        Bundle args = getArguments();
        // Arguments are read only on first creation; without the key the child's gender is used.
        // After recreation only the date comes back.
        if (savedInstanceState == null) {
            if (args != null) {
                preselectedGender = args.getString(PRESELECTED_GENDER_KEY);
            }
        } else {
            dueDateMillis = savedInstanceState.getLong(DUE_DATE_KEY);
        }
        // The consent loader is created here so that onViewCreated and bindChild find
        // childInfoCard in place.
        BootstrapHelper.init(context);
        childInfoCard = new InAppConsentLoader(2);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.report_birth_fragment, container, false);
    }

    /**
     * Stores the date, which may still be Long.MIN_VALUE, and the consent controller's saved view
     * state once that controller exists.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(DUE_DATE_KEY, dueDateMillis);
        final ConsentViewController controller = this.consentController;
        if (controller != null) {
            final ConsentViewState savedState = controller.savedState;
            outState.putParcelable(CONSENT_STATE_KEY, savedState);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // consume touches while the account cannot be edited and ask for it on release
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true on ACTION_DOWN keeps the spinner from opening and keeps the gesture
            // with this listener, so ACTION_UP arrives here; returning false lets the spinner
            // handle the touch normally.
            return !presenter.getAuthState().shouldSync(1);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !presenter.getAuthState().shouldSync(1)) {
            executeRequest(2, 0, Bundle.EMPTY);
            return true;
        }
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.logo_message_text);
        textView.setText(R.string.report_a_birth_action_message);
        textView = view.findViewById(R.id.report_a_birth_info_text);
        textView.setText(R.string.report_a_birth_info);
        nameView = view.findViewById(R.id.name_view);
        nameView.setOnClickListener(this);
        // Only the first creation fills the name from the child; after recreation the name field
        // is not set here.
        if (savedInstanceState == null) {
            try {
                Child child = getChild();
                // A child named Baby-To-Be in any letter case is shown as Baby.
                nameView.setText("Baby-To-Be".equalsIgnoreCase(child.name) ? "Baby" : child.name);
            } catch (IllegalStateException e) {
                // use default name
                nameView.setText("Baby");
                Log.e("com.zennezo.ui.fragment.v2", "Cannot read child name, use default one");
            }
        }
        final Context context = view.getContext();
        // Each spinner gets its items from a pair of resource arrays and uses this fragment as its
        // touch listener, so onTouch can block it while the account cannot be edited.
        countrySpinner = view.findViewById(R.id.country_spinner);
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item,
                android.R.id.text1, Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(context, 1,
                R.array.genders, R.array.report_gender_values)));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(spinnerAdapter);
        countrySpinner.setOnTouchListener(this);
        dueDateValue = view.findViewById(R.id.due_date_value);
        dueDateRow = view.findViewById(R.id.due_row);
        dueDateRow.setOnClickListener(this);
        stateSpinner = view.findViewById(R.id.relationship_spinner);
        spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, android.R.id.text1,
                Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(context, 2,
                R.array.relationship_types, R.array.relationship_types_value)));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(spinnerAdapter);
        stateSpinner.setOnTouchListener(this);
        regionSpinner = view.findViewById(R.id.region_spinner);
        spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, android.R.id.text1,
                Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(context, 2,
                R.array.region_values, R.array.region_values_value)));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(spinnerAdapter);
        regionSpinner.setOnTouchListener(this);
        saveButton = view.findViewById(R.id.save_button);
        formSection = view.findViewById(R.id.form_fields);
        consentContainer = view.findViewById(R.id.consent_group);
        consentSection = view.findViewById(R.id.consent_section);
        consentText = view.findViewById(R.id.consent_checkbox);

        LegalTextLayoutListener.watchLegalTextWithCheckboxes(consentText, consentContainer);

        // The host must implement ReportBirthContract and also be a ProfileSettingsFragment, whose
        // lottie controller plays the logo; any other host fails with a ClassCastException.
        ReportBirthContract contract = (ReportBirthContract) host;
        ProfileSettingsFragment fragment = (ProfileSettingsFragment) contract;
        fragment.lottieController.showAnimation(R.raw.report_birth_logo,
                "lottie/report_birth_logo",
                LottieAnimationHolder.defaultStyle);

        final ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        bar.setTitle(R.string.report_a_birth_action_name);
        Context ctx = requireContext();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        BirthExperienceLoaderCallbacks profileLoader = new BirthExperienceLoaderCallbacks(this, ctx, loaderManager);
        this.profileLoader = profileLoader;
        // These match the screen parameters that onFirstScreenView tracks under.
        profileLoader.section = "Update_profile";
        profileLoader.screen = "Settings";
        try {
            // Inputs start locked while loader 0 exists, the same id the save starts through
            // startUpdate(0, ...).
            this.setInputsReady(!profileLoader.hasLoader(0));
            Child child = this.getChild();
            long dueDateMillis;
            // Restores the saved date or starts from the current time, replacing whatever onCreate
            // set. A fresh form therefore already holds a date, and the save's Long.MIN_VALUE
            // check passes.
            if (savedInstanceState != null) {
                dueDateMillis = savedInstanceState.getLong(DUE_DATE_KEY);
            } else {
                dueDateMillis = System.currentTimeMillis();
            }
            this.dueDateMillis = dueDateMillis;
            // A non-empty preselected gender takes precedence over the child's own gender.
            final String preselectedGender = TextUtils.isEmpty(this.preselectedGender) ?
                    child.gender :
                    this.preselectedGender;
            dueDateValue.setText(DateFormatUtils.getLocalizedStringFromDate(dueDateMillis));
            ProfileSettingsFragment.selectSpinnerItem(countrySpinner, preselectedGender);
            ProfileSettingsFragment.selectSpinnerItem(stateSpinner,
                    child.relationship);
            ProfileSettingsFragment.selectSpinnerItem(regionSpinner,
                    child.birthExperience);

        } catch (IllegalStateException e) {
            // Without an accepted child every input stays locked.
            this.setInputsReady(false);
        }

        // The consent state comes from the bundle when it was saved there, otherwise it starts
        // fresh.
        ConsentViewState consentViewState = null;
        if (savedInstanceState != null) {
            consentViewState = AppHelpers.getParcelableCompat(savedInstanceState,
                    CONSENT_STATE_KEY, ConsentViewState.class);
        }
        if (consentViewState == null) {
            consentViewState = new ConsentViewState();
        }
        // The handler is created before updateInputsEnabled runs, so its checkboxes take the same
        // enabled state as the rest of the form.
        this.consentController = HardStopConsentHandler.create(2,
                consentSection, consentContainer, saveButton, this,
                consentText, consentViewState, this, 2, 3);
        updateInputsEnabled();
        // Repeats the bindChild setup with the current auth state's account, then attaches the
        // listener and calls init with this fragment's loader manager before onDismissed.
        childInfoCard.account = presenter.getAuthState().account;
        AccountProfile accountProfile = getAccountProfile();
        String country = accountProfile.getCountryOrDefault(ctx);
        childInfoCard.onVendorSelected(country);
        if (accountProfile.hasAccount()) {
            childInfoCard.stateOfResidence = accountProfile.getStateOfResidence();
            childInfoCard.mailingState = accountProfile.getState();
        }
        childInfoCard.listener = consentListener;
        InAppConsentLoader childInfoCard2 = this.childInfoCard;
        childInfoCard2.init(ctx, loaderManager, 1);
        childInfoCard.onDismissed();
        // When this call is non-null, progress shows, inputs lock and loader 0 is reattached so
        // its result still arrives.
        if (profileLoader.getLoaderManager().getLoader(0) != null) {
            this.setProgressVisible(true);
            this.setInputsReady(false);
            this.profileLoader.restartIfActive(0);
        }
        // Uses the same tag that doEditDate shows the picker under.
        ConfigHelpers.attachDatePickerListener(getChildFragmentManager(), "I9.d");
    }

    /**
     * Shows at most one picker, because a fragment already under tag I9.d suppresses a new one.
     * The picker opens on today, today is passed as the upper bound of the range, and its positive
     * click is hooked through ConfigHelpers.
     */
    private void doEditDate() {
        final FragmentManager fm = getChildFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("I9.d");
        if (dialog == null) {
            final long today = Calendar.getInstance().getTimeInMillis();
            final long maxDate = today != Long.MIN_VALUE ? today : Long.MIN_VALUE;
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            if (!TextUtils.isEmpty(null)) {
                builder.setTitleText(null);
            }
            com.lansano.otpublishers.headless.Internal.Network.f_2 constraintsBuilder =
                    new com.lansano.otpublishers.headless.Internal.Network.f_2(7);
            CalendarConstraintsHelper.applyDateRange(builder, constraintsBuilder, Long.MIN_VALUE, maxDate);
            // Now handle selection
            if (today != Long.MIN_VALUE) {
                builder.setSelection(constraintsBuilder.W0(today));
            }
            MaterialDatePicker<Long> picker = builder.build();
            ConfigHelpers.attachPositiveClickListener(picker);
            picker.show(fm, "I9.d");
        }
    }

    /**
     * Opens the name dialog only when none is already shown under tag V7.m, prefilled with the
     * trimmed current name.
     */
    private void doEditBabyName() {
        final FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag("V7.m") == null) {
            String babyName = CommonUtils.getTrimmedText(nameView);
            BabyNameDialog.newInstance(babyName).show(fm, "V7.m");
        }
    }

    /**
     * Calendar.set changes only the year, month and day, so the current time of day is kept.
     * monthOfYear is zero-based, as Calendar expects. The result is stored and shown, and a later
     * save uses it.
     */
    @Override
    public final void onDateSet(DialogFragment datePicker, int year, int monthOfYear, int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        final long millis = calendar.getTimeInMillis();
        dueDateMillis = millis;
        dueDateValue.setText(DateFormatUtils.getLocalizedStringFromDate(millis));
    }

    @Override
    public final void onAuthResultReceived(int reqCode, Bundle result) {
        /* NO OP */
    }

    /**
     * Returns this fragment for any id, so date results arrive in onDateSet here.
     */
    @Override
    public final DateSetListener getTab(int id) {
        return this;
    }

    /**
     * Request 3 goes to the consent handler only with RESULT_OK, and other results for it are
     * dropped; every other request goes to the superclass.
     */
    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                final HardStopConsentHandler controller = this.consentController;
                if (controller != null) {
                    controller.handleActivityResult(resultCode, data);
                }
            }
        } else {
            super.onChildActivityResult(requestCode, resultCode, data);
        }

    }
}
