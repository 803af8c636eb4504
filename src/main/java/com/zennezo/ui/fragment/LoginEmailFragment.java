/*
 * Asks for an email address during login, checks it, and looks up the account status for it before
 * handing control back to the host. submit can be reached from the next button, the keyboard
 * action, or authorize. It checks the field and, unless loginCallback.verifyEmail returns true,
 * starts loader 0 with the trimmed email. The loader result goes to onUserStatus, which either
 * finishes with the email, asks the host to complete the profile, or shows an unknown-email error.
 * The loader is destroyed after each result, so the next submit starts a fresh request. The
 * LoginCallback2 and ProgressProvider obtained in onAttach are used throughout without null
 * checks, and the email value survives recreation through saved state.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.UserStatus;
import com.zennezo.net.loaders.GetUserStatusLoader;
import com.zennezo.ui.EnableDependentViewTextWatcher;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.SettingsLoginActivity;
import com.zennezo.utils.AutofillUtils;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LoginCallback2;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.validation.InternetAccessSnackbarVerifiable;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.rules.EmailRegexRule;
import com.qualalia.view.R;

import java.util.Set;

public class LoginEmailFragment extends BaseFragment
        implements
            LoginCallback2.LoginFragment,
            TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * The class name, which also prefixes EXTRA_EMAIL.
     */
    public static final String TAG = LoginEmailFragment.class.getName();

    /**
     * One key serves the arguments, the saved state, the loader arguments and the result Bundle
     * passed to onFragmentFinished.
     */
    public static final String EXTRA_EMAIL = TAG + ".EMAIL";

    /**
     * A null email is allowed; the field then starts empty.
     */
    public static LoginEmailFragment getInstance(@Nullable String email) {
        Bundle args = new Bundle(1);
        args.putString(EXTRA_EMAIL, email);
        LoginEmailFragment fragment = new LoginEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only loader id 0 is handled; any other id leaves the loader null.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<UserStatus>> userStatusCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<UserStatus>>() {
                @Override
                public @NonNull Loader<LoaderResponse<UserStatus>> onCreateLoader(int id, @Nullable Bundle args) {
                    Loader<LoaderResponse<UserStatus>> loader = null;
                    switch (id) {
                        case 0: {
                            // Progress starts when a new request is created; onViewCreated turns
                            // it on itself when it reconnects to a loader that already exists.
                            setLoading(true);
                            // The email comes from the Bundle that requestUserStatus passes to
                            // initLoader.
                            String email = args.getString(getEmailExtraKey());
                            loader = new GetUserStatusLoader(requireContext(), email);
                        }
                        break;
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<UserStatus>> loader,
                                           LoaderResponse<UserStatus> dataResponse) {
                    deliverUserStatus(LoginEmailFragment.this, dataResponse.getData());
                    // Destroying loader 0 after each result lets a later requestUserStatus build a
                    // new loader for the new email instead of returning the old result.
                    LoaderUtils.destroyLoader(
                            LoaderManager.getInstance(LoginEmailFragment.this), loader.getId());
                    setLoading(false);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<UserStatus>> loader) {
                }
            };

    public LoginCallback2 loginCallback;
    public ProgressProvider progressProvider;

    public Validator validator;

    public View nextButton;
    public TextInputLayout emailWrapper;
    public AutoCompleteTextView emailInput;

    public @Nullable String email;

    //
    // Listeners
    //

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both callbacks are fetched on every attach, so they always belong to the current host.
        loginCallback = CallbackUtils.getCallback(this, LoginCallback2.class);
        progressProvider = CallbackUtils.getCallback(this, ProgressProvider.class);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Only the next button, android.R.id.button1, triggers a submit.
        switch (view.getId()) {
            case android.R.id.button1: {
                UIUtils.hideSoftInput(view);
                submit();
            }
            break;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // IME_NULL is the action id sent when the enter key is pressed, so both the keyboard's
        // done action and the enter key submit.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_NULL) {
            UIUtils.hideSoftInput(view);
            submit();
            return true;
        }
        return false;
    }

    @Override
    public void authorize() {
        // A request from the host while this fragment is not visible is ignored.
        if (isVisible()) {
            submit();
        }
    }

    public void resetEmail() {
        // With email cleared, a status result that arrives later does nothing in onUserStatus.
        email = null;
        emailInput.setText(null);
    }

    //
    // Life Cycle
    //

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_EMAIL, email);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so the email from the last submit outlives
        // recreation rather than the initial one.
        Bundle args = savedInstanceState == null ? requireArguments() : savedInstanceState;
        email = args.getString(EXTRA_EMAIL);
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return requireActivity() instanceof SettingsLoginActivity ? "Update_profile" : "Initial_registration";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_email, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        setupValidator();

        // The field is filled only on first creation and only with a non-empty email; after
        // recreation the view state already holds the text.
        if (savedInstanceState == null && !TextUtils.isEmpty(email)) {
            emailInput.setText(email);
            // Places the cursor at the end of the filled-in text.
            emailInput.setSelection(email.length());
        }

        final LoaderManager lm = LoaderManager.getInstance(this);
        // A non-null loader 0 means a request from before recreation still exists; initLoader
        // reconnects to it and its result reaches these callbacks, and the Bundle.EMPTY is not
        // used because the loader already exists.
        Loader<LoaderResponse<UserStatus>> userStatusLoader = lm.getLoader(0);
        if (userStatusLoader != null) {
            setLoading(true);
            lm.initLoader(0, Bundle.EMPTY, userStatusCallbacks);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenLogin(requireActivity(), getTrackingSection());
    }

    public void onTrackSnowplowPage() {
        getTrackingManager().trackScreenLoginSnowPlow(getTrackingSection());
    }

    @Override
    public @Nullable String getTrackingScreen() {
        return "Login";
    }

    public @Nullable String getSnowplowTrackingScreenId() {
        return "4ea64f5962bf4e55b0b5a0bc0359ac88";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Make sure we turn progress bar off.
        progressProvider.getProgressCallback().showProgress(false);
    }

    /**
     * If valid, will submit an "Email" field
     */
    public final void submit() {
        // While progress is showing, submit returns at once, so a second tap cannot start another
        // request.
        if (progressProvider.getProgressCallback().inProgress()) {
            return;
        }

        // Old errors are cleared first so only the failures of this check are shown.
        validator.resetAllErrors();

        if (validator.validate(true)) {
            // The trimmed text is stored before the request because onUserStatus reads this field,
            // not the loader's copy.
            email = UIUtils.getTrimmedText(emailInput);

            // When verifyEmail returns true the host takes over the email and no status request is
            // made.
            if (!loginCallback.verifyEmail(email)) {
                requestUserStatus(email);
            }
        }
    }

    public final void requestUserStatus(String email) {
        final Bundle args = new Bundle(1);
        args.putString(EXTRA_EMAIL, email);

        LoaderManager.getInstance(this)
                .initLoader(0, args, userStatusCallbacks);
    }

    /**
     * The host gets the email in a Bundle under EXTRA_EMAIL, which getEmail can read back.
     */
    public final void finishWithEmail(String email) {
        Bundle result = new Bundle(1);
        result.putString(EXTRA_EMAIL, email);
        loginCallback.onFragmentFinished(LoginActivity.FRAGMENT_TAG, result);
    }

    //
    // Others
    //

    public final void initUI(View view) {
        // Init button panel
        nextButton = view.findViewById(android.R.id.button1);
        nextButton.setOnClickListener(this);
        // The button starts disabled; the EnableDependentViewTextWatcher added below changes it as
        // text is typed, taking the progress callback into account.
        nextButton.setEnabled(false);

        emailWrapper = view.findViewById(R.id.email_wrapper);
        emailInput = view.findViewById(R.id.email);
        emailInput.setOnEditorActionListener(this);
        // Typing clears any error shown on the email wrapper.
        emailInput.addTextChangedListener(new ResetErrorTextInputLayoutWatcher(emailWrapper, true));
        emailInput.addTextChangedListener(new EnableDependentViewTextWatcher(
                nextButton, progressProvider.getProgressCallback()));

        // Suggestions from known account emails are set only when AutofillUtils reports autofill
        // as off and at least one email exists; a threshold of 1 shows them after the first typed
        // character.
        if (!AutofillUtils.isEnabled(requireContext())) {
            Set<String> availableEmails = AccountManagerHelper.getAvailableEmails(requireContext());
            if (!availableEmails.isEmpty()) {
                emailInput.setThreshold(1);
                emailInput.setAdapter(new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, availableEmails.toArray(new String[availableEmails.size()])));
            }
        }
    }

    public final void setupValidator() {
        validator = new Validator(requireActivity());

        // Two checks run on submit: the email text against EmailRegexRule, shown on the wrapper,
        // and internet access, reported in a snackbar with error_no_internet.
        validator.set(
                new TextInputLayoutVerifiable(emailWrapper, false, true, new Rule[]{new EmailRegexRule()}),
                new InternetAccessSnackbarVerifiable(requireView(), R.string.error_no_internet)
        );
    }

    /**
     * While loading, the button and the field are both disabled so the email cannot change in the
     * middle of a request.
     */
    public void setLoading(boolean loading) {
        progressProvider.getProgressCallback().showProgress(loading);
        nextButton.setEnabled(!loading);
        emailInput.setEnabled(!loading);
    }

    /**
     * Works from this.email, so a resetEmail call made while a request runs makes the result do
     * nothing.
     */
    public final void onUserStatus(@Nullable UserStatus userStatus) {
        String email = this.email;
        if (TextUtils.isEmpty(email)) {
            // Nothing to do - email was reset
        } else if (userStatus == null) {
            // Treat as email exists
            finishWithEmail(email);
        } else if (userStatus.isExists()) {
            // An existing account with a password finishes with the email; one without a password
            // goes to profile completion.
            if (userStatus.hasPassword()) {
                finishWithEmail(email);
            } else {
                loginCallback.onCompleteProfile(email);
            }
        } else {
            // When no account exists, an error goes on the field and its hint switches to the
            // error text style.
            emailWrapper.setError(getString(R.string.msg_server_reset_password_unknown_email));
            emailWrapper.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Error);
        }
    }

    public static String getEmailExtraKey() {
        return EXTRA_EMAIL;
    }

    public static void deliverUserStatus(LoginEmailFragment target, UserStatus userStatus) {
        target.onUserStatus(userStatus);
    }

    /**
     * A null Bundle gives null rather than throwing.
     */
    public static String getEmail(Bundle source) {
        return source == null ? null : source.getString(EXTRA_EMAIL);
    }
}
