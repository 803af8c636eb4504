/*
 * Runs one step of a sign-up flow: it collects an e-mail address, optional user name and password,
 * zip or postal code, consent checkboxes and mode-specific child or conception details, then
 * submits them. The register button first hands the e-mail to an EmailDomainValidator, whose
 * success callback runs submitRegistration; that validates the form, writes the values into the
 * shared RegisterUserData and starts a user-status loader. onUserStatus then routes to login,
 * account verification, a registration loader or finishing the step. Four loaders share this
 * fragment's LoaderManager under ids 0 (user status), 1 (e-mail tips), 2 (registration) and 3
 * (consent). Four loading flags are combined into one progress state that disables the inputs
 * while any request runs.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.abtest.RegistrationContent;
import com.zennezo.abtest.RegistrationContentParser;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.InAppConsentProvider;
import com.zennezo.consent.inappconsent.ConsentConfig;
import com.zennezo.consent.inappconsent.InAppConsentViewController;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.User;
import com.zennezo.content.model.UserStatus;
import com.zennezo.net.loaders.GetUserStatusLoader;
import com.zennezo.net.loaders.RegisterLoader;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.RegisterMode;
import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.dialogs.UserBirthdayPickerDialogFragment;
import com.zennezo.ui.fragment.registrations.RegistrationFocusHandler;
import com.zennezo.ui.fragment.registrations.RegistrationScreenController;
import com.zennezo.ui.fragment.registrations.ScreenControllersFactory;
import com.zennezo.ui.view.EmailDomainValidator;
import com.zennezo.ui.view.EmailDomainValidatorCallback;
import com.zennezo.ui.view.EmailTipCard;
import com.zennezo.ui.view.LinearLayoutWithInterceptTouchEventCallback;
import com.zennezo.ui.view.TwoHintsEditText;
import com.zennezo.ui.view.WheelDatePicker;
import com.zennezo.utils.AutofillUtils;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.RegisterListener;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.StringUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.validation.InternetAccessSnackbarVerifiable;
import com.zennezo.utils.validation.InternetAccessVerifiable;
import com.zennezo.utils.validation.PasswordFilter;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.RuntimePasswordValidator2;
import com.zennezo.utils.validation.RuntimeUsernameValidator2;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.TextInputLayoutVerifiable2;
import com.zennezo.utils.validation.UsernameFilter;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.domain.EmailTipLoadHelper;
import com.zennezo.utils.validation.rules.EmailRegexRule;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.NotEmptyRule;
import com.zennezo.utils.validation.rules.PasswordRegexRule;
import com.zennezo.utils.validation.rules.UserNameRule;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Registration step that collects the e-mail address and additional profile information.
 */
