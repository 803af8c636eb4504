/*
 * Screen that collects a new password, plus a username in complete-profile mode, and sends them
 * with an account and a code to a ResetPasswordConfirmLoader. The host supplies profile data and
 * callbacks through ResetPasswordListener and ProgressProvider, taken in onAttach; the profile
 * mode picks the texts, validation rules and tracking calls. Text watchers enable submit only
 * while the required fields are filled and no progress is shown. submit validates, then restarts
 * loader 0 with a bundle; onLoadFinished destroys that loader and either reports the account or
 * acts on the custom error code.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.net.loaders.ResetPasswordConfirmLoader;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.ui.SurveyActivity;
import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.registrations.RegistrationScreenController;
import com.zennezo.ui.fragment.registrations.ScreenControllersFactory;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.ResetPasswordListener;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.validation.InternetAccessSnackbarVerifiable;
import com.zennezo.utils.validation.PasswordFilter;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.RuntimePasswordValidator;
import com.zennezo.utils.validation.RuntimeUsernameValidator;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.UsernameFilter;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.NotEmptyRule;
import com.zennezo.utils.validation.rules.PasswordRegexRule;
import com.zennezo.utils.validation.rules.UserNameRule;
import com.qualalia.view.R;

public class ResetPasswordNewPasswordFragment extends BaseFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {
    public static final String TAG = ResetPasswordNewPasswordFragment.class.getSimpleName();
    /**
     * Bundle key under which the confirmed account survives recreation, written in
     * onSaveInstanceState and read back in onCreate.
     */
    public static final String SAVED_ACCOUNT_KEY = TAG + ".ACCOUNT";
    public static final String EXTRA_USER_NAME = TAG + ".USER_NAME";
    public static final String EXTRA_PASSWORD = TAG + ".PASSWORD";
    /**
     * The three extra keys are written by submit and read back in onCreateLoader through the
     * static getters below.
     */
    public static final String EXTRA_CODE = TAG + ".CODE";

    public ProgressProvider progressProvider;
    public ResetPasswordListener listener;
    /**
     * Set only when a load succeeds; kept across configuration changes through the saved instance
     * state.
     */
    public Account account;

    public TextInputLayoutWithCustomErrorText usernameLayout;
    public EditText usernameField;
    public Button submitButton;

    public TextInputLayoutWithCustomErrorText passwordLayout;
    public EditText passwordField;

    /**
     * Built in setupValidator, which wraps passwordLayout and usernameLayout, so it can only be
     * created after initUI has found those views.
     */
    public Validator validator;

    public static ResetPasswordNewPasswordFragment getInstance() {
        return new ResetPasswordNewPasswordFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Nearly every method dereferences listener or progressProvider, so both must be resolved
        // here before any view or loader callback runs.
        listener = CallbackUtils.getCallback(this, ResetPasswordListener.class);
        progressProvider = CallbackUtils.getCallback(this, ProgressProvider.class);
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        // Any mode other than these two yields no screen name.
        switch (listener.getProfileData().getMode()) {
            case COMPLETE_PROFILE:
                return "Complete_profile";
            case CHANGE_PASSWORD:
                return "Update_password";
        }
        return null;
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Update_profile";
    }

    @Override
    public void onTrackPage() {
        // Modes other than these two send no page tracking.
        switch (listener.getProfileData().getMode()) {
            case COMPLETE_PROFILE:
                getTrackingManager().trackScreenCompleteProfile(requireActivity(),
                        getTrackingScreen(), getTrackingSection());
                break;
            case CHANGE_PASSWORD:
                getTrackingManager().trackScreenUpdatePassword(requireActivity(),
                        getTrackingSection());
                getTrackingManager().trackScreenUpdatePasswordSnowPlow(getTrackingSection());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password_new_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first because setupValidator reads the layout fields it assigns;
        // getView() is already set at this point, which the internet check needs.
        initUI(view);
        setupValidator();

        // Prefill only on first creation, since the EditTexts restore their own text after
        // recreation. Clearing the profile values stops later creations from reusing them unless
        // handleLoadError stores credentials there again for codes 10 and 11.
        if (savedInstanceState == null) {
            ResetPasswordActivity.ProfileData data = listener.getProfileData();
            usernameField.setText(data.username);
            passwordField.setText(data.password);
            data.username = null;
            data.password = null;
            UIUtils.togglePasswordVisibility(passwordLayout);
        }

        // Reattach listener to (possibly) existing loader
        LoaderManager lm = LoaderManager.getInstance(this);
        // Loader id 0 is the one submit restarts. If a request outlived a configuration change,
        // initLoader reconnects these callbacks to it without starting a new request, and loading
        // state is shown again.
        Loader<LoaderResponse<Account>> loader = lm.getLoader(0);
        if (loader != null) {
            setLoading(true);
            lm.initLoader(0, Bundle.EMPTY, loaderCallbacks);
        }
    }

    @Override
    public void onClick(View v) {
        // button1 is the submit button found in initUI.
        if (v.getId() == android.R.id.button1) {
            UIUtils.hideSoftInput(v);
            submit();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Action 0 also covers Enter from a hardware keyboard, so both paths submit; returning
        // true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
        ) {
            UIUtils.hideSoftInput(v);
            submit();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the account from a load that finished before recreation.
        if (savedInstanceState != null) {
            account = savedInstanceState.getParcelable(SAVED_ACCOUNT_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_ACCOUNT_KEY, account);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off the host's progress indicator so it is not left showing after this view goes
        // away mid-request.
        progressProvider.getProgressCallback().showProgress(false);
    }

    public final void setupValidator() {
        validator = new Validator(getContext());

        int errorStringId;
        // Username rules apply only in complete-profile mode, for example "ab" fails the 3 to 25
        // length rule. The password always gets empty, 8 to 30 length and regex checks, all
        // showing one mode-specific error string.
        if (listener.getProfileData().getMode() == ResetPasswordActivity.Mode.COMPLETE_PROFILE) {
            validator.add(new TextInputLayoutVerifiable(usernameLayout, false, true,
                    new Rule[]{
                            new LengthRule(3, 25, R.string.error_username_length),
                            new UserNameRule(R.string.error_username)
                    }
            ));
            errorStringId = R.string.error_invalid_password_complete_profile;
        } else {
            errorStringId = R.string.error_invalid_password_reset;
        }
        validator.add(new TextInputLayoutVerifiable(passwordLayout, false, true,
                new Rule[]{
                        new NotEmptyRule(errorStringId, true),
                        new LengthRule(8, 30, errorStringId),
                        new PasswordRegexRule(errorStringId)
                }
        ));

        // Added last, so connectivity is checked together with the field rules on each validate
        // call.
        validator.add(new InternetAccessSnackbarVerifiable(getView(), R.string.error_no_internet));
    }

    public final void initUI(@NonNull View view) {
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);

        submitButton = view.findViewById(android.R.id.button1);
        usernameLayout = view.findViewById(R.id.username_wrapper);
        usernameField = view.findViewById(R.id.username);

        // In change-password mode only the username EditText is hidden; its text is still read in
        // submit, but no rule checks it in this mode.
        if (listener.getProfileData().getMode() == ResetPasswordActivity.Mode.CHANGE_PASSWORD) {
            title.setText(R.string.reset_password_new_password_reset_title);
            description.setText(R.string.reset_password_new_password_reset_description);
            submitButton.setText(R.string.reset_password_new_password_reset_action);

            usernameField.setVisibility(View.GONE);
        } else {
            title.setText(R.string.reset_password_new_password_profile_title);
            description.setText(R.string.reset_password_new_password_profile_description);
            submitButton.setText(R.string.reset_password_new_password_profile_action);

            usernameField.setVisibility(View.VISIBLE);
            usernameField.setFilters(UsernameFilter.FILTERS);
            usernameField.addTextChangedListener(new RuntimeUsernameValidator(usernameLayout));
            usernameField.addTextChangedListener(textWatcher);

            { // Init TOS & Privacy for user creation
                final TextView policyView = view.findViewById(R.id.policy_privacy);
                policyView.setVisibility(View.VISIBLE);
                RegistrationScreenController sc = ScreenControllersFactory
                        .getInstance(AdditionInformationFragment.class, requireContext());
                SurveyActivity.setPolicy(
                        policyView,
                        getString(R.string.reset_password_new_password_profile_action),
                        sc.getCreateAccountPolicyText(requireContext()),
                        "Initial_registration",
                        "Create_account"
                );
            }
        }
        submitButton.setOnClickListener(this);
        // Starts disabled; textWatcher enables it once the required fields have text.
        submitButton.setEnabled(false);

        passwordLayout = view.findViewById(R.id.password_wrapper);
        passwordField = view.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this);
        // Same pattern as the username: input filters, a runtime validator on the layout, then the
        // shared enable watcher.
        passwordField.setFilters(PasswordFilter.FILTERS);
        passwordField.addTextChangedListener(new RuntimePasswordValidator(passwordLayout));
        passwordField.addTextChangedListener(textWatcher);
    }

    public final void submit() {
        // Old errors are cleared first so only failures from this attempt are shown.
        validator.resetAllErrors();
        if (validator.validate(true)) {
            // Both values are trimmed, so leading or trailing spaces are never sent.
            final String username = usernameField.getText().toString().trim();
            final String password = passwordField.getText().toString().trim();
            Bundle bundle = new Bundle(3);
            bundle.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT,
                    new Account(listener.getProfileData().accountName,
                            "com.zennezo"));
            bundle.putString(EXTRA_USER_NAME, username);
            bundle.putString(EXTRA_PASSWORD, password);
            bundle.putString(EXTRA_CODE, listener.getProfileData().code);
            // restartLoader drops any earlier loader 0, so every valid submit starts a fresh
            // request with these arguments.
            LoaderManager.getInstance(this).restartLoader(0, bundle, loaderCallbacks);
        }
    }

    public LoaderManager.LoaderCallbacks<LoaderResponse<Account>> loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<Account>>() {
        @NonNull
        @Override
        public Loader<LoaderResponse<Account>> onCreateLoader(int id, @Nullable Bundle args) {
            // Only reached through restartLoader in submit, because onViewCreated calls initLoader
            // only when loader 0 already exists; args therefore always holds the submit bundle.
            setLoading(true);
            Account credentials = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);

            final String userName = args.getString(getUserNameExtraKey());
            final String password = args.getString(getPasswordExtraKey());
            final String code = args.getString(getCodeExtraKey());

            return new ResetPasswordConfirmLoader(getContext(), credentials, password, userName, code);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<Account>> loader,
                                   LoaderResponse<Account> data) {
            setLoading(false);
            // Destroying the finished loader stops onViewCreated from reattaching to it and
            // delivering the same result again after recreation.
            LoaderUtils.destroyLoader(LoaderManager.getInstance(ResetPasswordNewPasswordFragment.this), loader.getId());
            // Success needs both no exception and a non-null account; anything else goes to the
            // error handler.
            if (data.getException() == null && data.getData() != null) {
                account = data.getData();
                onResetComplete(account, listener.getProfileData().password);
            } else {
                handleLoadError(data.getCustomErrorCode(), data.getMessage(), ((ResetPasswordConfirmLoader) loader));
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<Account>> loader) {
        }
    };

    /**
     * Reports the account to the host, then records the mode-specific tracking event.
     */
    public final void onResetComplete(Account account, String password) {
        notifyComplete(account);
        ResetPasswordActivity.Mode mode = listener.getProfileData().getMode();
        if (mode == ResetPasswordActivity.Mode.CHANGE_PASSWORD) {
            getTrackingManager().trackUpdatePassword();
        } else if (mode == ResetPasswordActivity.Mode.COMPLETE_PROFILE) {
            getTrackingManager().trackCreateAccount(
                    getTrackingSection(), getTrackingScreen(),
                    null, -1);
        }
    }

    public final void handleLoadError(int customErrorCode,
            @Nullable String message,
            @NonNull ResetPasswordConfirmLoader loader) {
        // Code 1 asks the host for login, code 2 marks the username field with the server message,
        // codes 10 and 11 keep the loader's credentials then report an expired token, code 20 asks
        // for account verification, and any other code shows the message in a snackbar.
        switch (customErrorCode) {
            case 1:
                listener.onRequestLogin();
                break;
            case 2: {
                UIUtils.setError(usernameLayout, message);
                usernameLayout.setError(message);
                usernameLayout.setHintTextAppearance(
                        R.style.WTETextAppearance5_Hint_EditText_Error
                );
                break;
            }
            case 10:
            case 11:
                // Keep credentials
                listener.getProfileData().username = loader.getUsername();
                listener.getProfileData().password = loader.getPassword();
                UIUtils.longToast(getContext(), message);
                listener.onTokenExpired();
                break;
            case 20:
                listener.onRequestVerifyCreateAccount();
                break;
            default:
                SnackbarUtil.make(requireView(), message, 0, R.color.secondary4_5).show();
        }
    }

    /**
     * Drives the host's progress indicator and locks both fields and the button while a request
     * runs; ending a load re-enables the button regardless of field contents.
     */
    public void setLoading(boolean loading) {
        progressProvider.getProgressCallback().showProgress(loading);
        usernameField.setEnabled(!loading);
        passwordField.setEnabled(!loading);
        submitButton.setEnabled(!loading);
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: in complete-profile mode with password "x" and an empty username the button
            // stays disabled; in change-password mode the password alone decides, and an active
            // progress indicator always disables it.
            boolean enabled = !TextUtils.isEmpty(passwordField.getText());

            if (listener.getProfileData().getMode() == ResetPasswordActivity.Mode.COMPLETE_PROFILE) {
                enabled &= !TextUtils.isEmpty(usernameField.getText());
            }

            enabled &= !progressProvider.getProgressCallback().inProgress();
            submitButton.setEnabled(enabled);
        }
    };

    /**
     * A null account is ignored, so the host hears only about real results.
     */
    public final void notifyComplete(Account account) {
        if (account != null) {
            listener.onComplete(account);
        }
    }

    /**
     * Used by onCreateLoader to read the values submit put into the bundle.
     */
    public static String getUserNameExtraKey() {
        return EXTRA_USER_NAME;
    }

    public static String getCodeExtraKey() {
        return EXTRA_CODE;
    }

    public static String getPasswordExtraKey() {
        return EXTRA_PASSWORD;
    }
}
