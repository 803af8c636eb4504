/*
 * Runs a sign-up screen with email and password fields. When the view is created it sets input
 * filters, error watchers and a validator chain on the visible fields. A submit validates the
 * form, writes the trimmed credentials into the host's user data and starts loader 0 with that
 * data. The host's expandable state serves as the busy flag: while it is set, submit does nothing
 * and the inputs are disabled. onAttach must run before the view is created, because the host
 * references it sets are read by every later step; after recreation, a loader 0 that is still
 * running is reattached and the form starts disabled.
 */
package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;
import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennezo.R;
import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.ui.ViewClickDispatcher;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.feeding.TypedTextWatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.SessionHost;
import app.ads2.ContentWrapper;
import app.forms.AddressFieldState;
import app.forms.EmailInputFilters;
import app.forms.ErrorWatcher;
import app.forms.FieldValidator;
import app.forms.NoWhitespaceFilter;
import app.forms.SnackbarErrorPresenter;
import app.forms.ValidationRule;
import app.helpers.AppHelpers;
import app.validation.CharRule;
import app.validation.LengthValidator;

/**
 * A generic account sign-up.
 */

public class CreateAccountFragment
        extends BaseFragment
        implements TextView.OnEditorActionListener {
    public TextInputLayoutWithCustomErrorText emailInputLayout;
    public EditText emailEditText;
    public TextInputLayoutWithCustomErrorText passwordInputLayout;
    public EditText passwordEditText;
    public Button submitButton;
    public View skipButton;
    /**
     * Built in onViewCreated, so it is null before the view exists.
     */
    public MiscHelpers formValidator;

    /**
     * This and the next two references are resolved in onAttach, before any view callback reads
     * them.
     */
    public SessionHost userDataProvider;
    public ExpandableStateProvider sessionController;
    public AccountCallback registrationListener;
    /**
     * A new instance is made for each view; onDestroyView clears its delegate.
     */
    public FragmentLoaderCallbacks loaderCallbacks;

    /**
     * Each key is prefixed with the class name, e.g.
     * "com.zennezo.ui.fragment.CreateAccountFragment.KEY_USER_DATA", so it cannot collide with
     * other entries in a shared Bundle.
     */
    public static final String KEY_USER_DATA =
            CreateAccountFragment.class
                    .getName() +
                    ".KEY_USER_DATA";

    public static final String ACCOUNT =
            CreateAccountFragment.class
                    .getName() +
                    ".ACCOUNT";

    public static final String PENDING_EMAIL =
            CreateAccountFragment.class
                    .getName() +
                    ".PENDING_EMAIL";

    public static final String PENDING_PASSWORD =
            CreateAccountFragment.class
                    .getName() +
                    ".PENDING_PASSWORD";

    /**
     * These three values are written to the saved state and read back in onViewCreated.
     */
    public Account account;
    public String pendingEmail;
    public String pendingPassword;

    /**
     * Both the submit and the skip button are given this one listener.
     */
    public final ViewClickDispatcher submitClickListener = new ViewClickDispatcher(this, 20);

    /**
     * Attached to both fields, so an edit in either one reaches the same watcher.
     */
    public final TypedTextWatcher textWatcher = new TypedTextWatcher(this, 2);

    public final FeedingDispatcher actionDispatcher = new FeedingDispatcher(this, 8);

    @Override
    public String getSubtitle() {
        return "Create_account";
    }

    @Override
    public void onTrackPage() {
        // Reports the screen as "Create_account", with "Initial_registration" from getDescription
        // as its description.
        getTrackingManager().trackScreen(requireActivity(), "Create_account", getDescription());
    }

    @Override
    public String getDescription() {
        return "Initial_registration";
    }

    public final void submitRegistration() {
        // While the shared expanded state is set, a request is treated as running and the tap is
        // ignored.
        if (!sessionController.getExpandableState().isExpanded()) {
            formValidator.refreshAll();
            // validateViews(true) runs the chain built in onViewCreated, and isInputValid lets a
            // subclass veto a passing result.
            boolean valid = isInputValid(formValidator.validateViews(true));
            if (valid) {
                String login = CommonUtils.getTrimmedText(emailEditText);
                String password = CommonUtils.getTrimmedText(passwordEditText);

                ContentWrapper userData = userDataProvider.getUserData();

                this.setUserCredentials(login, password);

                // initLoader with id 0 reuses a loader that already exists under that id instead
                // of starting a second request.
                LoaderManager loaderManager = LoaderManager.getInstance(this);
                Bundle loaderBundle = new Bundle(1);
                loaderBundle.putParcelable(KEY_USER_DATA, userData);
                loaderManager.initLoader(
                        0,
                        loaderBundle,
                        loaderCallbacks
                );
            }
        }
    }

    /**
     * This changes the user held by userDataProvider in place. The password goes into code and the
     * login (the email) into data.pregnancyId.
     */
    public void setUserCredentials(String login, String password) {
        ContentWrapper userData = userDataProvider.getUserData();
        userData.data.pregnancyId = login;
        userData.code = password;
    }

    /**
     * Default hooks that a subclass may override; the two field flags decide in onViewCreated
     * which fields are shown and validated.
     */
    public int getStepIndex() {
        return -1;
    }

    public boolean hasPasswordField() {
        return true;
    }
    public boolean hasEmailField() {
        return true;
    }

    public boolean isInputValid(boolean isValid) {
        return isValid;
    }

    /**
     * Passing true sets the busy flag and disables the inputs, and passing false clears it and
     * re-enables them, so the argument is the inverse of the widgets' enabled state.
     */
    public void setFormEnabled(boolean isEnabled) {
        sessionController.getExpandableState().setExpanded(isEnabled);
        emailEditText.setEnabled(!isEnabled);
        passwordEditText.setEnabled(!isEnabled);
        submitButton.setEnabled(!isEnabled);
        // The skip button is optional in the layout, so findViewById can leave it null.
        if (skipButton != null) {
            skipButton.setEnabled(!isEnabled);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        userDataProvider = CommonUtils.requireCallbackHost(this, SessionHost.class);
        sessionController = CommonUtils.requireCallbackHost(this, ExpandableStateProvider.class);
        registrationListener = CommonUtils.requireCallbackHost(this, AccountCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The callbacks can be null if the view was never created; clearing the delegate stops it
        // from holding on to objects tied to the destroyed view.
        if (loaderCallbacks != null) {
            loaderCallbacks.delegate = null;
        }
        // Resets the busy flag; if a request is still running, the next onViewCreated sets it
        // again.
        sessionController.getExpandableState().setExpanded(false);
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean res = false;
        // IME_NULL covers a hardware Enter key. Either action only hides the keyboard and consumes
        // the event; it does not submit.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            CommonUtils.hideSoftKeyboard(v);
            res = true;
        }
        return res;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null account is stored as null, and getParcelableCompat reads that back on restore.
        outState.putParcelable(ACCOUNT, account);

        outState.putString(PENDING_EMAIL, pendingEmail);
        outState.putString(PENDING_PASSWORD, pendingPassword);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailInputLayout = view.findViewById(R.id.input_wrapper_email_not_encrypted);
        emailEditText = view.findViewById(R.id.input_email_not_encrypted);

        passwordInputLayout = view.findViewById(R.id.input_wrapper_password);
        passwordEditText = view.findViewById(R.id.input_password);

        submitButton = view.findViewById(android.R.id.button1);
        // The skip button may be absent, which is checked before each use.
        skipButton = view.findViewById(R.id.btn_skip);

        // A hidden field gets no filters, watchers or validators.
        if (hasEmailField()) {
            emailInputLayout.setVisibility(View.VISIBLE);
            // Set email filter
            emailEditText.setFilters(EmailInputFilters.filters);
            emailEditText.addTextChangedListener(
                    new ErrorWatcher(
                            emailInputLayout,
                            2132018075,
                            1
                    )
            );
            emailEditText.addTextChangedListener(textWatcher);
        } else {
            emailInputLayout.setVisibility(View.GONE);
        }
        if (hasPasswordField()) {
            passwordInputLayout.setVisibility(View.VISIBLE);

            passwordEditText.setOnEditorActionListener(this);
            passwordEditText.setFilters(NoWhitespaceFilter.filters);
            final ErrorWatcher watcher = new ErrorWatcher(
                    passwordInputLayout,
                    2132018076,
                    0
            );
            passwordEditText.addTextChangedListener(watcher);
            passwordEditText.addTextChangedListener(textWatcher);
        } else {
            passwordInputLayout.setVisibility(View.GONE);
        }

        // The submit button starts disabled.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(submitClickListener);

        if (skipButton != null) {
            skipButton.setOnClickListener(submitClickListener);
        }

        final Context context = view.getContext();
        // Initialize helper class for validation of fields
        formValidator = new MiscHelpers(context, 1);
        // Check if e-mail exist in fields
        if (hasEmailField()) {
            // The email must pass a LengthValidator with the bounds 3 and 25, then a CharRule.
            formValidator.addItem(
                    new FieldValidator(
                            emailInputLayout,
                            false,
                            true,
                            new ValidationRule[]{
                                    new LengthValidator(
                                            3,
                                            25,
                                            R.string.error_signup_fields_too_short
                                    ),
                                    new CharRule(
                                            R.string.error_signup_email,
                                            5
                                    )
                            }
                    )
            );
        }
        // Check if password exist in fields
        if (hasPasswordField()) {

            // All three password rules report the same cannot-be-empty message; the length rule
            // uses the bounds 8 and 999.
            formValidator.addItem(
                    new FieldValidator(
                            passwordInputLayout,
                            false,
                            true,
                            new ValidationRule[]{
                                    new AddressFieldState(
                                            R.string.error_signup_fields_cannot_be_empty,
                                            null,
                                            true
                                    ),
                                    new LengthValidator(
                                            8,
                                            999,
                                            R.string.error_signup_fields_cannot_be_empty
                                    ),
                                    new CharRule(
                                            R.string.error_signup_fields_cannot_be_empty,
                                            4
                                    )
                            }
                    )
            );
        }

        // requireView works here because the view has already been set when onViewCreated runs.
        formValidator.addItem(new SnackbarErrorPresenter(requireView()));

        registerBackButton(new FragmentCallbackHolder(this, 2));

        // Restores the values written in onSaveInstanceState, but only when the fragment is being
        // recreated.
        if (savedInstanceState != null) {
            account = AppHelpers.getParcelableCompat(
                    savedInstanceState,
                    ACCOUNT,
                    Account.class
            );
            pendingEmail = savedInstanceState.getString(PENDING_EMAIL);
            pendingPassword = savedInstanceState.getString(PENDING_PASSWORD);
        }

        // The return value is discarded; the call throws if the fragment has no context.
        requireContext();
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
            loaderCallbacks = new FragmentLoaderCallbacks(this, 0);
            loaderCallbacks.delegate = new SourceProvider(this, 0);
            final ContentWrapper user = userDataProvider.getUserData();
            final Bundle loaderBundle = new Bundle(1);
            loaderBundle.putParcelable(KEY_USER_DATA, user);

            // Reattach to a registration request that is still running
            if (loaderManager.getLoader(0) != null) {
                setFormEnabled(true);
                loaderManager.initLoader(
                        0,
                        loaderBundle,
                        loaderCallbacks
                );
            }


        // Only on first creation, not after a restore.
        if (savedInstanceState == null) {
            CommonUtils.clickErrorAction(passwordInputLayout);
        }
    }

}