public class AdditionInformationFragment extends BaseFragment
        implements DatePickerDialogFragment.OnDateSetListenerProvider,
        DatePickerDialog.OnDateSetListener,
        UserBirthdayPickerDialogFragment.DateClearListener,
        MonthYearWheelDatePickerDialogFragment.OnDateSetListener,
        MonthYearWheelDatePickerDialogFragment.OnDateSetListenerProvider {

    public static final int ZIP_LENGTH = 5;
    public static final int POSTAL_CODE_MAX_LENGTH = 12;
    /**
     * Minimum and maximum password lengths passed to the password LengthRule in setupValidators.
     */
    public static final int MIN_PASSWORD_LENGTH = 8;
    public static final int MAX_PASSWORD_LENGTH = 30;

    /**
     * Every key below starts with this tag, so the fragment's bundle entries stay distinct from
     * keys used by other classes in the same bundle.
     */
    public static final String TAG = FragmentUtils.getTag(AdditionInformationFragment.class);
    /**
     * Argument key holding the RegisterMode name written by buildArgs; onCreate reads it back with
     * RegisterMode.valueOf, so the argument must be present and must name an existing constant.
     */
    public static final String KEY_MODE = TAG.concat(".MODE");
    /**
     * Key under which buildUserDataArgs stores RegisterUserData for loader arguments; both the
     * registration and user-status loader factories read it back.
     */
    public static final String KEY_USER_DATA = TAG.concat(".KEY_USER_DATA");
    public static final String KEY_USER_BIRTHDAY = TAG.concat(".USER_BIRTHDAY");
    public static final String KEY_CONCEPTION_PERIOD_START = TAG.concat(".CONCEPTION_PERIOD_START");
    public static final String KEY_ACCOUNT = TAG.concat(".ACCOUNT");
    /**
     * Saved-state key for the consent controller's parcelable state, written in
     * onSaveInstanceState and handed back to the controller's constructor in onViewCreated.
     */
    public static final String KEY_CONSENT_CONTROLLER_STATE = TAG.concat(".CONSENT_CONTROLLER_STATE");

    /**
     * The four credential fields and their two runtime validators stay null unless
     * isUserNamePasswordEnabled is true, because only setupCredentialFields assigns them; every
     * use elsewhere either checks for null or sits behind that flag.
     */
    @Nullable
    public TextInputLayoutWithCustomErrorText usernameWrapper;
    @Nullable
    public EditText usernameEdit;
    @Nullable
    public TextInputLayoutWithCustomErrorText passwordWrapper;
    @Nullable
    public EditText passwordEdit;
    @Nullable
    public RuntimeUsernameValidator2 usernameValidator;
    @Nullable
    public RuntimePasswordValidator2 passwordValidator;

    /**
     * One flag per kind of background work; updateProgressState ORs all four, so progress stays
     * visible until every one of them is cleared.
     */
    public boolean isUserStatusLoading;
    public boolean isEmailLoading;
    public boolean isRegisterLoading;
    public boolean isConsentLoading;

    public TextInputLayout zipCodeWrapper;
    public TwoHintsEditText zipCodeEdit;
    public TextInputLayout postalCodeWrapper;
    public TwoHintsEditText postalCodeEdit;
    public InAppConsentViewController consentViewController;
    public SwitchCompat firstTimeParentSwitch;
    public SwitchCompat hasTwinsSwitch;
    public TextView policyPrivacyView;

    public View childContainer;
    public TextInputLayout childNameWrapper;
    public TextView childNameView;
    public Spinner childGenderSpinner;
    public TextView dueDateView;
    public Spinner birthExperienceSpinner;
    public Spinner relationshipSpinner;
    /**
     * Long.MIN_VALUE marks "no date chosen"; both formatters return null for it, and
     * submitRegistration skips the birthday-capture event while userBirthday still holds it.
     */
    public long userBirthday = Long.MIN_VALUE;
    public long conceptionPeriodStart = Long.MIN_VALUE;
    /**
     * Shared, mutable calendar reused by the TTC date callbacks and picker arguments; each use
     * sets the fields it needs before reading millis from it.
     */
    public final Calendar calendar = Calendar.getInstance();

    public TextView userBirthdayView;
    public Spinner conceptionTypeSpinner;
    public View userBirthdayParent;
    public TextView conceptionPeriodStartView;
    public View conceptionPeriodStartParent;
    public Button registerButton;

    public RegisterMode registerMode;

    public RegistrationScreenController<AdditionInformationFragment> screenController;
    public InAppConsentProvider inAppConsentProvider;
    public EmailDomainValidator emailDomainValidator;

    /**
     * Read once in onCreate from remote config; it decides whether credential fields are bound,
     * validated and sent, and whether an unknown user is registered here or the step simply
     * finishes.
     */
    public boolean isUserNamePasswordEnabled;
    /**
     * Set when an existing user without a password is sent to account verification, so the next
     * onResume reports this screen once more.
     */
    public boolean trackScreenOnResume;
    public ViewGroup consentCheckboxesParent;

    /**
     * Null until the consent provider delivers a result; applyProgressEnabled keeps the register
     * button invisible while it is null.
     */
    public ConsentConfig consentConfig;

    public RegisterListener registerListener;

    public ProgressProvider progressProvider;

    /**
     * Lazily created by getValidator; holds the e-mail and internet-access checks, and
     * setupValidators appends a snackbar internet check to it.
     */
    public Validator validator;

    /**
     * Password and user-name rules, built only by setupValidators; submitRegistration applies it
     * only when either credential field has text.
     */
    public Validator credentialsValidator;

    public TextInputLayout emailWrapper;
    public AutoCompleteTextView emailView;

    /**
     * Receives consent provider events: errors mark the controller and offer a retry, loading
     * changes feed the consent progress flag, and a result is stored and bound to the checkboxes.
     */
    public final InAppConsentProvider.Callback consentCallback = new InAppConsentProvider.Callback() {
        @Override
        public void onError(@NonNull com.zennezo.consent.inappconsent.Error error) {
            consentViewController.onError();
            // The snackbar stays until dismissed; its retry action calls connect on the provider
            // again rather than rebuilding the provider or its loader.
            SnackbarUtil.makeWithAction(getView(), error.getMessage(), Snackbar.LENGTH_INDEFINITE,
                    R.color.secondary4_5, R.string.retry, this::retry).show();
        }

        @Override
        public void onLoadingStateChanged(boolean refreshing) {
            // Routed through setConsentLoading so the shared progress state, not the consent view
            // alone, reflects the consent request.
            setConsentLoading(refreshing);
        }

        @Override
        public void onResult(@NotNull ConsentConfig config) {
            // Stored before binding so that later calls to applyProgressEnabled can make the
            // register button visible.
            consentConfig = config;
            consentViewController.bind(config);
        }

        private void retry(@NonNull View v) {
            inAppConsentProvider.connect();
        }
    };

    /**
     * Builds the only argument this fragment needs; the mode is stored by name and turned back
     * into the enum in onCreate.
     */
    public static Bundle buildArgs(@NonNull RegisterMode mode) {
        Bundle args = new Bundle(1);
        args.putString(KEY_MODE, mode.name());
        return args;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // All three host callbacks are looked up once on attach; registerListener in particular is
        // used throughout without null checks, so the host must provide it.
        registerListener = CallbackUtils.getCallback(this, RegisterListener.class);
        progressProvider = CallbackUtils.getCallback(this, ProgressProvider.class);
        authCallback = CallbackUtils.getCallback(this, AuthCallback.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = requireArguments();
        // RegisterMode.valueOf throws when the stored name is null or unknown, so creating the
        // fragment without buildArgs fails here.
        registerMode = RegisterMode.valueOf(arguments.getString(KEY_MODE));
        Context context = requireContext();
        // The remote flag of the user name and password fields on this screen (the same in every mode).
        isUserNamePasswordEnabled = com.zennezo.abtest.RemoteConfigReader.getProvider(context).isNamePasswordInAdditionalEnabled();
        // The controller is looked up for this fragment class and later receives onViewCreated to
        // adjust the layout for the current setup.
        screenController = ScreenControllersFactory.getInstance(AdditionInformationFragment.class, context);

        // Index 0 selects which consent provider the ConsentManager returns; the same instance is
        // exposed through getInAppConsentProvider.
        inAppConsentProvider = ConsentManager.getInstance(context).getInAppConsentProvider(0);

        // Both dates are restored before any view exists; onViewCreated later redisplays them in
        // TTC mode.
        if (savedInstanceState != null) {
            userBirthday = savedInstanceState.getLong(KEY_USER_BIRTHDAY);
            conceptionPeriodStart = savedInstanceState.getLong(KEY_CONCEPTION_PERIOD_START);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_additional_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tellUsMoreView = view.findViewById(R.id.textview_tell_us_more);
        // The description comes from a JSON string in remote config, parsed on each view creation.
        RegistrationContent.AdditionalInfoContent infoContent =
                RegistrationContentParser.parse(RemoteConfigReader.getProvider(view.getContext()).getRegistrationContentJson()).getAdditionalInfoContent();
        tellUsMoreView.setText(infoContent.getDescription());
        // The intro text is hidden in TTC mode and whenever the remote description is empty, even
        // if text was set on the line above.
        tellUsMoreView.setVisibility(
                registerMode != RegisterMode.TTC && !TextUtils.isEmpty(infoContent.getDescription())
                        ? View.VISIBLE : View.GONE );

        emailWrapper = view.findViewById(R.id.email_wrapper);
        emailView = view.findViewById(R.id.email);
        policyPrivacyView = view.findViewById(R.id.policy_privacy);


        zipCodeWrapper = view.findViewById(R.id.zip_code_wrapper);
        zipCodeEdit = view.findViewById(R.id.zip_code);

        postalCodeWrapper = view.findViewById(R.id.postal_code_wrapper);
        postalCodeEdit = view.findViewById(R.id.postal_code);

        firstTimeParentSwitch = view.findViewById(R.id.first_time_parent);
        hasTwinsSwitch = view.findViewById(R.id.has_twins);

        consentCheckboxesParent = view.findViewById(R.id.consent_checkboxes_parent);

        childContainer = view.findViewById(R.id.child_container);
        childNameWrapper = view.findViewById(R.id.child_name_wrapper);
        childNameView = view.findViewById(R.id.child_name);
        childGenderSpinner = view.findViewById(R.id.child_gender_spinner);
        view.findViewById(R.id.due_date_parent).setOnClickListener(this::onDueDateClick);
        dueDateView = view.findViewById(R.id.due_date);
        birthExperienceSpinner = view.findViewById(R.id.birth_experience_spinner);
        relationshipSpinner = view.findViewById(R.id.relationship_to_child_spinner);

        registerButton = view.findViewById(R.id.register_button);
        // Passing the saved parcelable lets the controller restore checkbox state after
        // recreation; a null state on first creation starts it fresh.
        consentViewController = new InAppConsentViewController(
                consentCheckboxesParent, registerButton, policyPrivacyView, this::openLink,
                savedInstanceState != null
                ? (InAppConsentViewController.State) savedInstanceState.getParcelable(KEY_CONSENT_CONTROLLER_STATE)
                : null);

        // Tapping register does not submit directly; it starts e-mail domain validation, and
        // submission happens only from that validator's onEmailValidated callback.
        registerButton.setOnClickListener(this::onValidateEmailClick);

        emailView.addTextChangedListener(new ResetErrorTextInputLayoutWatcher(emailWrapper, true));
        // Caps input at 320 characters; the watcher added above clears the wrapper's error as the
        // text changes.
        emailView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(320)});

        // Must run after firstTimeParentSwitch is bound, since it may hide that switch based on a
        // remote value.
        hideFirstTimeParent();

        boolean isTtc = registerMode == RegisterMode.TTC;
        view.findViewById(R.id.ttc_container).setVisibility(isTtc ? View.VISIBLE : View.GONE);

        // The TTC views are bound only in this branch, so setDueDate, setConceptionDate and the
        // TTC pickers may be used only in TTC mode.
        if (isTtc) {
            userBirthdayView = view.findViewById(R.id.user_birthday);
            userBirthdayParent = view.findViewById(R.id.user_birthday_parent);
            userBirthdayParent.setOnClickListener(this::showBirthdayPicker);
            conceptionPeriodStartView = view.findViewById(R.id.conception_period_start);
            conceptionPeriodStartParent = view.findViewById(R.id.conception_period_start_parent);
            conceptionPeriodStartParent.setOnClickListener(this::showConceptionPicker);
            conceptionTypeSpinner = view.findViewById(R.id.conception_type_pick);
            List conceptionOptions =
                    Arrays.asList(ResourcePair.INTEGER.getPairs(requireContext(),
                            R.array.conception_type_unknown_keys,
                            R.array.conception_type_unknown));
            ArrayAdapter adapter =
                    new ArrayAdapter<>(requireContext(), R.layout.spinner_item_settings, android.R.id.text1, conceptionOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            conceptionTypeSpinner.setAdapter(adapter);

            // Redisplays dates restored in onCreate; on first creation both values are
            // Long.MIN_VALUE and the formatters give null text.
            setDueDate(userBirthday);
            setConceptionDate(conceptionPeriodStart);

            // In TTC mode the first-time-parent switch is hidden regardless of the remote setting
            // checked earlier.
            firstTimeParentSwitch.setVisibility(View.GONE);
        }

        // The twins switch shows only in PREGNANCY mode; submitRegistration reads it only while it
        // is visible.
        hasTwinsSwitch.setVisibility(registerMode == RegisterMode.PREGNANCY ? View.VISIBLE : View.GONE);

        Context context = view.getContext();
        // Registers the e-mail regex rule and an internet-access check on the fragment-wide
        // validator that submitRegistration runs.
        Validator validator = getValidator(context);
        validator.set(
                new TextInputLayoutVerifiable(emailWrapper, false, true,
                        new Rule[] {new EmailRegexRule()}),
                new InternetAccessVerifiable(context, R.string.error_no_internet));

        // Let the mode-specific controller set up its views.
        screenController.onViewCreated(this, view, savedInstanceState);
        // These run after the controller has adjusted the layout, so updateUsernameSpacer sees
        // whatever zip or postal visibility the controller chose, and the e-mail validator is
        // built after the views it touches exist.
        setupCredentialFields(view);
        setupEmailValidation(view, savedInstanceState);

        // Attaches focus handling to the whole registration layout.
        new RegistrationFocusHandler().init(view);

        LoaderManager loaderManager = LoaderManager.getInstance(this);

        // The provider is given no account, this fragment's callback and loader id 3 before
        // connect, so its results arrive through consentCallback.
        inAppConsentProvider.account(null);
        inAppConsentProvider.callback(consentCallback);
        inAppConsentProvider.loader(context, loaderManager, 3);
        inAppConsentProvider.connect();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first so this event is sent once per trip to account verification
        // and not on every resume.
        if (trackScreenOnResume) {
            trackScreenOnResume = false;
            getTrackingManager()
                    .trackScreenAdditionalInfo(
                            requireActivity(), getTrackingSection(), registerMode,
                            0, true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the e-mail validator state, the signed-in account, both dates and the consent
        // controller state; the controller and validator may be null if no view was ever created.
        if (emailDomainValidator != null) {
            emailDomainValidator.onSaveInstanceState(outState);
        }
        outState.putParcelable(KEY_ACCOUNT, account);
        outState.putLong(KEY_USER_BIRTHDAY, userBirthday);
        outState.putLong(KEY_CONCEPTION_PERIOD_START, conceptionPeriodStart);
        if (consentViewController != null) {
            outState.putParcelable(KEY_CONSENT_CONTROLLER_STATE, consentViewController.getSaveInstanceState());
        }
    }

    /**
     * Forwards touches on the consent area to the e-mail validator and always returns false.
     */
    private boolean onInterceptTouch(ViewGroup viewGroup, MotionEvent motionEvent) {
        if (emailDomainValidator != null) {
            emailDomainValidator.onTouch(viewGroup, motionEvent);
        }
        return false;
    }

    @Override
    public void onDateSet(@NonNull WheelDatePicker datePicker, int year, int month, int day) {
        // The month-and-year wheel result is turned into millis by
        // TryingToConceiveCreateFragment.toMonthStartMillis using the shared calendar, then stored
        // and shown as the conception date.
        setConceptionDate(TryingToConceiveCreateFragment.toMonthStartMillis(calendar, year, month, day));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the auth callback's progress link and turns off the host progress, since the
        // loading flags of this view will no longer be updated or displayed.
        if (authLoaderCallback != null) {
            authLoaderCallback.setProgressProvider(null);
        }
        if (progressProvider != null) {
            progressProvider.getProgressCallback().showProgress(false);
        }
    }

    /**
     * Ignores empty URLs, builds an intent tagged with this screen's tracking section and screen,
     * and starts it only when the helper returns one.
     */
    private void openLink(View v, String url) {
        if (!TextUtils.isEmpty(url)) {
            Context context = v.getContext();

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

    /**
     * Hides the keyboard and validates the trimmed e-mail; the rest of submission waits for the
     * validator's callback.
     */
    private void onValidateEmailClick(View v) {
        UIUtils.hideSoftInput(v);
        emailDomainValidator.validateEmail(UIUtils.getTrimmedText(emailView));
    }

    private void showBirthdayPicker(View v) {
        // The dialog is looked up by tag in the child fragment manager, so repeated taps, or a tap
        // after recreation, do not stack a second picker.
        FragmentManager fm = getChildFragmentManager();
        DialogFragment f
                = (DialogFragment) fm.findFragmentByTag(UserBirthdayPickerDialogFragment.TAG);
        if (f == null) {
            f = UserBirthdayPickerDialogFragment.getInstance(userBirthday);
            f.show(fm, UserBirthdayPickerDialogFragment.TAG);
        }
    }

    private void showConceptionPicker(View v) {
        FragmentManager fm = getChildFragmentManager();
        DialogFragment f
                = (DialogFragment) fm.findFragmentByTag(MonthYearWheelDatePickerDialogFragment.TAG);
        if (f == null) {
            // Picker arguments are prepared from the shared calendar and the current conception
            // start, which may still be Long.MIN_VALUE.
            Bundle args = TryingToConceiveCreateFragment.prepareConceptionDatePickerArgs(calendar, conceptionPeriodStart);
            f = MonthYearWheelDatePickerDialogFragment.getInstance(args);
            f.show(fm, MonthYearWheelDatePickerDialogFragment.TAG);
        }
    }

    public boolean registerAsParent() {
        return registerMode == RegisterMode.PARENTING;
    }

    public boolean registerAsTryingToConceive() {
        return registerMode == RegisterMode.TTC;
    }

    /**
     * Builds the EmailDomainValidator and connects its loading, tip-tracking and success
     * callbacks, restores saved state, offers device account e-mails as suggestions, then
     * reattaches any registration or user-status loader still running from a previous instance.
     */
    public final void setupEmailValidation(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        EmailDomainValidatorCallback callback = new EmailDomainValidatorCallback() {

            @Override
            public void onLoadingState(boolean loading) {
                setEmailLoading(loading);
            }

            @Override
            public void onEmailTipFound() {
                getTrackingManager()
                        .trackEmailTipFound(getTrackingSection(), getTrackingScreen());
            }

            @Override
            public void onEmailTipTap() {
                getTrackingManager()
                        .trackEmailTipTap(getTrackingSection(), getTrackingScreen());
            }

            // The only path into submitRegistration: the e-mail must pass domain validation first.
            @Override
            public void onEmailValidated() {
                submitRegistration();
            }
        };

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        EmailTipLoadHelper loadHelper =
                new EmailTipLoadHelper(requireContext(), loaderManager, 1);
        // Touches on the switches and the consent area are passed to the validator; the consent
        // parent gets its touches through onInterceptTouch when it is the intercepting layout
        // type.
        emailDomainValidator = new EmailDomainValidator(loadHelper, callback)
                .setEmailViews(emailWrapper, emailView)
                .setEmailTipCard((EmailTipCard) rootView.findViewById(R.id.email_tip))
                .setTouchViews(firstTimeParentSwitch, hasTwinsSwitch, consentCheckboxesParent);
        if (consentCheckboxesParent instanceof LinearLayoutWithInterceptTouchEventCallback) {
            ((LinearLayoutWithInterceptTouchEventCallback) consentCheckboxesParent)
                    .setOnInterceptTouchEventCallback(this::onInterceptTouch);
        }
        // Restores the validator before the account so both come from the same saved bundle.
        emailDomainValidator.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            account = savedInstanceState.getParcelable(KEY_ACCOUNT);
        }

        Context context = requireContext();
        // Suggestions are offered only when autofill is off and the device has at least one
        // account e-mail; a threshold of 1 shows them after the first typed character.
        if (!AutofillUtils.isEnabled(context)) {
            Set<String> accountNames = AccountManagerHelper.getAvailableEmails(context);
            if (!accountNames.isEmpty()) {
                emailView.setThreshold(1);
                emailView.setAdapter(
                        new ArrayAdapter<>(context,
                                android.R.layout.simple_list_item_1,
                                accountNames.toArray(new String[0])));
            }
        }

        // The auth callback must exist before initLoader below can pass it, and before its
        // progress provider is set.
        createAuthLoaderCallback(context);

        authLoaderCallback.setProgressProvider(this::getProgressCallback2);

        RegisterUserData userData = registerListener.getUserData();
        Bundle userDataArgs = buildUserDataArgs(userData);

        // getLoader returns non-null only for a loader left running by an earlier instance,
        // because both callbacks destroy their loader when it finishes; initLoader then reuses it
        // with the new callbacks, and the flag is set again so progress shows at once.
        if (loaderManager.getLoader(2) != null) {
            setRegisterLoading(true);
            loaderManager.initLoader(2, userDataArgs, authLoaderCallback);
        }
        if (loaderManager.getLoader(0) != null) {
            setLoaderLoading(true);
            loaderManager.initLoader(0, userDataArgs, userStatusLoaderCallbacks);
        }

        if (savedInstanceState == null) {
            // Runs only on first creation so a visibility state restored with the view is not
            // toggled again.
            UIUtils.togglePasswordVisibility(passwordWrapper);
        }
    }

    private ProgressProvider.ProgressCallback getProgressCallback2() {
        return progressCallback;
    }

    public final void hideFirstTimeParent() {
        Context context = getContext();
        if (context != null && RemoteConfigReader.getProvider(context).getFirstTimeParentHide() == 0) {
            firstTimeParentSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the callback for the registration loader; only id 2 creates a loader, and each
     * finished load is destroyed and clears the register flag.
     */
    public final void createAuthLoaderCallback(Context context) {
        authLoaderCallback = new GenericAuthLoaderCallback(context) {
            @Override
            public Loader<LoaderResponse<Account>> instantiateLoader(int id, Bundle args) {
                RegisterUserData userData = args.getParcelable(KEY_USER_DATA);
                switch (id) {
                    case 2: {
                        // Setting the flag here also covers a restartLoader call made from
                        // onUserStatus.
                        setRegisterLoading(true);
                        return new RegisterLoader(requireContext(), userData, getRegistrationLoaderType())
                                .setTracking(getTrackingSection(), getTrackingScreen());
                    }
                    default: {
                        break;
                    }
                }
                // Any id other than 2 yields no loader.
                return null;
            }

            @Override
            public void onSignInFail(Account account,
                                     @NonNull Loader<LoaderResponse<Account>> loader,
                                     @NonNull LoaderResponse<Account> response) {
                // Clears screen name and password in the shared user data before the failure is
                // handled.
                fillUserData(null, null);
                AdditionInformationFragment.this.onSignInFail(account, loader, response);
                setRegisterLoading(false);
            }

            @Override
            public void onSignedIn(@NonNull Account account,
                                   @NonNull Loader<LoaderResponse<Account>> loader,
                                   @NonNull LoaderResponse<Account> response) {
                // Saved before the id check so that completeSignIn and onSaveInstanceState can use
                // it.
                AdditionInformationFragment.this.account = account;
                if (loader.getId() == 2) {
                    getContext();

                    // Take the user returned by the server when its e-mail matches the entered one.
                    if (response instanceof RegisterLoader.ExtendedLoaderResponse) {
                        User user = ((RegisterLoader.ExtendedLoaderResponse) response).getUser();
                        RegisterUserData userData = registerListener.getUserData();
                        if (user.getEmail().equalsIgnoreCase(userData.getEmail())) {
                            userData.setUser(user);
                        }
                    }

                    // The password used for tracking comes from the loader's own copy of the user
                    // data, not from the listener's copy.
                    RegisterUserData userData = ((RegisterLoader) loader).getUserData();
                    String password = userData.getPassword();

                    RegisterListener listener = getRegisterListener();
                    // An empty password is tracked as skipping account creation; any password is
                    // tracked as creating an account.
                    if (TextUtils.isEmpty(password)) {
                        getTrackingManager()
                                .trackSkipCreateAccount(getTrackingSection(),
                                        listener.getRegistrationMode(), 0);
                    } else {
                        getTrackingManager()
                                .trackCreateAccount(getTrackingSection(), getTrackingScreen(),
                                        listener.getRegistrationMode(), 0);
                    }
                    // Finishes the step only while account is set, which the assignment above
                    // ensures.
                    completeSignIn();
                }
            }

            @Override
            public void onLoadFinished(Loader<LoaderResponse<Account>> loader, LoaderResponse<Account> response) {
                super.onLoadFinished(loader, response);
                // Destroying the loader after each result keeps a finished registration from being
                // delivered again and makes getLoader(2) return null on later view creation.
                LoaderUtils.destroyLoader(LoaderManager.getInstance(AdditionInformationFragment.this), loader.getId());
                setRegisterLoading(false);
            }
        };
    }

    /**
     * Shows, filters and attaches runtime validators to the user-name and password fields only
     * when the remote flag is on; otherwise all four stay hidden and their fields null.
     */
    public final void setupCredentialFields(View rootView) {
        if (isUserNamePasswordEnabled) {
            passwordWrapper = rootView.findViewById(R.id.password_wrapper);
            passwordEdit = rootView.findViewById(R.id.password);
            usernameWrapper = rootView.findViewById(R.id.username_wrapper);
            usernameEdit = rootView.findViewById(R.id.username);

            passwordWrapper.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.VISIBLE);
            usernameWrapper.setVisibility(View.VISIBLE);
            usernameEdit.setVisibility(View.VISIBLE);

            usernameEdit.setFilters(UsernameFilter.FILTERS);
            usernameEdit.addTextChangedListener(usernameValidator = new RuntimeUsernameValidator2(usernameWrapper));

            passwordEdit.setFilters(PasswordFilter.FILTERS);
            passwordEdit.addTextChangedListener(passwordValidator = new RuntimePasswordValidator2(passwordWrapper));

            // setupValidators needs the wrappers bound above, and the spacer check needs the zip
            // and postal views bound in onViewCreated.
            setupValidators(rootView.getContext());
            updateUsernameSpacer(rootView);
        }
    }

    /**
     * Writes the given values, null included, straight into the shared user data.
     */
    public void fillUserData(@Nullable String username, @Nullable String password) {
        RegisterUserData userData = registerListener.getUserData();
        userData.setScreenName(username);
        userData.setPassword(password);
    }

    /**
     * When the credential fields are not bound, getTrimmedText returns null, so screen name and
     * password are set to null.
     */
    public final void fillCredentials(RegisterUserData userData) {
        userData.setScreenName(getTrimmedText(usernameEdit));
        userData.setPassword(getTrimmedText(passwordEdit));
    }

    /**
     * Shows the spacer below the user name only when neither the zip nor the postal code wrapper
     * is visible; otherwise its layout visibility is left unchanged.
     */
    public final void updateUsernameSpacer(View rootView) {
        View usernameSpace = rootView.findViewById(R.id.username_space);
        View zipCodeView = getZipCodeView();
        View postalCodeView = getPostalCodeView();

        if ((zipCodeView == null || zipCodeView.getVisibility() != View.VISIBLE)
                && (postalCodeView == null || postalCodeView.getVisibility() != View.VISIBLE)) {
            usernameSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the user data as the single loader argument under KEY_USER_DATA.
     */
    public final Bundle buildUserDataArgs(RegisterUserData userData) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable(KEY_USER_DATA, userData);
        return bundle;
    }

    /**
     * Set in onSignedIn or restored from saved state; completeSignIn does nothing while it is
     * null.
     */
    public Account account;
    /**
     * Callbacks for loader 0, which asks the server whether the entered e-mail already belongs to
     * a user.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<UserStatus>> userStatusLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<UserStatus>>() {
        @NonNull
        @Override
        public Loader<LoaderResponse<UserStatus>> onCreateLoader(int id, @Nullable Bundle bundle) {
            switch (id) {
                case 0: {
                    setLoaderLoading(true);
                    // The bundle is read without a null check, so this loader must be started with
                    // buildUserDataArgs arguments, as submitRegistration and setupEmailValidation
                    // do.
                    RegisterUserData userData = bundle.getParcelable(KEY_USER_DATA);
                    return new GetUserStatusLoader(requireContext(), userData.getEmail());
                }
                default: {
                    break;
                }
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<UserStatus>> loader,
                                   LoaderResponse<UserStatus> response) {
            // onUserStatus runs only on success; a failed lookup just shows the server message.
            if (response.getException() == null) {
                onUserStatus(response.getData());
            } else {
                SnackbarUtil
                        .make(requireView(), response.getMessage(),
                                Snackbar.LENGTH_LONG, R.color.secondary4_5).show();
            }

            // The loader is destroyed even when the response carries an exception; that result is
            // shown in a snackbar, and the loading flag is still cleared.
            LoaderUtils.destroyLoader(LoaderManager.getInstance(AdditionInformationFragment.this), loader.getId());
            setLoaderLoading(false);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<UserStatus>> loader) {

        }
    };

    /**
     * Chooses the next step from the lookup: no user plus credentials enabled starts registration
     * loader 2; no user without credentials finishes the step; a user with a password goes to
     * login; one without goes to account verification. Example: an unknown e-mail with the flag
     * off calls onFragmentFinished without any registration request here.
     */
    public void onUserStatus(@NonNull UserStatus userStatus) {
        RegisterUserData userData = registerListener.getUserData();
        if (!userStatus.isExists()) {
            if (isUserNamePasswordEnabled) {
                LoaderManager loaderManager = LoaderManager.getInstance(this);
                // restartLoader discards any earlier registration loader, so each submission sends
                // a fresh request.
                loaderManager.restartLoader(2,
                        buildUserDataArgs(userData), authLoaderCallback);
            } else {
                registerListener.onFragmentFinished(getTag());
            }
        } else {
            if (userStatus.hasPassword()) {
                // The entered e-mail serves as the login name together with the entered password.
                String enteredUsername = userData.getEmail();
                String enteredPassword = userData.getPassword();
                registerListener.onRequestLogin(enteredUsername, enteredPassword);
            } else {
                registerListener.onRequestVerifyCreateAccount(userData);
                trackScreenOnResume = true;
            }
        }
    }

    public void onSignInFail(@Nullable Account account,
                             @NonNull Loader<LoaderResponse<Account>> loader,
                             @NonNull LoaderResponse<Account> response) {
        // Code 1 moves to login with the loader's e-mail and password; codes 2 and 18 put the
        // message on the user-name field; every other code shows it in a snackbar.
        switch (response.getCustomErrorCode()) {
            case 1: {
                RegisterUserData userData = ((RegisterLoader) loader).getUserData();
                String userName = userData.getEmail();
                String password = userData.getPassword();
                registerListener.onRequestLogin(userName, password);
                break;
            }
            case 2:
            case 18: {
                UIUtils.setError(usernameWrapper, response.getMessage());
                break;
            }
            default: {
                SnackbarUtil
                        .make(requireView(), response.getMessage(),
                                Snackbar.LENGTH_LONG, R.color.secondary4_5).show();
                break;
            }
        }
    }

    /**
     * Reports the account to the host first, then tells the listener the step is done; without an
     * account neither happens.
     */
    public final void completeSignIn() {
        if (account != null) {
            authCallback.onSignedIn(account);
            registerListener.onFragmentFinished(getTag());
        }
    }

    private void onDueDateClick(View v) {
        showBirthdayDialog();
    }

    /**
     * Opens a date picker set to the child's stored birthday, with no lower limit and now as the
     * upper limit, unless one is already showing.
     */
    public final void showBirthdayDialog() {
        FragmentManager fm = getChildFragmentManager();
        DialogFragment f
                = (DialogFragment) fm.findFragmentByTag(DatePickerDialogFragment.TAG);
        if (f == null) {
            RegisterUserData userData = registerListener.getUserData();
            // requiredChild is called on the shared user data, so that data is expected to hold a
            // child by now.
            long birthday = userData.requiredChild().getBirthday();

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(birthday);
            Bundle args = DatePickerDialogFragment.constructArgs(
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            // The same calendar is reused: after supplying the start date it is reset to the
            // current time to give the upper bound.
            cal.setTimeInMillis(System.currentTimeMillis());
            DatePickerDialogFragment.setRange(args, Long.MIN_VALUE, cal.getTimeInMillis());
            f = DatePickerDialogFragment.getInstance(args);
            f.show(fm, DatePickerDialogFragment.TAG);
        }
    }

    /**
     * Both provider methods return this fragment for every dialog id, so all picker results from
     * child dialogs arrive in the onDateSet methods here.
     */
    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener(int dialogId) {
        return this;
    }

    @Override
    public MonthYearWheelDatePickerDialogFragment.OnDateSetListener getOnWheelDateSetListener(int dialogId) {
        return this;
    }

    /**
     * Routes the plain date picker result by mode: TTC stores the user's birthday, PARENTING
     * stores the child's birthday and notifies the listener, other modes ignore it.
     */
    @Override
    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
        if (registerMode == RegisterMode.TTC) {
            Calendar cal = calendar;
            // Calendar.set with year, month and day leaves the time-of-day fields as they were, so
            // the millis keep the calendar's current clock time; monthOfYear is zero-based, so
            // March arrives as 2.
            cal.set(year, monthOfYear, dayOfMonth);
            setDueDate(cal.getTimeInMillis());
        } else if (registerMode == RegisterMode.PARENTING) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear, dayOfMonth);
            RegisterUserData userData = registerListener.getUserData();
            long timeInMillis = cal.getTimeInMillis();
            userData.requiredChild().setBirthday(timeInMillis);

            dueDateView.setText(formatDueDate(timeInMillis));
            // Tells the listener after both the child data and the label are updated.
            registerListener.onDueDateChanged();
        }
    }

    /**
     * Clearing resets the birthday to the "no date" sentinel, which also blanks the label.
     */
    @Override
    public void onDateClear(int dialogId) {
        setDueDate(Long.MIN_VALUE);
    }

    /**
     * Keeps field and label in step; it touches userBirthdayView, which is bound only in TTC mode.
     */
    public final void setDueDate(long dueDate) {
        userBirthday = dueDate;
        userBirthdayView.setText(formatDueDate(dueDate));
    }

    /**
     * Same pairing for the conception start, again relying on views bound only in TTC mode.
     */
    public final void setConceptionDate(long conceptionDate) {
        conceptionPeriodStart = conceptionDate;
        conceptionPeriodStartView.setText(formatConceptionDate(conceptionDate));
    }

    /**
     * Handed to the auth loader callback: its progress requests map onto the register flag, while
     * inProgress asks the host, which is false without a host provider.
     */
    public final ProgressProvider.ProgressCallback progressCallback = new ProgressProvider.ProgressCallback() {
        @Override
        public boolean inProgress() {
            return progressProvider != null && progressProvider.getProgressCallback().inProgress();
        }

        @Override
        public void showProgress(boolean show) {
            setRegisterLoading(show);
        }
    };

    /**
     * Each setter updates progress only on a real change, so repeated calls with the same value do
     * no UI work.
     */
    public final void setRegisterLoading(boolean loading) {
        if (isRegisterLoading != loading) {
            isRegisterLoading = loading;
            updateProgressState();
        }
    }

    public final void setLoaderLoading(boolean loading) {
        if (isUserStatusLoading != loading) {
            isUserStatusLoading = loading;
            updateProgressState();
        }
    }

    public final void setEmailLoading(boolean loading) {
        if (isEmailLoading != loading) {
            isEmailLoading = loading;
            updateProgressState();
        }
    }

    public final void setConsentLoading(boolean loading) {
        if (isConsentLoading != loading) {
            isConsentLoading = loading;
            updateProgressState();
        }
    }

    /**
     * Example: if the e-mail check ends while the user-status lookup is still running,
     * isUserStatusLoading keeps the combined value true and inputs stay disabled.
     */
    public void updateProgressState() {
        applyProgressEnabled(isUserStatusLoading || isEmailLoading || isRegisterLoading || isConsentLoading);
    }

    /**
     * Pushes one progress state to the host indicator, the enabled state of the inputs and the
     * consent controller.
     */
    public final void applyProgressEnabled(boolean progressInProgress) {
        // Show/hide progress.
        if (progressProvider != null) {
            progressProvider.getProgressCallback().showProgress(progressInProgress);
        }

        final boolean enabled = !progressInProgress;

        // Enable/disable inputs.
        if (usernameEdit != null) {
            usernameEdit.setEnabled(enabled);
        }

        if (passwordEdit != null) {
            passwordEdit.setEnabled(enabled);
        }

        zipCodeEdit.setEnabled(enabled);
        postalCodeEdit.setEnabled(enabled);
        emailView.setEnabled(enabled);
        firstTimeParentSwitch.setEnabled(enabled);

        registerButton.setEnabled(enabled);
        // The button is visible only when nothing is loading and a consent config has arrived;
        // INVISIBLE keeps its layout space.
        registerButton.setVisibility(enabled && consentConfig != null ? View.VISIBLE : View.INVISIBLE);

        consentViewController.setProgressEnabled(progressInProgress);
        consentViewController.setCheckboxesEnabled(enabled);
    }

    /**
     * Creates the validator on first call and returns the same instance afterwards, so checks
     * added in onViewCreated and setupValidators accumulate on one object.
     */
    public Validator getValidator(Context context) {
        if (validator == null) {
            validator = new Validator(context);
        }
        return validator;
    }

    /**
     * Password rules are non-empty, length and pattern, all with one message; user-name rules are
     * length 3 to 25 and a name rule.
     */
    public final void setupValidators(Context context) {
        credentialsValidator = new Validator(context);
        credentialsValidator.add(new TextInputLayoutVerifiable2(passwordWrapper,
                new NotEmptyRule(R.string.error_invalid_password_complete_profile, true),
                new LengthRule(MIN_PASSWORD_LENGTH, MAX_PASSWORD_LENGTH, R.string.error_invalid_password_complete_profile),
                new PasswordRegexRule(R.string.error_invalid_password_complete_profile)));
        credentialsValidator.add(new TextInputLayoutVerifiable2(usernameWrapper,
                new LengthRule(3, 25, R.string.hint_username_2),
                new UserNameRule(R.string.hint_username_2)));

        // Adds a snackbar-style internet check to the fragment-wide validator; it uses the field
        // directly, so getValidator must already have run, as onViewCreated does before this call.
        validator.add(new InternetAccessSnackbarVerifiable(
                getView(), R.string.error_no_internet));
    }

    /**
     * Runs after e-mail domain validation: validates the form, copies every field into the shared
     * user data by mode, sends tracking events and starts the user-status lookup; it stops early
     * while the host reports progress.
     */
    public final void submitRegistration() {
        final Context context = requireContext();
        if (progressProvider.getProgressCallback().inProgress()) {
            return;
        }

        final View rootView = getView();
        if (rootView != null) {
            // Any focused field loses focus before errors are reset and values read.
            View currentFocusView = rootView.findFocus();
            if (currentFocusView != null) {
                currentFocusView.clearFocus();
            }
        }

        final Validator userNamePasswordValidator = getValidator(context);
        userNamePasswordValidator.resetAllErrors();
        boolean userNamePasswordCheckState = true;

        // Credentials are optional: with both fields empty no credential rules run. Example: an
        // empty user name and password "abc" runs them, the password fails the minimum length of
        // 8, and nothing is submitted.
        if (isUserNamePasswordEnabled) {
            passwordValidator.resetError();
            usernameValidator.resetError();
            String userName = getTrimmedText(usernameEdit);
            String password = getTrimmedText(passwordEdit);
            if ((!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(password))
                    && !credentialsValidator.validate(true)) {
                userNamePasswordCheckState = false;
            }
        }

        // The consent validator gets the first validator's result as its argument, and both
        // results must pass.
        Validator consentValidator = consentViewController.getValidator();
        consentValidator.resetAllErrors();
        boolean validateState = userNamePasswordValidator.validate(true);
        boolean checkboxState = consentValidator.validate(validateState);
        validateState = validateState && checkboxState;

        if (validateState && userNamePasswordCheckState) {
            RegisterUserData userData = registerListener.getUserData();
            // Credentials are written before the e-mail and codes, in the same user-data object
            // the listener holds.
            fillCredentials(userData);

            String email = UIUtils.getTrimmedText(emailView);
            userData.setEmail(email);
            userData.setZipCode(UIUtils.getTrimmedText(zipCodeEdit));
            userData.setPostalCode(UIUtils.getTrimmedText(postalCodeEdit));

            // Hidden switches leave the stored values untouched, so a hidden first-time-parent or
            // twins switch sends no change.
            if (firstTimeParentSwitch.getVisibility() == View.VISIBLE) {
                userData.setFirstTimeParent(firstTimeParentSwitch.isChecked());
            }
            if (hasTwinsSwitch.getVisibility() == View.VISIBLE) {
                userData.setHasTwins(hasTwinsSwitch.isChecked());
            }

            final TrackingManager2 trackingManager = getTrackingManager();
            final String trackingSection = getTrackingSection();
            final String trackingScreen = getTrackingScreen();

            // PARENTING copies child name, gender, relationship and birth experience; TTC builds
            // an active TryingToConceive record and sets the user's birthday; other modes add
            // nothing.
            switch (registerMode) {
                case PARENTING: {
                    Child child = userData.requiredChild();
                    String name = childNameView.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        child.setName(name);
                    }
                    ResourcePair.SimplePair gender
                            = (ResourcePair.SimplePair) childGenderSpinner.getSelectedItem();
                    // An empty spinner gives gender "unknown" and 0 for relationship and birth
                    // experience; a non-empty name replaces any stored one.
                    child.setGender(gender != null ? (String) gender.getKey() : "unknown");
                    ResourcePair.SimplePair relationship
                            = (ResourcePair.SimplePair) relationshipSpinner.getSelectedItem();
                    child.setRelationship(relationship != null ? (Integer) relationship.getKey() : 0);
                    ResourcePair.SimplePair birthExperience
                            = (ResourcePair.SimplePair) birthExperienceSpinner.getSelectedItem();
                    child.setBirthExperience(
                            birthExperience != null ? (Integer) birthExperience.getKey() : 0);
                    break;
                }
                // The start date and user birthday may still be Long.MIN_VALUE when nothing was
                // picked; they are stored as is.
                case TTC: {
                    TryingToConceive ttc = new TryingToConceive();
                    ttc.setActive(true);
                    ttc.setStartDate(conceptionPeriodStart);
                    ResourcePair.SimplePair conception
                            = (ResourcePair.SimplePair) conceptionTypeSpinner.getSelectedItem();
                    ttc.setConceptionType(conception != null ? (Integer) conception.getKey() : 0);

                    userData.getUser().setTryingToConceive(ttc);

                    userData.getUser().setBirthday(userBirthday);
                    if (userBirthday != Long.MIN_VALUE) {
                        trackingManager.trackUserBirthDateCapture(trackingSection, trackingScreen);
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // Tracking gets the filled user data before the capture events; zip and postal events
            // fire only for non-empty values.
            trackingManager.setRegisterUserData(userData);

            trackingManager.trackEmailCapture();
            if (!TextUtils.isEmpty(userData.getZipCode())) {
                trackingManager.trackZipCodeCapture(trackingSection);
            }
            if (!TextUtils.isEmpty(userData.getPostalCode())) {
                trackingManager.trackPostalCodeCapture(trackingSection);
            }

            if (registerMode == RegisterMode.PARENTING) {
                trackingManager.trackBirthDateCapture(trackingSection, trackingScreen);
            }
            // A tip still on screen at submit time is tracked as skipped.
            if (emailDomainValidator.isEmailTipVisible()) {
                trackingManager.trackEmailTipSkipped(trackingSection, trackingScreen);
            }

            // The consent choices are recorded in the user data before the lookup starts.
            userData.setConsentSnapshot(consentViewController.buildConsentSnapshot());

            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // restartLoader replaces any previous lookup, so a second submit queries again with
            // current data.
            loaderManager.restartLoader(0,
                    buildUserDataArgs(userData), userStatusLoaderCallbacks);
        }
    }

    /**
     * @return Registration loader type.
     */
    public final int getRegistrationLoaderType() {
        // Constant passed as the loader type argument when the registration loader is created.
        return -1;
    }

    /**
     * These getters return views bound in onViewCreated; they are null before that runs.
     */
    public TextView getBirthDateView() {
        return dueDateView;
    }

    public Spinner getBirthExperienceView() {
        return birthExperienceSpinner;
    }

    public View getChildContainerView() {
        return childContainer;
    }

    public Spinner getChildGenderView() {
        return childGenderSpinner;
    }

    public TextInputLayout getChildNameView() {
        return childNameWrapper;
    }

    public TextInputLayout getEmailView() {
        return emailWrapper;
    }

    public SwitchCompat getFirstTimeParentView() {
        return firstTimeParentSwitch;
    }

    public TextInputLayout getZipCodeView() {
        return zipCodeWrapper;
    }

    public TextInputLayout getPostalCodeView() {
        return postalCodeWrapper;
    }

    public Spinner getRelationshipView() {
        return relationshipSpinner;
    }

    /**
     * Always returns null; callers must handle null.
     */
    @Deprecated
    public CheckBox getSubscribeNewslettersAndAds() {
        return null;
    }

    @Override
    public String getTrackingScreen() {
        return "Additional_info";
    }

    @Override
    public String getTrackingSection() {
        return "Initial_registration";
    }

    public RegisterListener getRegisterListener() {
        return registerListener;
    }

    /**
     * @return Returns {@code InAppConsentProvider} instance
     * that provides shown {@code ConsentConfig}.
     */
    public InAppConsentProvider getInAppConsentProvider() {
        return inAppConsentProvider;
    }

    /**
     * Reports the screen with false as the last flag, while the one-shot report in onResume passes
     * true.
     */
    @Override
    public void onTrackPage() {
        getTrackingManager()
                .trackScreenAdditionalInfo(
                        requireActivity(), getTrackingSection(), registerMode,
                        0, false);
    }

    /**
     * Returns null for either of the two lowest long values, otherwise formats with pattern "MMM
     * dd, yyyy" in the default locale and time zone, then passes the text to
     * StringUtils.symbolsToUppercase with 0 and 1; with an English locale, 5 March 2021 formats as
     * "Mar 05, 2021".
     */
    public static String formatDueDate(long date) {
        if (date == Long.MIN_VALUE
                || date == -9223372036854775807L) {
            return null;
        } else {
            SimpleDateFormat s = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            String dueDate = s.format(date);
            return StringUtils.symbolsToUppercase(0, 1, dueDate);
        }
    }

    @Nullable
    public final String formatConceptionDate(long conceptionPeriodStart) {
        if (conceptionPeriodStart == Long.MIN_VALUE
                || conceptionPeriodStart == -9223372036854775807L) {
            return null;
        }
        SimpleDateFormat s = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        String dateStr = s.format(conceptionPeriodStart);
        return StringUtils.symbolsToUppercase(0, 1, dateStr);
    }

    /**
     * Null-safe trim: an unbound field gives null rather than an empty string.
     */
    public final String getTrimmedText(@Nullable EditText editText) {
        return editText != null ? editText.getText().toString().trim() : null;
    }

    /**
     * Built by createAuthLoaderCallback during view setup; onDestroyView clears its progress
     * provider but keeps the object.
     */
    public GenericAuthLoaderCallback authLoaderCallback;
    /**
     * Host callback from onAttach; completeSignIn passes it the signed-in account.
     */
    public AuthCallback authCallback;
}
