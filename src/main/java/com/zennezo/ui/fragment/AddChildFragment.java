/*
 * A form for adding a child from the settings screen. It collects a name, a due date and three
 * spinner choices, and on save builds a Child that it hands, with a consent snapshot, to the
 * update loader. onCreate restores or seeds the due date and creates the consent data holder.
 * onViewCreated binds the views, builds the loader callback and the consent handler, and
 * re-attaches an update that is still running. The isBusy and isPending flags drive visibility
 * through updateViewVisibility, while isConsentEnabled and isReady drive the enabled state through
 * refreshEnabledState. Each action first checks the account sync state; when that check fails it
 * calls executeRequest(2, ...) instead.
 */
package com.zennezo.ui.fragment;

import com.zennezo.utils.DateFormatUtils;
import android.annotation.SuppressLint;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import app.account.AccountProfile;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;
import com.zennezo.utils.MiscHelpers;
import app.consent4.ConsentConfig;
import app.consent4.ConsentViewState;
import app.consent4.InAppConsentLoader;
import app.dialog2.BabyNameDialog;
import app.dialog2.ResultCallback;
import app.helpers.AppHelpers;
import app.helpers.ConfigHelpers;
import app.loaders2.ChildUpdateLoaderBase;
import app.ads2.Child;
import app.feed.model.AccountSettings;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.sync2.ProviderUtils;
import state.StateStore;
import statebuilder.StateStoreBuilder;
import consent.webview.BootstrapHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import uihelpers.LegalTextLayoutListener;

/**
 * The fragment is its own click, touch, date-set and dialog-result listener, so events from the
 * form's views and dialogs all come back into the methods below.
 */
