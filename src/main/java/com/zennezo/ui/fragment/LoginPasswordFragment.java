/*
 * Shows the password step of a sign-in flow for an email passed in the arguments, and signs in
 * when the user submits. Submitting validates that the password is non-empty and that the internet
 * is reachable, then offers the trimmed password to the host's LoginCallback2. If the host
 * declines, the fragment runs loader 0 through a GenericAuthLoaderCallback, and a successful
 * result stores the account and reports it back to the host. The host's ProgressProvider drives
 * the spinner, and the password field and submit button are disabled while a request runs. The
 * order of calls matters: onAttach resolves the host callbacks, onCreate reads the arguments, and
 * onViewCreated builds the views, the validator and the loader callback, then reattaches a running
 * loader.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.net.loaders.LoginLoader2;
import com.zennezo.ui.EnableDependentViewTextWatcher;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.SettingsLoginActivity;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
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
import com.zennezo.utils.validation.rules.NotEmptyRule;
import com.qualalia.view.R;

/**
 * Listens for clicks on both buttons and for the keyboard action on the password field, and lets
 * the host start sign-in through authorize().
 */
public class LoginPasswordFragment extends BaseFragment
        implements
        View.OnClickListener,
        TextView.OnEditorActionListener,
        LoginCallback2.LoginFragment {

    public static final String TAG = LoginPasswordFragment.class.getName();

    // Argument and saved instance state keys
    public static final String EXTRA_EMAIL = TAG + ".EMAIL";
    /**
     * Optional password used to prefill the field, but only on first creation.
     */
    public static final String EXTRA_PASSWORD = TAG + ".PASSWORD";
    /**
     * Only written to the saved instance state, never to the arguments, so a signed-in account
     * survives recreation.
     */
    public static final String EXTRA_ACCOUNT = TAG + ".ACCOUNT";

    public Validator validator;
    public String password;
    public String email;
    public EditText passwordField;
    public TextInputLayout passwordWrapper;
    public View submitButton;
    /**
     * Resolved from the host in onAttach; most methods dereference it without a null check, so
     * they must run after attach.
     */
    public ProgressProvider progressProvider;
    /**
     * Stays null until the loader reports success or the saved state restores it.
     */
    public Account account;
    public LoginCallback2 loginCallback;
    /**
     * Null until onViewCreated, so onDestroyView checks it before use.
     */
    public GenericAuthLoaderCallback authLoaderCallback;

    /**
     * Wrapper handed to the loader callback; when no provider is attached it reports no progress
     * and ignores show requests.
     */
    public ProgressProvider.ProgressCallback progressCallback = new ProgressProvider.ProgressCallback() {
        @Override
        public boolean inProgress() {
            return LoginPasswordFragment.this.progressProvider != null
                    && progressProvider.getProgressCallback().inProgress();
        }

        @Override
        public void showProgress(boolean show) {
            if (LoginPasswordFragment.this.progressProvider != null) {
                // setLoading also disables or enables the password field and the submit button,
                // beyond showing the host spinner.
                LoginPasswordFragment.this.setLoading(show);
                progressProvider.getProgressCallback().showProgress(show);
            }
        }
    };

    /**
     * Builds the fragment with its arguments; onCreate uses requireArguments, so an instance
     * created without this factory throws.
     */
    public static LoginPasswordFragment getInstance(String email, String password) {
        Bundle b = new Bundle(2);
        b.putString(EXTRA_EMAIL, email);
        b.putString(EXTRA_PASSWORD, password);
        LoginPasswordFragment f = new LoginPasswordFragment();
        f.setArguments(b);
        return f;
    }

    public final void attemptLogin() {
        AutofillUtils.cancel(requireActivity());
        // If in progress then do nothing
        if (progressProvider.getProgressCallback().inProgress()) {
            return;
        }

        // Clears old field errors before checking again, so a corrected field does not keep
        // showing its old message.
        validator.resetAllErrors();

        if (validator.validate(true)) {

            // The trimmed value is sent, not the raw text: typing "  abc " submits "abc".
            String pass = UIUtils.getTrimmedText(passwordField);

            // A true return means the host took over the sign-in; only false falls back to the
            // loader path below.
            if (!loginCallback.attemptSingIn(email, pass)) {
                Bundle b = new Bundle(2);

                // These key strings match AccountManager's KEY_ACCOUNT_NAME and KEY_PASSWORD; the
                // bundle reaches LoginLoader2 through instantiateLoader.
                b.putString("authAccount", email);
                b.putString("password", pass);

                // restartLoader drops any earlier loader 0, so each attempt runs with the
                // credentials just entered.
                LoaderManager.getInstance(this).restartLoader(0, b, authLoaderCallback);
            }
        }
    }

    /**
     * Does nothing until an account is stored, so setSignedInAccount must run first.
     */
    public final void notifySignedIn() {
        if (account != null) {
            loginCallback.onSignedIn(account);
        }
    }

    public final void setupValidator() {
        // requireView means this must run after the view exists, and initUI must come first
        // because passwordWrapper is read here.
        validator = new Validator(requireActivity());

        InternetAccessSnackbarVerifiable internetVerifiable =
            new InternetAccessSnackbarVerifiable(requireView(),
                    R.string.error_no_internet);

        validator.set(
                // password field
                new TextInputLayoutVerifiable(
                        passwordWrapper,
                        false,
                        new Rule[]{
                                new NotEmptyRule(R.string.error_invalid_password_empty, true)
                        }
                ),
                // internet access connection
                internetVerifiable
        );
    }

    public final void setLoading(boolean loading) {
        progressProvider.getProgressCallback().showProgress(loading);
        passwordField.setEnabled(!loading);
        submitButton.setEnabled(!loading);
    }

    public final void initUI(@NonNull View root) {
        // Submit starts disabled; the text watcher added below gets the button and the progress
        // callback.
        submitButton = root.findViewById(android.R.id.button1);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);

        View v = root.findViewById(android.R.id.button2);
        v.setOnClickListener(this);

        passwordWrapper = (TextInputLayout) root.findViewById(R.id.password_wrapper);
        passwordField = (EditText) root.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this);
        passwordField.addTextChangedListener(new ResetErrorTextInputLayoutWatcher(passwordWrapper));
        passwordField.addTextChangedListener(
                new EnableDependentViewTextWatcher(submitButton, progressProvider.getProgressCallback()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_password, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both callbacks are looked up here, before any view, because later lifecycle methods rely
        // on them.
        progressProvider = CallbackUtils.getCallback(this, ProgressProvider.class);
        loginCallback = CallbackUtils.getCallback(this, LoginCallback2.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                UIUtils.hideSoftInput(v);
                attemptLogin();
                break;

            case android.R.id.button2:
                UIUtils.hideSoftInput(v);
                requestPasswordReset();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retrieve data from arguments
        Bundle args = requireArguments();
        email = args.getString(EXTRA_EMAIL);
        password = args.getString(EXTRA_PASSWORD);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off the host spinner and takes the provider away from the loader callback, so a
        // result that arrives after the view is gone does not reach the progress wrapper.
        progressProvider.getProgressCallback().showProgress(false);
        if (authLoaderCallback != null) {
            authLoaderCallback.setProgressProvider(null);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL also covers the Enter key on a hardware keyboard, so both paths submit.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            UIUtils.hideSoftInput(v);
            attemptLogin();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Account a = account;
        // account may still be null here, and a null value is stored as is.
        outState.putParcelable(EXTRA_ACCOUNT, a);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setupValidator();

        // On first creation only: prefill the password with the cursor at the end ("secret" puts
        // it at 6) and set the visibility toggle; after recreation only the account is restored.
        if (savedInstanceState == null) {
            if (!TextUtils.isEmpty(password)) {
                passwordField.setText(password);
                passwordField.setSelection(password.length());
            }

            UIUtils.togglePasswordVisibility(passwordWrapper);
        } else {
            account = savedInstanceState.getParcelable(EXTRA_ACCOUNT);
        }

        // Rebuilt on every view creation so the anonymous class refers to the current views.
        authLoaderCallback =
            new GenericAuthLoaderCallback(requireContext()) {
                @Override
                public void onSignedIn(
                    @NonNull Account account,
                    @NonNull Loader<LoaderResponse<Account>> loader,
                    @NonNull LoaderResponse<Account> response) {
                    // Must come before notifySignedIn, which ignores the call while account is
                    // null.
                    setSignedInAccount(account);
                    LoginPasswordFragment.this.getTrackingManager()
                            .trackLogin(LoginPasswordFragment.this.getTrackingSection());
                    notifySignedIn();
                }

                @NonNull
                @Override
                public Loader<LoaderResponse<Account>> instantiateLoader(int id,
                                                                         Bundle args) {
                    return new LoginLoader2(requireActivity(), args);
                }

                @Override
                public void onSignInFail(
                    @Nullable Account account,
                    @NonNull Loader<LoaderResponse<Account>> loader,
                    @NonNull LoaderResponse<Account> response) {
                    View v = requireView();

                    // Shows the failure message from the loader response on the current view.
                    SnackbarUtil.make(
                            v,
                            response.getMessage(),
                            0,
                            R.color.secondary4_5)
                        .show();
                }

                @Override
                public void onLoadFinished(
                    Loader<LoaderResponse<Account>> loader,
            LoaderResponse<Account> data) {
                    super.onLoadFinished(loader, data);
                    // Destroying the finished loader keeps onViewCreated from finding loader 0 on
                    // recreation and locking the UI again for an old result.
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(LoginPasswordFragment.this), loader.getId());
                }
            };

        // A method reference, so the loader callback reaches progressCallback only when it needs
        // it.
        authLoaderCallback.setProgressProvider(this::getProgressCallbackForLoader);

        LoaderManager lm = LoaderManager.getInstance(this);

        // Reattach loader.
        if (lm.getLoader(0) != null) {
            // A loader that survived recreation is still running, so the UI is locked; initLoader
            // with null args reuses the existing loader and attaches the new callback.
            setLoading(true);
            lm.initLoader(0, null, authLoaderCallback);
        }
    }

    @Override
    public void authorize() {
        // The host can ask for sign-in, but it runs only while the fragment is visible.
        if (isVisible()) {
            attemptLogin();
        }
    }

    public final void requestPasswordReset() {
        // Passes the email from the arguments to the host.
        loginCallback.onForgotPassword(email);
    }

    private void setSignedInAccount(Account account) {
        this.account = account;
    }

    private ProgressProvider.ProgressCallback getProgressCallbackForLoader() {
        return progressCallback;
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Login";
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        Activity a = requireActivity();
        // The section depends on the host activity: "Update_profile" under SettingsLoginActivity,
        // otherwise "Initial_registration".
        return a instanceof SettingsLoginActivity ?
                "Update_profile" : "Initial_registration";
    }

    @Nullable
    public String getSnowplowTrackingScreenId() {
        // Returns a fixed screen identifier string.
        return "7edf57513c18478087583938cf7868f8";
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenLogin(requireActivity(), getTrackingSection());
    }

    public void onTrackSnowplowPage() {
        // Reports the screen with the same section rule as onTrackPage.
        getTrackingManager().trackScreenLoginPasswordSnowPlow(getTrackingSection());
    }
}
