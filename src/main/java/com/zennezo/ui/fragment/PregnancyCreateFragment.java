/*
 * Runs the add-pregnancy screen: the user enters a baby name, gender, twins flag and due date,
 * accepts consent checkboxes, and saves a new Child through a ChildUpdateOrInsertLoader helper.
 * The due date comes from a date picker or from CalculatorActivity, whose result is confirmed in a
 * dialog on resume before it is applied. An InAppConsentProvider loads the consent config
 * asynchronously and its callback drives the consent view controller and the loading flags. Two
 * independent flag pairs (save progress versus consent loading, and UI enabled versus not loading)
 * are merged by updateProgressState and updateViewsEnabled into one visible state. Nearly every
 * input first requires an authorized account and otherwise shows an auth prompt.
 */
package com.zennezo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.InAppConsentProvider;
import com.zennezo.consent.inappconsent.ConsentConfig;
import com.zennezo.consent.inappconsent.InAppConsentViewController;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.loaders.ChildUpdateOrInsertLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.CalculatorActivity;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.dialogs.ChangeBabyNameDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.DueDateConfirmationDialog;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.validation.Validator;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PregnancyCreateFragment extends SettingsMainPregnancyChildFragment.BaseSettingsChildFragment
        implements View.OnClickListener, DatePickerDialogFragment.OnDateSetListenerProvider,
        DialogClickListener, DatePickerDialog.OnDateSetListener, View.OnTouchListener {
    public static final String FRAGMENT_TAG = FragmentUtils.getTag(PregnancyCreateFragment.class);
    /**
     * Bundle keys share FRAGMENT_TAG as a prefix so they do not collide with keys saved by the
     * base class in the same Bundle.
     */
    public static final String KEY_DUE_DATE = FRAGMENT_TAG + ".DUE_DATE";
    public static final String KEY_DUE_DATE_CAPTURE_TYPE = FRAGMENT_TAG + ".DUE_DATE_CAPTURE_TYPE";
    public static final String KEY_CONSENT_CONTROLLER_STATE = FRAGMENT_TAG + ".CONSENT_CONTROLLER_STATE";

    public TextView babyNameView;

    public Spinner genderSpinner;

    public SwitchCompat hasTwinsSwitch;

    public TextView dueDateView;

    public View dueDateParent;

    public View calculateButton;

    public View progressView;

    public Button saveButton;

    public ViewGroup consentCheckboxesParent;

    public TextView policyPrivacyView;

    /**
     * Long.MIN_VALUE means no due date; attemptSave refuses to save while it holds that value.
     */
    public long dueDateMillis = Long.MIN_VALUE;

    /**
     * Holds a due date returned by the calculator until onResume can show the confirmation dialog;
     * Long.MIN_VALUE means nothing is pending.
     */
    public long pendingDueDateMillis = Long.MIN_VALUE;

    /**
     * Only this fragment's own save progress; the visible progress state also depends on
     * consentLoading.
     */
    public boolean progressEnabled;

    public boolean uiEnabled = true;

    /**
     * Always the inverse of consentLoading, kept by setLoadingState so updateViewsEnabled can AND
     * it with uiEnabled.
     */
    public boolean notLoading = true;

    public ChildUpdateOrInsertLoader.Helper childSaveHelper;

    public InAppConsentViewController consentController;

    public boolean consentLoading;

    public InAppConsentProvider consentProvider;

    /**
     * Stays null until the provider delivers a result, and while null the save button stays
     * hidden.
     */
    public ConsentConfig consentConfig;

    /**
     * Null until the calculator result is confirmed or a value is restored; picking a date in the
     * date picker leaves it unchanged.
     */
    public String dueDateCaptureType;

    /**
     * Receives consent loading, result and error events after connect(); it uses
     * consentController, so the controller must exist before the provider connects.
     */
    public final InAppConsentProvider.Callback consentCallback = new InAppConsentProvider.Callback() {

        @Override
        public void onLoadingStateChanged(boolean loading) {
            setLoadingState(loading);
        }

        @Override
        public void onResult(@NonNull ConsentConfig config) {
            consentConfig = config;
            consentController.bind(config);
        }

        @Override
        public void onError(@NonNull com.zennezo.consent.inappconsent.Error error) {
            consentController.onError();
            // The indefinite Snackbar stays until the user taps retry, which calls connect()
            // again.
            SnackbarUtil.makeWithAction(getView(), error.getMessage(), Snackbar.LENGTH_INDEFINITE,
                    R.color.secondary4_5, R.string.retry, v -> retryConnect(v)).show();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pregnancy_details_content_pregnancy_create,
                container, false);
    }

    /**
     * Finds and wires every view, sets the default baby name, fills the gender spinner from two
     * parallel string arrays, and sets the header animation and action bar title; it must run
     * before any method that touches these view fields.
     */
    @SuppressWarnings("ConstantConditions")
    public final void bindViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        Context context = rootView.getContext();

        babyNameView = rootView.findViewById(R.id.baby_name);
        babyNameView.setOnClickListener(this);
        // The default name is written only when there is no saved state.
        if (savedInstanceState == null) {
            babyNameView.setText(AccountInfo.getDefaultBabyName(false));
        }

        genderSpinner = rootView.findViewById(R.id.baby_gender_pick);
        List<ResourcePair.SimplePair<String>> genderPairs = Arrays.asList(ResourcePair.STRING.getPairs(context,
                R.array.baby_genders_keys, R.array.baby_genders));
        ArrayAdapter<ResourcePair.SimplePair<String>> adapter =
                new ArrayAdapter<>(context, R.layout.spinner_item_settings,
                        android.R.id.text1, genderPairs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        // The spinner and the twins switch get a touch listener rather than a click listener so
        // onTouch can block them for an unauthorized account.
        genderSpinner.setOnTouchListener(this);

        hasTwinsSwitch = rootView.findViewById(R.id.has_twins);
        hasTwinsSwitch.setOnTouchListener(this);

        dueDateView = rootView.findViewById(R.id.due_date);
        dueDateParent = rootView.findViewById(R.id.due_date_parent);
        dueDateParent.setOnClickListener(this);

        calculateButton = rootView.findViewById(R.id.calculate);
        calculateButton.setOnClickListener(this);

        progressView = rootView.findViewById(R.id.progress);

        saveButton = rootView.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        consentCheckboxesParent = rootView.findViewById(R.id.consent_checkboxes_parent);
        policyPrivacyView = rootView.findViewById(R.id.policy_privacy);

        getSettingsHost().playHeaderAnimation(R.raw.create_pregnancy_logo_animation, null);

        ActionBar actionBar = UIUtils.getSupportActionBar(requireActivity());

        actionBar.setTitle(R.string.title_add_pregnancy);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored due date wins; with no saved state the default is today plus 224 days,
        // computed from the current time.
        if (savedInstanceState != null) {
            dueDateMillis = savedInstanceState.getLong(KEY_DUE_DATE);
            dueDateCaptureType = savedInstanceState.getString(KEY_DUE_DATE_CAPTURE_TYPE);
        } else {
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 224);
            dueDateMillis = calendar.getTimeInMillis();
        }

        // The provider is fetched with id 4 here, but it is configured and connected only in
        // onViewCreated, once the views it feeds exist.
        consentProvider = ConsentManager.getInstance(requireContext())
                .getInAppConsentProvider(4);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first: setDueDate writes to dueDateView and the consent controller
        // is built from the bound consent views.
        bindViews(view, savedInstanceState);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        String trackingSection = getTrackingSection();
        String trackingScreen = getTrackingScreen();
        Context context = requireContext();
        // The helper is stored in childSaveHelper for attemptSave and also held locally for the
        // setup calls below.
        ChildUpdateOrInsertLoader.Helper helper = childSaveHelper =
                new ChildUpdateOrInsertLoader.Helper(context, loaderManager) {

                @Override
                public void onComplete(Loader<ChildUpdateOrInsertLoader.Response> loader,
                                       @Nullable ChildUpdateOrInsertLoader.Response data) {
                    // A save counts as successful only when the response is non-null and its data
                    // is Boolean.TRUE; a null response or a false or null payload goes to the
                    // failure Snackbar.
                    final boolean success = data != null && Boolean.TRUE.equals(data.getData());
                    // Progress and UI are restored before branching, so the screen is usable again
                    // whichever way the save ends.
                    PregnancyCreateFragment.this.setProgressEnabled(false);
                    PregnancyCreateFragment.this.setUiEnabled(true);
                    if (success) {
                        TrackingManager2 trackingManager = PregnancyCreateFragment.this.getTrackingManager();
                        trackingManager.trackDueDateCapture(PregnancyCreateFragment.this.getTrackingSection(),
                                PregnancyCreateFragment.this.getTrackingScreen(), dueDateCaptureType);
                        // The loader is cast back to ChildUpdateOrInsertLoader to read the stored
                        // child, whose local id and server uid go to tracking before the host is
                        // told.
                        final Child savedChild = ((ChildUpdateOrInsertLoader) loader).getUpdate();
                        trackingManager.trackPregnancyCreatedTap(
                                PregnancyCreateFragment.this.getTrackingSection(),
                                PregnancyCreateFragment.this.getTrackingScreen(),
                                PregnancyCreateFragment.this.getArguments() != null
                                        ? PregnancyCreateFragment.this.getArguments()
                                        .getString(SettingsMainPregnancyChildFragment.KEY_ADD_PREGNANCY_TACTIC_MODE)
                                        : "no_mode",
                                savedChild.getLocalId(),
                                savedChild.getServerUid());
                        PregnancyCreateFragment.this.getSettingsHost().onPregnancyCreated(savedChild);
                    } else {
                        PregnancyCreateFragment.this.showSavedSnackbar(success, childSaveHelper);
                    }
                }

                @Override
                public void onStart(int operation) {
                    // Only operation 0, the value attemptSave passes to insert, reports
                    // willReportBirth(true) to the host before the UI is locked.
                    if (operation == 0) {
                        PregnancyCreateFragment.this.getSettingsHost().willReportBirth(true);
                    }
                    PregnancyCreateFragment.this.setProgressEnabled(true);
                    PregnancyCreateFragment.this.setUiEnabled(false);
                }
            };
        helper.setTracking(trackingSection, trackingScreen);
        // Shows either the restored due date or the 224-day default from onCreate.
        setDueDate(dueDateMillis);

        // Restored controller state is passed in so checkbox choices survive recreation; on a
        // fresh start the controller gets null.
        consentController = new InAppConsentViewController(consentCheckboxesParent, saveButton,
                policyPrivacyView, (v, url) -> openUri(v, url), savedInstanceState != null
                ? (InAppConsentViewController.State) savedInstanceState.getParcelable(KEY_CONSENT_CONTROLLER_STATE)
                : null);

        consentProvider.account(getCached().getAccount());
        consentProvider.locale(LocationUtils.getPrimaryLocale(context));
        consentProvider.callback(consentCallback);
        consentProvider.loader(context, loaderManager, 1);
        // After connect, the reconnect call below reattaches to a save loader still running from
        // before recreation and, if found, showLoading locks the UI again.
        consentProvider.connect();

        // Try to reconnect to the childSaveHelper's loader.
        helper.reconnect(0, this::showLoading);

        // The add-pregnancy mode from the arguments is sent with both tracking events, falling
        // back to "no_mode" when there are no arguments.
        getTrackingManager().trackPregnancyCongratulationCreateTap(
                trackingScreen,
                trackingSection,
                getArguments() != null
                        ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_PREGNANCY_TACTIC_MODE)
                        : "no_mode");
        getTrackingManager().trackAddPregnancyScreenView(
                getTrackingScreen(),
                getTrackingSection(),
                getArguments() != null
                        ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_PREGNANCY_TACTIC_MODE)
                        : "no_mode");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_DUE_DATE, dueDateMillis);
        outState.putString(KEY_DUE_DATE_CAPTURE_TYPE, dueDateCaptureType);
        // The controller is null when no view was ever created, so its state is saved only when it
        // exists.
        InAppConsentViewController consentController = this.consentController;
        if (consentController != null) {
            outState.putParcelable(KEY_CONSENT_CONTROLLER_STATE, consentController.getSaveInstanceState());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The calculator result arrives in onActivityResultCompat, and the dialog is shown here
        // once the fragment is resumed rather than while it is handling the result; the sentinel
        // is then reset so the dialog is shown once.
        if (pendingDueDateMillis != Long.MIN_VALUE) {
            showDueDateConfirmation(pendingDueDateMillis);
            pendingDueDateMillis = Long.MIN_VALUE;
        }
    }

    @Override
    public void setProgressEnabled(boolean enabled) {
        // Only real changes trigger updateProgressState, so repeated calls with the same value do
        // nothing.
        if (progressEnabled != enabled) {
            progressEnabled = enabled;
            updateProgressState();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // For an unauthorized account ACTION_DOWN is consumed so the spinner and switch never
        // react, and ACTION_UP opens the auth prompt once per tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!getCached().isAuthorized()) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!getCached().isAuthorized()) {
                requestAuthPrompt(2, Bundle.EMPTY);
                return true;
            }
        }
        // Authorized accounts fall through to the view's normal touch handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_name: {
                showBabyNameDialog();
                break;
            }
            case R.id.due_date_parent: {
                showDueDatePicker();
                break;
            }
            case R.id.calculate: {
                openCalculator();
                break;
            }
            case R.id.save: {
                attemptSave();
                break;
            }
        }
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        super.onActivityResultCompat(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 3 is the one openCalculator passes, so only calculator results are
            // handled here.
            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra falls back to the current due date, so confirming it would
                    // leave the date unchanged.
                    final long dueDateMillis = data.getLongExtra(ZenneZoConfig.Intent.EXTRA_DUE_DATE,
                            this.dueDateMillis);
                    pendingDueDateMillis = dueDateMillis;
                }
                break;
            }
        }
    }

    public final void showDueDateConfirmation(long dueDate) {
        FragmentManager fm = getChildFragmentManager();
        // The tag lookup prevents a second confirmation dialog from stacking on one that is
        // already showing.
        if (fm.findFragmentByTag(DueDateConfirmationDialog.TAG) == null) {
            DueDateConfirmationDialog
                    .getInstance(requireContext(), dueDate)
                    .show(fm, DueDateConfirmationDialog.TAG);
        }
    }

    public final void showDueDatePicker() {
        // Unauthorized accounts get the auth prompt instead of the picker.
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        final String fragmentTag = DatePickerDialogFragment.TAG;
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            final Calendar calendar = Calendar.getInstance();
            // The picker opens on the current due date; the same Calendar is then reset to now to
            // compute the upper bound.
            calendar.setTimeInMillis(dueDateMillis);
            Bundle arguments = DatePickerDialogFragment.constructArgs(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Set pregnancy range
            long[] range = DueDateUtils.getDueDateRange();
            // The allowed range runs from the lower bound of DueDateUtils.getDueDateRange() to
            // today plus 273 days; the range's second value is not used.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_YEAR, 273);
            DatePickerDialogFragment.setRange(arguments, range[0],
                    calendar.getTimeInMillis());
            DatePickerDialogFragment.getInstance(arguments).show(fm, fragmentTag);
        }
    }

    public final void setDueDate(long dueDateMillis) {
        // The field and the visible text are always updated together, so every due date change
        // should go through here.
        this.dueDateMillis = dueDateMillis;
        dueDateView.setText(formatDueDate(dueDateMillis));
    }

    public final void showBabyNameDialog() {
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return;
        }
        final FragmentManager fm = getChildFragmentManager();
        final String fragmentTag = ChangeBabyNameDialogFragment.TAG;
        if (fm.findFragmentByTag(fragmentTag) == null) {
            try {
                // The current trimmed name is passed as the dialog's starting text; the chosen
                // name comes back through onRightButtonClick.
                ChangeBabyNameDialogFragment
                        .getInstance(UIUtils.getTrimmedText(babyNameView))
                        .show(fm, fragmentTag);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar; the hour and minute of the current time
        // are kept because only the date fields are set.
        calendar.set(year, month, dayOfMonth);
        setDueDate(calendar.getTimeInMillis());
    }

    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener(int dialogId) {
        // The same listener is returned for every dialog id, so every date picker result becomes
        // the due date.
        return this;
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle args) {
        switch (dialog) {
            // The left button of the confirmation dialog reopens the calculator so the user can
            // calculate again.
            case DUE_DATE_CONFIRMATION: {
                openCalculator();
                break;
            }
        }
    }

    public final void openCalculator() {
        // The result returns to onActivityResultCompat under request code 3.
        startActivityForResultCompat(CalculatorActivity.prepareArgs(new Intent(requireContext(), CalculatorActivity.class),
                getTrackingSection(), false), 3);
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle args) {
        switch (dialog) {
            case DUE_DATE_CONFIRMATION: {
                // Accepting the calculated date marks the capture type, which is sent to tracking
                // after a successful save.
                dueDateCaptureType = "Calculated";
                setDueDate(args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE));
                break;
            }
            case CHANGE_BABY_NAME: {
                // The dialog's name is passed to optString with the default baby name as the
                // fallback.
                babyNameView.setText(ContentUtils.optString(
                        ChangeBabyNameDialogFragment.getBabyName(args),
                        AccountInfo.getDefaultBabyName(false)));
                break;
            }
        }
    }

    public final void updateProgressState() {
        // Progress shows when either a save is running or consent is loading.
        final boolean progress = progressEnabled || consentLoading;
        super.setProgressEnabled(progress);
        progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        // The save button is hidden during any progress and until a consent config has arrived, so
        // it cannot be tapped before consent checkboxes exist.
        saveButton.setVisibility(progress || consentConfig == null ? View.GONE : View.VISIBLE);
        consentController.setProgressEnabled(progress);
    }

    @Override
    public void setUiEnabled(boolean enabled) {
        if (uiEnabled != enabled) {
            uiEnabled = enabled;
            updateViewsEnabled();
        }
    }

    public final void updateViewsEnabled() {
        // Inputs are enabled only when no save has disabled the UI and consent is not loading.
        final boolean enabled = uiEnabled && notLoading;
        super.setUiEnabled(enabled);
        dueDateParent.setEnabled(enabled);
        dueDateView.setEnabled(enabled);
        genderSpinner.setEnabled(enabled);
        babyNameView.setEnabled(enabled);
        calculateButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        consentController.setCheckboxesEnabled(enabled);
    }

    public final void attemptSave() {
        final UserDataCache cached = getCached();
        // Saving needs an authorized account; otherwise the auth prompt is shown and nothing is
        // saved.
        if (!cached.isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return;
        }
        final long dueDate = dueDateMillis;
        // Nothing happens until the loader helper exists and a due date is set.
        if (childSaveHelper != null && dueDate != Long.MIN_VALUE) {
            // Validate consent views.
            Validator validator = consentController.getValidator();
            // Errors are cleared before validating so messages from an earlier attempt do not
            // remain; a failed check stops the save.
            validator.resetAllErrors();
            if (!validator.validate(true)) {
                return;
            }
            final String babyName = UIUtils.getTrimmedText(babyNameView);
            //noinspection unchecked
            final ResourcePair.SimplePair<String> gender = (ResourcePair.SimplePair<String>)
                    genderSpinner.getSelectedItem();
            // An absent gender selection is saved as "unknown".
            final String genderKey = gender != null ? gender.getKey() : "unknown";
            // The twins switch maps to a children count of 2, otherwise 1.
            final int childrenCount = !hasTwinsSwitch.isChecked()
                    ? 1 : 2;
            try {
                // The due date is stored as both birthday and expected birthday, and an empty name
                // is replaced by the default name requested with true, not the false variant shown
                // in the view.
                Child child = new Child()
                        .setActive(true)
                        .setBirthday(dueDate)
                        .setExpectedBirthday(dueDate)
                        .setName(ContentUtils.optString(babyName, AccountInfo.getDefaultBabyName(true)))
                        .setGender(genderKey)
                        .setChildrenCount(childrenCount);

                // The consent snapshot is attached to the helper before insert so it is part of
                // the same save; an IllegalStateException from these steps is ignored and nothing
                // further happens.
                final ConsentSnapshot snapshot = consentController.buildConsentSnapshot();
                childSaveHelper.setConsentSnapshot(snapshot);
                childSaveHelper.insert(0, cached.getAccount(), child);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private void retryConnect(View view) {
        // Called from the Snackbar retry action after a consent load error.
        consentProvider.connect();
    }

    public final void setLoadingState(boolean progress) {
        if (consentLoading != progress) {
            consentLoading = progress;
            // Consent loading affects both progress and enabled state, so both views are refreshed
            // after one change.
            notLoading = !progress;
            updateProgressState();
            updateViewsEnabled();
        }
    }

    private void showLoading(Boolean show) {
        // Used as the reconnect callback: it shows progress and locks the UI without reading its
        // argument.
        setProgressEnabled(true);
        setUiEnabled(false);
    }

    private void openUri(View view, String url) {
        // Empty or null links are ignored.
        if (!TextUtils.isEmpty(url)) {
            Context context = view.getContext();
            Intent intent = UriOpenHelper.getInstance()
                    .uri(url)
                    .trackingSection(getTrackingSection())
                    .trackingScreen(getTrackingScreen())
                    .build(context);
            // The builder can return null, in which case no activity is started.
            if (intent != null) context.startActivity(intent);
        }
    }

}
