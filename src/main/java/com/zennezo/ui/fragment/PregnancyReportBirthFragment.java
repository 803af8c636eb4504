/*
 * Form for reporting that a pregnancy ended in a birth: it shows the baby's name, birthday,
 * gender, relationship and birth experience with consent checkboxes, and saves a copy of the
 * target pregnancy marked as born. onCreate reads arguments or saved state and fetches the consent
 * provider. onViewCreated builds the views, the child-update helper on loader 0 and the consent
 * controller, fills the form, then connects the consent provider on loader 1 and reattaches any
 * running save. Two flag pairs drive the screen: progressEnabled or loading shows the spinner, and
 * uiEnabled and consentIdle must both be true for the inputs to be enabled. On success the host is
 * told and the birth is tracked; on failure a snackbar appears.
 */
package com.zennezo.ui.fragment;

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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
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
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.dialogs.ChangeBabyNameDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.validation.Validator;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PregnancyReportBirthFragment extends SettingsMainPregnancyChildFragment.BaseSettingsChildFragment implements View.OnClickListener, DatePickerDialogFragment.OnDateSetListenerProvider, DatePickerDialog.OnDateSetListener, DialogClickListener, View.OnTouchListener {
    public static final String TAG = FragmentUtils.getTag(PregnancyReportBirthFragment.class);
    /**
     * Saves dueDateMillis, which on this screen holds the chosen birthday, across recreation.
     */
    public static final String KEY_DUE_DATE = TAG + ".DUE_DATE";
    /**
     * Saved copy of initialPlace; on first creation the value comes from
     * SettingsMainPregnancyChildFragment.KEY_REPORT_BIRTH_INITIAL_PLACE in the arguments instead.
     */
    public static final String KEY_INITIAL_PLACE = TAG + ".INITIAL_PLACE";
    /**
     * Argument read only on first creation; onSaveInstanceState does not write it back.
     */
    public static final String KEY_PRESELECTED_GENDER = TAG + ".PRESELECTED_GENDER";

    /**
     * Parcelable state of consentViewController, written only when the controller exists.
     */
    public static final String KEY_CONSENT_CONTROLLER_STATE = TAG + ".CONSENT_CONTROLLER_STATE";

    /**
     * Runs loader 0, the child update; it is created in onViewCreated and stays null before that,
     * which bindChild and attemptSave check for.
     */
    public ChildUpdateOrInsertLoader.Helper childUpdateHelper;

    public TextView babyNameView;
    public View dueDateParent;
    public TextView dueDateView;
    public Spinner genderSpinner;
    public Spinner relationshipSpinner;
    public Spinner birthExperienceSpinner;
    public Button saveButton;

    public View progressView;

    @Nullable
    public String preselectedGender;
    public String initialPlace;
    /**
     * Chosen birthday in epoch millis. Long.MIN_VALUE means not set: bindChild then uses the
     * current time, and attemptSave returns without saving.
     */
    public long dueDateMillis = Long.MIN_VALUE;
    /**
     * Set by the save path and showConsentLoading; loading is set by the consent callback. Either
     * one being true shows the progress view.
     */
    public boolean progressEnabled;
    public boolean loading;
    /**
     * Only half of the enabled state; updateEnabledState also requires consentIdle.
     */
    public boolean uiEnabled = true;

    public ViewGroup consentCheckboxesParent;
    public TextView policyPrivacyView;
    public InAppConsentViewController consentViewController;
    /**
     * Always the negation of loading, set in setLoading, so the inputs stay disabled while the
     * consent provider is loading.
     */
    public boolean consentIdle = true;
    public InAppConsentProvider consentProvider;
    /**
     * Null until consentCallback.onResult; while null, updateProgressState keeps the save button
     * hidden.
     */
    public ConsentConfig consentConfig;

    public PregnancyReportBirthFragment() {

    }

    @Override
    public void onAuthorizationComplete(int loaderId, @Nullable Bundle data) {
        super.onAuthorizationComplete(loaderId, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // First creation reads the arguments; recreation reads the saved birthday and initial
        // place.
        if (savedInstanceState == null) {
            if (args != null) {
                // Without the key, and on recreation, this field stays null, so bindChild falls
                // back to the pregnancy's gender.
                preselectedGender = args.getString(KEY_PRESELECTED_GENDER);
                initialPlace = args.getString(SettingsMainPregnancyChildFragment.KEY_REPORT_BIRTH_INITIAL_PLACE);
            }
        } else {
            // getLong would give 0 for a missing key, not Long.MIN_VALUE, but onSaveInstanceState
            // writes this key on every save, so the stored value comes back as it was.
            dueDateMillis = savedInstanceState.getLong(KEY_DUE_DATE);
            initialPlace = savedInstanceState.getString(KEY_INITIAL_PLACE);
        }
        // The provider is fetched once per instance; account, locale, callback and loader are set
        // on it later in onViewCreated.
        consentProvider = ConsentManager.getInstance(requireContext())
                .getInAppConsentProvider(2);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pregnancy_details_content_report_birth,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view, savedInstanceState);
        final Context context = requireContext();
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        (childUpdateHelper = new ChildUpdateOrInsertLoader.Helper(context, loaderManager) {

            // Called when a save loader starts. Only loader 0, the child update, tells the host
            // that a birth report is under way; every loader shows progress and locks the form.
            @Override
            public void onStart(int loaderId) {
                if (loaderId == 0) {
                    getSettingsHost().willReportBirth(true);
                }
                setProgressEnabled(true);
                setUiEnabled(false);
            }

            @Override
            public void onComplete(Loader<ChildUpdateOrInsertLoader.Response> loader, @Nullable ChildUpdateOrInsertLoader.Response result) {
                // Success requires a non-null result whose data is Boolean.TRUE. Example: a result
                // with data false gives hasResult false, so the host gets willReportBirth(false)
                // but not onReportedABirth, and the failure snackbar is shown.
                final boolean hasResult = result != null && Boolean.TRUE.equals(result.getData());
                if (loader.getId() == 0) { // Child.
                    getSettingsHost().willReportBirth(false);
                    final Child child = ((ChildUpdateOrInsertLoader) loader).getUpdate();
                    // The host is told about the reported birth and tracking happens only on
                    // success.
                    if (hasResult) {
                        getSettingsHost().onReportedABirth(child);
                        trackReportBirth(child);
                    }
                }
                // Progress and form state are restored for every loader id, not only 0.
                setProgressEnabled(false);
                setUiEnabled(true);
                // Only failures show a snackbar, so hasResult is always false in this call.
                if (!hasResult) {
                    showSavedSnackbar(hasResult, childUpdateHelper);
                }
            }
        }).setTracking(this.getTrackingSection(), this.getTrackingScreen());
        // The controller gets the checkbox container, save button and policy text, and opens links
        // through openUri; on recreation its saved state is passed back, otherwise null.
        this.consentViewController = new InAppConsentViewController(
                consentCheckboxesParent,
                saveButton,
                policyPrivacyView,
                this::openUri,
                savedInstanceState != null ? (InAppConsentViewController.State) savedInstanceState
                        .getParcelable(KEY_CONSENT_CONTROLLER_STATE) : null
        );
        // Runs after childUpdateHelper is assigned and the consent controller is built. Otherwise
        // hasLoader(0) could not disable the form while an earlier save is still running.
        bindChild();
        // The provider receives account, locale, callback and loader before connect() is called;
        // its events arrive through consentCallback.
        consentProvider.account(getCached().getAccount());
        consentProvider.locale(LocationUtils.getPrimaryLocale(context));
        consentProvider.callback(consentCallback);
        consentProvider.loader(context, loaderManager, 1);
        consentProvider.connect();
        // Reattaches to a save still running on loader 0, passing showConsentLoading, which shows
        // progress and locks the form for a true value and reverses both for false.
        childUpdateHelper.reconnect(0, this::showConsentLoading);
    }

    /**
     * Looks up the views, fills the three spinners from paired key and label resource arrays and
     * attaches listeners. It must run before the consent controller is built and before bindChild,
     * since both use the fields it sets.
     */
    public final void setupViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final TextView titleView = view.findViewById(com.comscore.R.id.title);
        titleView.setText(R.string.settings_report_birth_title);
        final TextView descriptionView = view.findViewById(R.id.description);
        descriptionView.setText(R.string.settings_report_birth_description);
        babyNameView = view.findViewById(R.id.baby_name);
        babyNameView.setOnClickListener(this);

        // The name is set only on first creation; on recreation the view keeps what it holds.
        if (savedInstanceState == null) {
            // Try to read the baby name from the target child.
            try {
                final Child child = requireTargetChild();
                babyNameView.setText(normalizeBabyName(child.getName()));
            } catch (IllegalStateException e) {
                babyNameView.setText(AccountInfo.getDefaultBabyName(true));
                Log.e(TAG, "Cannot read child name, use default one");
            }
        }

        // Genders.
        final Context context = view.getContext();
        genderSpinner = view.findViewById(R.id.baby_gender_pick);
        // Each item pairs a key from the first array with a label from the second; attemptSave
        // stores the selected item's key.
        final List<ResourcePair.SimplePair<String>> genders = Arrays.asList(
                ResourcePair.STRING.getPairs(context, R.array.baby_genders_child_keys, R.array.baby_genders_child));
        final ArrayAdapter<ResourcePair.SimplePair<String>> genderAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item_settings, android.R.id.text1, genders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        // The touch listener keeps the spinner closed for users who are not signed in (see
        // onTouch).
        genderSpinner.setOnTouchListener(this);
        // Due date.
        dueDateView = view.findViewById(R.id.due_date);
        dueDateParent = view.findViewById(R.id.due_date_parent);
        dueDateParent.setOnClickListener(this);
        // Relationships.
        relationshipSpinner = view.findViewById(R.id.baby_relationship_pick);
        final List<ResourcePair.SimplePair<Integer>> relationships = Arrays.asList(
                ResourcePair.INTEGER.getPairs(context, R.array.baby_relationships_keys, R.array.baby_relationships));
        final ArrayAdapter<ResourcePair.SimplePair<Integer>> relationshipsAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item_settings, android.R.id.text1, relationships);
        relationshipsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationshipSpinner.setAdapter(relationshipsAdapter);
        relationshipSpinner.setOnTouchListener(this);
        // Birth experiences.
        birthExperienceSpinner = view.findViewById(R.id.baby_birth_experience_pick);
        final List<ResourcePair.SimplePair<Integer>> birthExpOptions = Arrays.asList(
                ResourcePair.INTEGER.getPairs(context, R.array.baby_birth_experience_keys, R.array.baby_birth_experience));
        final ArrayAdapter<ResourcePair.SimplePair<Integer>> birthExperiencesAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item_settings, android.R.id.text1, birthExpOptions);
        birthExperiencesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthExperienceSpinner.setAdapter(birthExperiencesAdapter);
        birthExperienceSpinner.setOnTouchListener(this);
        // Save button.
        saveButton = view.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        progressView = view.findViewById(R.id.progress);
        consentCheckboxesParent = view.findViewById(R.id.consent_checkboxes_parent);
        policyPrivacyView = view.findViewById(R.id.policy_privacy);

        getSettingsHost().playHeaderAnimation(R.raw.report_birth_logo_animation, "lottie/report_birth_logo");
        UIUtils.getSupportActionBar(getActivity()).setTitle(R.string.title_report_birth);
    }

    /**
     * Fills the form from the target pregnancy. The form is enabled only when the helper exists
     * and no loader 0 save is running; an IllegalStateException from requireTargetChild disables
     * it instead.
     */
    public final void bindChild() {
        try {
            setUiEnabled(childUpdateHelper != null && !childUpdateHelper.hasLoader(0));
            final Child pregnancy = requireTargetChild();
            // The birthday starts as today unless one was restored, not the pregnancy's due date.
            // The user changes it through the picker.
            setDueDate(dueDateMillis == Long.MIN_VALUE ? System.currentTimeMillis() : dueDateMillis);
            String preSelectedGender;
            if (TextUtils.isEmpty(preselectedGender)) {
                preSelectedGender = pregnancy.getGender();
            } else {
                preSelectedGender = preselectedGender;
            }
            SettingsMainPregnancyChildFragment.selectSpinner(genderSpinner, preSelectedGender);
            // Relationship and birth experience always come from the pregnancy, with no argument
            // override.
            SettingsMainPregnancyChildFragment.selectSpinner(relationshipSpinner, pregnancy.getRelationship());
            SettingsMainPregnancyChildFragment.selectSpinner(birthExperienceSpinner, pregnancy.getBirthExperience());
        } catch (IllegalStateException e) {
            setUiEnabled(false);
        }
    }

    /**
     * Driven by the consent callback. It changes both loading and consentIdle, so consent loading
     * shows progress and also disables the inputs. A call with the current value does nothing.
     */
    public final void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            this.consentIdle = !loading;
            updateProgressState();
            updateEnabledState();
        }
    }

    @Override
    public void setProgressEnabled(boolean progressEnabled) {
        if (this.progressEnabled != progressEnabled) {
            this.progressEnabled = progressEnabled;
            updateProgressState();
        }
    }

    @Override
    public void setUiEnabled(boolean uiEnabled) {
        if (this.uiEnabled != uiEnabled) {
            this.uiEnabled = uiEnabled;
            updateEnabledState();
        }
    }

    /**
     * Needs the views and consentViewController, so it can only run after onViewCreated has built
     * them. Example: progressEnabled false and loading true show the progress view and hide the
     * save button; with both false but consentConfig still null, the button stays hidden.
     */
    public final void updateProgressState() {
        final boolean showProgress = progressEnabled || loading;
        super.setProgressEnabled(showProgress);
        progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        final int buttonVisibility = (showProgress || consentConfig == null ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(buttonVisibility);
        consentViewController.setProgressEnabled(showProgress);
    }

    /**
     * Example: uiEnabled true but consentIdle false disables every input, including the consent
     * checkboxes and the save button.
     */
    public final void updateEnabledState() {
        final boolean uiEnabled = this.uiEnabled && consentIdle;
        super.setUiEnabled(uiEnabled);
        dueDateParent.setEnabled(uiEnabled);
        dueDateView.setEnabled(uiEnabled);
        genderSpinner.setEnabled(uiEnabled);
        babyNameView.setEnabled(uiEnabled);
        relationshipSpinner.setEnabled(uiEnabled);
        birthExperienceSpinner.setEnabled(uiEnabled);
        saveButton.setEnabled(uiEnabled);
        consentViewController.setCheckboxesEnabled(uiEnabled);
    }

    @Override
    public void onClick(View v) {
        // Save and the date picker check sign-in themselves; the name case checks it here before
        // opening the dialog.
        switch (v.getId()) {
            case R.id.due_date_parent: {
                showDatePicker();
                break;
            }
            case R.id.save: {
                attemptSave();
                break;
            }
            case R.id.baby_name: {
                if (getCached().isAuthorized()) {
                    showChangeBabyNameDialog();
                } else {
                    // Every sign-in prompt in this class uses request code 2 and an empty bundle.
                    requestAuthPrompt(2, Bundle.EMPTY);
                }
                break;
            }
        }
    }

    public final void showChangeBabyNameDialog() {
        final FragmentManager fm = getChildFragmentManager();
        // Looking up the tag first avoids a second dialog on repeated clicks or after recreation.
        // The CHANGE_BABY_NAME result is handled in onRightButtonClick.
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(ChangeBabyNameDialogFragment.TAG);
        if (df == null) {
            df = ChangeBabyNameDialogFragment.getInstance(UIUtils.getTrimmedText(babyNameView));
            df.show(fm, ChangeBabyNameDialogFragment.TAG);
        }
    }

    /**
     * Checks run in order: sign-in, then a helper and a set birthday, then consent validation. A
     * failure at any step returns before anything is sent.
     */
    public final void attemptSave() {
        final UserDataCache cached = getCached();
        if (!cached.isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return;
        }

        final long dueDate = dueDateMillis;
        if (childUpdateHelper == null || dueDate == Long.MIN_VALUE) {
            return;
        }

        final Validator v = consentViewController.getValidator();
        // Earlier errors are cleared first, so only the current validation result is shown.
        v.resetAllErrors();
        if (!v.validate(true)) {
            return;
        }

        final String name = UIUtils.getTrimmedText(babyNameView);
        final ResourcePair.SimplePair<String> genderPair =
                ((ResourcePair.SimplePair<String>) genderSpinner.getSelectedItem());
        // With no selection, gender falls back to "unknown", and relationship and birth experience
        // fall back to 0.
        final String gender = genderPair != null ? genderPair.getKey() : "unknown";
        final ResourcePair.SimplePair<Integer> relationshipPair =
                ((ResourcePair.SimplePair<Integer>) relationshipSpinner.getSelectedItem());
        final int relationship = relationshipPair != null ? relationshipPair.getKey() : 0;
        final ResourcePair.SimplePair<Integer> birthExpPair =
                ((ResourcePair.SimplePair<Integer>) birthExperienceSpinner.getSelectedItem());
        final int birthExperience = birthExpPair != null ? birthExpPair.getKey() : 0;
        // If requireTargetChild throws, the catch below starts no update and shows no message.
        try {
            final Child prevChild = requireTargetChild();
            // The copy is marked as born, both by report and by the user, with the chosen
            // birthday. The name falls back to the default baby name through
            // ContentUtils.optString.
            final Child updatedChild = prevChild.copy()
                    .setReportedBirth(true)
                    .setUserReportedBirth(true)
                    .setBirthday(dueDate)
                    .setName(ContentUtils.optString(name, AccountInfo.getDefaultBabyName(true)))
                    .setGender(gender)
                    .setRelationship(relationship)
                    .setBirthExperience(birthExperience);
            final ConsentSnapshot snapshot = consentViewController.buildConsentSnapshot();
            // The consent snapshot is put on the helper before update(), so it is in place when
            // the save starts.
            childUpdateHelper.setConsentSnapshot(snapshot);
            // Starts loader 0 with both the previous and the updated child; the helper's onStart
            // and onComplete above handle the rest.
            childUpdateHelper.update(0, cached.getAccount(), prevChild, updatedChild);
        } catch (IllegalStateException e) {
        }
    }

    public final void showDatePicker() {
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return;
        }
        final FragmentManager fm = getChildFragmentManager();
        // The tag check prevents a second picker on repeated clicks or after recreation.
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(DatePickerDialogFragment.TAG);
        if (df == null) {
            // Options.
            final Calendar c = Calendar.getInstance();
            final Bundle args = DatePickerDialogFragment.constructArgs(
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
            );
            DatePickerDialogFragment.setRange(args, Long.MIN_VALUE, c.getTimeInMillis());
            df = DatePickerDialogFragment.getInstance(args);
            df.show(fm, DatePickerDialogFragment.TAG);
        }
    }

    /**
     * Keeps the field and the shown text in step, so saved state matches what the user sees.
     */
    public final void setDueDate(long dueDate) {
        this.dueDateMillis = dueDate;
        dueDateView.setText(formatDueDate(dueDate));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_DUE_DATE, dueDateMillis);
        outState.putString(KEY_INITIAL_PLACE, initialPlace);
        // When the view was never created the controller is null and its state is left out;
        // onViewCreated then gets null from getParcelable and starts the controller fresh.
        if (consentViewController != null) {
            outState.putParcelable(KEY_CONSENT_CONTROLLER_STATE, consentViewController.getSaveInstanceState());
        }
    }

    @Override
    public void onTrackPage() {
        super.onTrackPage();
        // Both tracking events carry initialPlace, the entry point read in onCreate.
        getTrackingManager().trackScreenReportBirth(getTrackingScreen(), getTrackingSection(),
                initialPlace);
        getTrackingManager().trackReportBirthScreenView(getTrackingScreen(),
                getTrackingSection(), initialPlace);
    }

    @Override
    @NonNull
    public Child onValidateTargetChild(@Nullable Child pregnancy) {
        pregnancy = super.onValidateTargetChild(pregnancy);
        if (!pregnancy.isActive()) {
            getSettingsHost().onUnsupportedMode(AccountInfo.AccountStatus.NO_PREGNANCY);
            throw new IllegalStateException("No due date/inactive child");
        }
        if (pregnancy.isReportedBirth()) {
            getSettingsHost().onUnsupportedMode(AccountInfo.AccountStatus.CHILD);
            throw new IllegalStateException("Already a child");
        }
        return pregnancy;
    }

    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener(int requestCode) {
        return this;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Calendar.getInstance starts at the current moment and set() changes only year, month and
        // day, so the current time of day is kept. The month is zero-based as DatePicker passes
        // it: picking March gives month 2.
        final Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        setDueDate(c.getTimeInMillis());
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle args) {

    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle args) {
        switch (dialog) {
            case CHANGE_BABY_NAME: {
                // A name equal to "Baby-To-Be" becomes "Baby", and the default baby name is used
                // when optString falls back.
                final String name = normalizeBabyName(ChangeBabyNameDialogFragment.getBabyName(args));
                babyNameView.setText(ContentUtils.optString(name, AccountInfo.getDefaultBabyName(true)));
                break;
            }
        }
    }

    public final void trackReportBirth(@NonNull Child child) {
        String birthExperienceString;
        // Maps birth experience codes 1 to 6 to tracking labels. Any other value, such as 0 from
        // an empty selection, is sent as null.
        switch (child.getBirthExperience()) {
            case 1: {
                birthExperienceString = "Vaginal_birth";
                break;
            }
            case 2: {
                birthExperienceString = "C_section";
                break;
            }
            case 3: {
                birthExperienceString = "VBAC";
                break;
            }
            case 4: {
                birthExperienceString = "Partner_gave_birth";
                break;
            }
            case 5: {
                birthExperienceString = "Adopted";
                break;
            }
            case 6: {
                birthExperienceString = "Used_surrogate";
                break;
            }
            default: {
                birthExperienceString = null;
            }
        }
        getTrackingManager().trackReportBirth(birthExperienceString, child.getServerId(), initialPlace);
    }

    /**
     * Passed to childUpdateHelper.reconnect; shows progress and locks the form together, and
     * reverses both.
     */
    private void showConsentLoading(Boolean loading) {
        setProgressEnabled(loading);
        setUiEnabled(!loading);
    }

    /**
     * Consent provider events: the loading state goes to setLoading, errors show an indefinite
     * snackbar whose retry calls connect() again, and a result stores the config and binds the
     * checkboxes.
     */
    public final InAppConsentProvider.Callback consentCallback = new InAppConsentProvider.Callback() {
        private void retryConnect(View view) {
            consentProvider.connect();
        }

        @Override
        public void onLoadingStateChanged(boolean isLoading) {
            setLoading(isLoading);
        }

        @Override
        public void onError(@NonNull com.zennezo.consent.inappconsent.Error inAppError) {
            consentViewController.onError();
            SnackbarUtil.makeWithAction(getView(), inAppError.getMessage(),
                            Snackbar.LENGTH_INDEFINITE, R.color.secondary4_5, R.string.retry, this::retryConnect)
                    .show();
        }

        @Override
        public void onResult(@NotNull ConsentConfig config) {
            // Storing the config lets updateProgressState show the save button, but visibility is
            // only recalculated on the next progress or loading change.
            consentConfig = config;
            consentViewController.bind(consentConfig);
        }
    };

    /**
     * A null or empty URL is ignored, and nothing starts when UriOpenHelper builds no intent.
     */
    private void openUri(View view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Context context = view.getContext();
            Intent intent = UriOpenHelper.getInstance()
                    .uri(url)
                    .trackingSection(getTrackingSection())
                    .trackingScreen(getTrackingScreen())
                    .build(context);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && !getCached().isAuthorized()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !getCached().isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return true;
        }
        return false;
    }

    @Nullable
    public static String normalizeBabyName(@Nullable String name) {
        // The match ignores case, so "baby-to-be" also becomes "Baby". Null passes through
        // unchanged because equalsIgnoreCase(null) is false.
        return "Baby-To-Be".equalsIgnoreCase(name) ? "Baby" : name;
    }
}