public class AddChildFragment extends BaseRecordFragment
        implements View.OnClickListener, TabProvider, ResultCallback, DateSetListener, View.OnTouchListener {

    /**
     * Bundle key for the due date in milliseconds. The fully qualified class name keeps it apart
     * from other keys in the same Bundle.
     */
    public static final String DUE_DATE_KEY = AddChildFragment.class.getName() + ".DUE_DATE";
    /**
     * Bundle key for the consent handler's parcelable state; it is written only once the handler
     * exists.
     */
    public static final String CONSENT_CONTROLLER_STATE_KEY = AddChildFragment.class.getName() + ".CONSENT_CONTROLLER_STATE";

    /**
     * While this is null, updateViewVisibility keeps the save button hidden.
     */
    public ConsentConfig consentTerms;
    /**
     * Holds the account, country and state values for the consent section. It is created in
     * onCreate and refilled by applyChildData whenever account data arrives.
     */
    public InAppConsentLoader profileDataHolder;
    /**
     * Created in onViewCreated. onChildActivityResult, refreshEnabledState and onSaveInstanceState
     * check it for null before use.
     */
    public HardStopConsentHandler consentController;

    public View dueDateContainer;
    public TextView babyNameView;
    public Spinner countrySpinner;
    public Spinner stateSpinner;
    public Spinner residenceSpinner;
    public View detailsContainer;
    public Button saveButton;
    public View progressView;
    public TextView dueDateView;
    public ViewGroup adContainer;
    public TextView termsText;
    /**
     * Long.MIN_VALUE means no date, and saving is skipped while it holds that value. onCreate
     * replaces it with the restored value or the current time.
     */
    public long dueDate = Long.MIN_VALUE;

    /**
     * Built in onViewCreated; onClick does not save while it is null.
     */
    public AddChildCallback profileLoader;

    /**
     * If either of these two flags is true, updateViewVisibility shows the progress state.
     */
    public boolean isBusy;
    public boolean isPending;
    /**
     * The form inputs are enabled only when both of these flags are true.
     */
    public boolean isReady = true;
    public boolean isConsentEnabled = true;
    /**
     * Set as the listener of profileDataHolder in onViewCreated, before the holder's init call.
     */
    public final FeedingDispatcher consentListener = new FeedingDispatcher(this, 4);

    public AddChildFragment() {
        super(1);
    }

    @Override
    public ScreenSourceContext getTrackingInfo() {
        // Builds on the parent's tracking context. The tactic embeds the preferences key, so a key
        // "k" gives "add_child_k".
        ScreenSourceContext info = new ScreenSourceContext(getParentTrackingInfo());
        info.subSource = "add_child";
        info.tactic = String.format(Locale.US, "add_child_%1$s", getPreferencesKey());
        info.section = "add_child";
        info.pageType = "add_child_form";
        info.pageId = "add_child_form_v1";
        info.formId = "wte_android_add_child";
        return info;
    }

    @Override
    public void onFirstScreenView() {
        // Sends a custom screen view. Its internal_tactic uses the same format as the tactic in
        // getTrackingInfo.
        TrackingManager tm = getTracker();
        Object[] args = {getPreferencesKey()};
        Map<String, String> params = tm.buildScreenParams("Update_profile", "Settings");
        params.put("Page", "Child_congratulation_load");
        params.put("internal_tactic", String.format(Locale.US, "add_child_%1$s", args));
        tm.sendSnowplowEvent("custom_screen_view", params, null);
    }

    @Override
    public void setProgressVisible(boolean enabled) {
        // Acts only on a change. The base class receives the value combined with isPending,
        // through updateViewVisibility.
        if (isBusy != enabled) {
            isBusy = enabled;
            updateViewVisibility();
        }
    }

    @Override
    public DateSetListener getTab(int id) {
        // The same listener is returned for every id.
        return this;
    }

    @Override
    public StateStore getAuthFeature() {
        // Lists three profile field names in order; the builder is sized for exactly those three.
        StateStoreBuilder builder = new StateStoreBuilder(3);
        builder.add("CountryOfOrigin");
        builder.add("StateOfResidence");
        builder.add("State");
        return builder.build();
    }

    @Override
    public void onAccountReady(AccountProfile profile) {
        // Both account callbacks push the new profile into the consent data holder.
        applyChildData(profile);
    }

    @Override
    public void onAccountValidated(AccountProfile profile, AccountSettings settings) {
        applyChildData(profile);
    }

    @Override
    public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 goes to the consent handler when it exists, and is dropped before the
        // handler is created. All other codes go to the base class.
        switch (requestCode) {
            case 3:
                if (consentController != null) {
                    consentController.handleActivityResult(resultCode, data);
                }
                break;
            default:
                super.onChildActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing before onCreate has created the holder. The mailing state and state of
     * residence are copied only when the profile has an account, and onDismissed runs last, after
     * all the fields are set.
     */
    public void applyChildData(AccountProfile profile) {
        if (profileDataHolder != null) {
            profileDataHolder.account = profile.account;
            profileDataHolder.onVendorSelected(profile.getCountryOrDefault(requireContext()));
            if (profile.account != null) {
                profileDataHolder.mailingState = profile.getState();
                profileDataHolder.stateOfResidence = profile.getStateOfResidence();
            }
            profileDataHolder.onDismissed();
        }
    }

    /**
     * Despite the parameter name, this sets isConsentEnabled, not the isReady field, and it
     * refreshes the views only when the value changes.
     */
    public void setSubmitState(boolean isReady) {
        if (this.isConsentEnabled != isReady) {
            this.isConsentEnabled = isReady;
            refreshEnabledState();
        }
    }

    public void updateViewVisibility() {
        // Progress shows while either flag is set. The save button is hidden during progress and
        // also whenever consentTerms is null.
        boolean isProgress = isBusy || isPending;
        super.setProgressVisible(isProgress);
        detailsContainer.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(isProgress || consentTerms == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Needs every view to be set, because it touches all of them. consentController is null until
     * onViewCreated creates it, and a new one has no checkboxes yet to change.
     */
    public void refreshEnabledState() {
        boolean isEnabled = isConsentEnabled && isReady;
        dueDateContainer.setEnabled(isEnabled);
        dueDateView.setEnabled(isEnabled);
        countrySpinner.setEnabled(isEnabled);
        babyNameView.setEnabled(isEnabled);
        stateSpinner.setEnabled(isEnabled);
        residenceSpinner.setEnabled(isEnabled);
        saveButton.setEnabled(isEnabled);
        if (consentController != null) {
            consentController.setCheckboxesEnabled(isEnabled);
        }
    }

    @Override
    public void onScreenTracked() {
        TrackingManager tm = getTracker();
        tm.trackScreenViewPage(this);
    }

    @Override
    public String getLink() {
        return "add_child_form";
    }

    @Override
    public String getLabel() {
        return "f9132ddb001b48bc8540bf12248fd295";
    }

    @Override
    public void onClick(View view) {
        // In each branch, a failed shouldSync(1) check on the account settings runs
        // executeRequest(2, 0, Bundle.EMPTY) instead of the action.
        switch (view.getId()) {
            case R.id.baby_name: {
                if (!presenter.getAuthState().shouldSync(1)) {
                    executeRequest(2, 0, Bundle.EMPTY);
                    break;
                }
                FragmentManager fm = getChildFragmentManager();
                // The tag lookup stops a second name dialog from opening, for example on a double
                // tap.
                if (fm.findFragmentByTag("V7.m") != null) {
                    break;
                }
                // Showing the dialog after the fragment state has been saved throws
                // IllegalStateException, which is caught here.
                try {
                    BabyNameDialog.newInstance(CommonUtils.getTrimmedText(babyNameView)).show(fm, "V7.m");
                } catch (IllegalStateException ignored) {
                    // The fragment state is already saved; the dialog is not shown.
                }
            }
            break;
            case R.id.due_date_container: {
                if (!presenter.getAuthState().shouldSync(1)) {
                    executeRequest(2, 0, Bundle.EMPTY);
                    break;
                }
                FragmentManager fm = getChildFragmentManager();
                DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("I9.d");
                // A picker is built only when none with this tag is already attached, so one that
                // survives recreation is reused.
                if (dialog == null) {
                    // The current time is both the upper bound of the allowed range and the
                    // initial selection; the lower bound stays at Long.MIN_VALUE.
                    long now = Calendar.getInstance().getTimeInMillis();
                    long maxDate = now != Long.MIN_VALUE ? now : Long.MIN_VALUE;
                    MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                    CharSequence title = null;
                    if (!TextUtils.isEmpty(title)) {
                        builder.setTitleText(title);
                    }
                    com.lansano.otpublishers.headless.Internal.Network.f_2 validator =
                            new com.lansano.otpublishers.headless.Internal.Network.f_2(7);
                    CalendarConstraintsHelper.applyDateRange(builder, validator, Long.MIN_VALUE, maxDate);
                    if (now != Long.MIN_VALUE) {
                        builder.setSelection(validator.W0(now));
                    }
                    MaterialDatePicker<Long> datePickerDialog = builder.build();
                    // The listener is attached here when the picker is created; onViewCreated
                    // attaches it again, by tag, after recreation.
                    ConfigHelpers.attachPositiveClickListener(datePickerDialog);
                    datePickerDialog.show(fm, "I9.d");
                }
            }
            break;
            case R.id.button1: {
                AccountSettings settings = presenter.getAuthState();
                if (!settings.shouldSync(1)) {
                    executeRequest(2, 0, Bundle.EMPTY);
                    break;
                }
                long dueDate = this.dueDate;
                // Saving needs both the loader callback and a set date.
                if (profileLoader == null || dueDate == Long.MIN_VALUE) {
                    break;
                }

                MiscHelpers validator = consentController.validator;
                // The consent views are refreshed and validated first, and any failing view stops
                // the save. A null snapshot also stops it.
                validator.refreshAll();
                if (!validator.validateViews(true)) {
                    break;
                }

                ConsentSnapshot candidate = consentController.buildSnapshot();
                if (candidate == null) {
                    break;
                }

                String babyName = CommonUtils.getTrimmedText(babyNameView);
                LabeledValue genderItem = (LabeledValue) countrySpinner.getSelectedItem();
                // Missing selections fall back to defaults: the gender is "unknown", and the
                // status and experience are 0.
                String gender = genderItem != null ? (String) genderItem.value : "unknown";
                LabeledValue statusItem = (LabeledValue) stateSpinner.getSelectedItem();
                int status = statusItem != null ? ((Integer) statusItem.value).intValue() : 0;
                LabeledValue experienceItem = (LabeledValue) residenceSpinner.getSelectedItem();
                int experience = experienceItem != null ? ((Integer) experienceItem.value).intValue() : 0;
                try {
                    Child child = new Child();
                    child.isLive = true;
                    // The one chosen date is stored as both the birthday and the expected
                    // birthday.
                    child.birthday = dueDate;
                    child.expectedBirthday = dueDate;
                    child.birthExperience = experience;
                    child.gender = gender;
                    // An empty trimmed name is saved as "Baby".
                    child.name = ProviderUtils.firstNonEmpty(babyName, "Baby");
                    child.relationship = status;
                    child.hasReportedBirth = true;
                    child.isUserReportedBirth = true;
                    ChildUpdateLoaderBase loader = profileLoader;
                    // The snapshot is set on the loader before startUpdate runs with id 0 and the
                    // account from the settings read at the start of this branch.
                    loader.consentSnapshot = candidate;
                    loader.startUpdate(0, settings.account, null, child);
                } catch (IllegalStateException ignored) {
                    // The fragment state is already saved; the update is not started.
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // On recreation the saved date is used. On first creation it is the current time,
            // which is also what the picker offers as its latest date.
            dueDate = savedInstanceState.getLong(DUE_DATE_KEY);
        } else {
            dueDate = System.currentTimeMillis();
        }

        // Runs before the consent data holder is created.
        BootstrapHelper.initialize(requireContext());
        profileDataHolder = new InAppConsentLoader(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_child_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current date, which onCreate reads back on recreation.
        outState.putLong(DUE_DATE_KEY, dueDate);

        if (consentController != null) {
            // The handler's saved state comes back in onViewCreated; without it, a new
            // ConsentViewState is used.
            outState.putParcelable(CONSENT_CONTROLLER_STATE_KEY, consentController.savedState);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While sync is not allowed, ACTION_DOWN is consumed so the spinner does not open, and
        // ACTION_UP triggers the request. All other cases return false, so the spinner handles the
        // touch as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !presenter.getAuthState().shouldSync(1)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !presenter.getAuthState().shouldSync(1)) {
            executeRequest(2, 0, Bundle.EMPTY);
            return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = view.findViewById(R.id.title);
        TextView subtitleView = view.findViewById(R.id.subtitle);
        titleView.setText(R.string.title_add_another_child);
        subtitleView.setText(R.string.message_add_child);

        babyNameView = view.findViewById(R.id.baby_name);
        babyNameView.setOnClickListener(this);
        // The default name is set only on first creation; after recreation the restored text is
        // kept.
        if (savedInstanceState == null) {
            babyNameView.setText("Baby");
        }

        Context context = view.getContext();
        countrySpinner = view.findViewById(R.id.gender);
        List genderItems = Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(
                context, 1, R.array.gender_values, R.array.gender_titles));
        ArrayAdapter<Object> countryAdapter = new ArrayAdapter<Object>(context, R.layout.or_simple_spinner_item, android.R.id.text1, genderItems);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnTouchListener(this);

        dueDateView = view.findViewById(R.id.due_date);
        dueDateContainer = view.findViewById(R.id.due_date_container);
        dueDateContainer.setOnClickListener(this);

        stateSpinner = view.findViewById(R.id.child_status);
        List relationshipItems = Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(
                context, 2, R.array.relationship_status_values, R.array.relationship_status_titles));
        ArrayAdapter<Object> stateAdapter = new ArrayAdapter<Object>(context, R.layout.or_simple_spinner_item, android.R.id.text1, relationshipItems);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnTouchListener(this);

        residenceSpinner = view.findViewById(R.id.experience);
        List birthResultItems = Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(
                context, 2, R.array.birth_result_values, R.array.birth_result_titles));
        ArrayAdapter<Object> experienceAdapter = new ArrayAdapter<Object>(context, R.layout.or_simple_spinner_item, android.R.id.text1, birthResultItems);
        experienceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        residenceSpinner.setAdapter(experienceAdapter);
        residenceSpinner.setOnTouchListener(this);

        saveButton = view.findViewById(R.id.button1);
        detailsContainer = view.findViewById(R.id.details_container);

        adContainer = view.findViewById(R.id.ad_container);
        progressView = view.findViewById(R.id.progress);

        termsText = view.findViewById(R.id.legal);
        LegalTextLayoutListener.watchLegalTextWithCheckboxes(termsText, adContainer);

        ((ProfileSettingsFragment) host).lottieController.showAnimation(
                R.raw.share_healthkit_data_light_medium, null, LottieAnimationHolder.defaultStyle);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_add_child);

        LoaderManager lm = LoaderManager.getInstance(this);

        final Context appContext = requireContext();

        // A new callback is made on each view creation. Submitting is enabled only when no loader
        // with id 0 exists yet.
        profileLoader = new AddChildCallback(this, appContext, lm);
        profileLoader.screen = "Update_profile";
        profileLoader.section = "Settings";
        setSubmitState(!profileLoader.hasLoader(0));

        long dueDate = this.dueDate;
        this.dueDate = dueDate;
        // Shows the date restored in onCreate, or the current time.
        dueDateView.setText(DateFormatUtils.getLocalizedStringFromDate(dueDate));

        // The consent handler is rebuilt from its saved state when there is one, so consent
        // progress survives recreation.
        ConsentViewState consentState = savedInstanceState != null ? AppHelpers.getParcelableCompat(savedInstanceState, CONSENT_CONTROLLER_STATE_KEY, ConsentViewState.class) : null;
        if (consentState == null) {
            consentState = new ConsentViewState();
        }

        consentController = HardStopConsentHandler.create(2, progressView, adContainer,
                saveButton, this, termsText, consentState, this, 2, 3);

        // Same steps as applyChildData, but the account comes from the presenter and hasAccount
        // decides whether the states are copied.
        profileDataHolder.account = presenter.getAuthState().account;
        AccountProfile profile = getAccountProfile();
        profileDataHolder.onVendorSelected(profile.getCountryOrDefault(appContext));
        if (profile.hasAccount()) {
            profileDataHolder.stateOfResidence = profile.getStateOfResidence();
            profileDataHolder.mailingState = profile.getState();
        }
        profileDataHolder.listener = consentListener;
        profileDataHolder.init(appContext, lm, 1);
        profileDataHolder.onDismissed();

        AddChildCallback callback = profileLoader;
        // An update still in flight from before recreation keeps the form in progress and
        // disabled, and restartIfActive reconnects to it.
        if (callback.getLoaderManager().getLoader(0) != null) {
            // A running update re-attaches and keeps the form busy.
            setProgressVisible(true);
            setSubmitState(false);
            callback.restartIfActive(0);
        }

        // Reconnects the listener to a date picker that survived recreation under the same tag.
        ConfigHelpers.attachDatePickerListener(getChildFragmentManager(), "I9.d");
    }

    @Override
    public void onDateSet(DialogFragment view, int year, int monthOfYear, int dayOfMonth) {
        // The month is zero-based as in Calendar, so January arrives as 0. Only the date fields
        // are set, so the time of day stays at the current time.
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        long mills = cal.getTimeInMillis();
        dueDate = mills;
        dueDateView.setText(DateFormatUtils.getLocalizedStringFromDate(mills));
    }

    @Override
    public void onResultReceived(int requestCode, Bundle result) {
        switch (requestCode) {
            // Request code 11 carries the name dialog's result; an empty name is shown as "Baby".
            case 11:
                babyNameView.setText(ProviderUtils.firstNonEmpty(BabyNameDialog.getBabyName(result), "Baby"));
                break;
        }
    }

    @Override
    public void onResultCancelled(int requestCode, Bundle result) {

    }
}
