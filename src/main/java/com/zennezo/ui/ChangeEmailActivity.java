/*
 * Collects a new address and the password, validates the address locally, then runs loader 0
 * (RequestChangeEmailLoader) with both values in its arguments. The loader's callbacks either
 * close the screen or pass the response to showError, which maps the service's codes onto the
 * fields. setLoading locks the form while a request is pending. onCreate reattaches to a loader
 * that survived recreation, so the lock and the result carry over. The account is resolved once in
 * onCreate, and onCreateLoader reads it again for the user id.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.net.loaders.RequestChangeEmailLoader;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.VerifiableField;
import com.zennezo.utils.validation.rules.EmailRegexRule;

/**
 * Asks the user service for a new e-mail address (PUT user/{id}/email with the password when the
 * account has one). The change waits for the code mailed to the new address, so on success the
 * screen closes with RESULT_OK and its caller tells the user to check the new mailbox.
 */
public class ChangeEmailActivity extends BaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener {

    /** Optional: the account whose e-mail changes; the signed-in account otherwise. */
    public static final String EXTRA_KEY = ChangeEmailActivity.class.getName() + ".ACCOUNT";

    /** The request code startForResult uses and isActivityResult recognises. */
    public static final int REQUEST_CODE = 0x2e1;

    /**
     * This is the screen's only loader. submit restarts it with fresh arguments, while onCreate
     * only reattaches to it.
     */
    public static final int LOADER_ID = 0;
    /**
     * These are keys of the loader's argument bundle, written in submit and read in
     * onCreateLoader.
     */
    public static final String EMAIL_KEY = "email";
    public static final String PASSWORD_KEY = "password";

    /**
     * Set in onCreate from EXTRA_KEY or getAccount(). When both are null, the screen finishes
     * before any field below is bound.
     */
    public Account account;
    public TextInputLayout emailWrapper;
    public EditText emailField;
    public TextInputLayout passwordWrapper;
    public EditText passwordField;
    public View submitButton;
    public View progressView;
    /**
     * Holds the e-mail field's rules only; the password field has none.
     */
    public Validator validator;

    /**
     * Both starters send no EXTRA_KEY, so the screen works on the account that getAccount()
     * returns.
     */
    public static void startForResult(@NonNull Fragment fragment) {
        fragment.startActivityForResult(
                new Intent(fragment.requireContext(), ChangeEmailActivity.class), REQUEST_CODE);
    }

    public static void startForResult(@NonNull Activity activity) {
        activity.startActivityForResult(new Intent(activity, ChangeEmailActivity.class), REQUEST_CODE);
    }

    /** True for the result of a change that went through. */
    public static boolean isActivityResult(int resultCode, int requestCode) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Account extra = getIntent().getParcelableExtra(EXTRA_KEY);
        account = extra != null ? extra : getAccount();
        if (account == null) {
            // Nothing to change without an account; the caller gets RESULT_CANCELED.
            finish();
            return;
        }

        // currentEmail may be empty. In that case the account name is shown as the current address
        // and is also what the same-address rule compares against.
        AccountInfo info = AccountManagerHelper.getAccountInfo(this, account);
        String currentEmail = info.getEmail();
        TextView current = findViewById(R.id.current_email);
        current.setText(getString(R.string.change_email_current, TextUtils.isEmpty(currentEmail) ? account.name : currentEmail));

        emailWrapper = findViewById(R.id.email_wrapper);
        emailField = findViewById(R.id.email);
        passwordWrapper = findViewById(R.id.password_wrapper);
        passwordField = findViewById(R.id.password);
        submitButton = findViewById(android.R.id.button1);
        progressView = findViewById(android.R.id.progress);

        emailField.addTextChangedListener(new ResetErrorTextInputLayoutWatcher(emailWrapper));
        passwordField.addTextChangedListener(new ResetErrorTextInputLayoutWatcher(passwordWrapper));
        passwordField.setOnEditorActionListener(this);
        submitButton.setOnClickListener(this);

        final String oldEmail = TextUtils.isEmpty(currentEmail) ? account.name : currentEmail;
        validator = new Validator(this);
        validator.add(new TextInputLayoutVerifiable(emailWrapper, false, true, new Rule[]{
                new EmailRegexRule(),
                // The same address again would only mail a code for nothing.
                new Rule(R.string.change_email_same_address) {
                    @Override
                    public boolean apply(VerifiableField field) {
                        return !oldEmail.equalsIgnoreCase(field.getFieldValue().toString().trim());
                    }
                }
        }));

        // A request still running (the screen was recreated) reports back here.
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // getLoader is non-null only when a request was started before the screen was recreated.
        // initLoader then returns that loader, with its result if it has already finished. The
        // null arguments never reach onCreateLoader because the loader already exists.
        if (loaderManager.getLoader(LOADER_ID) != null) {
            setLoading(true);
            loaderManager.initLoader(LOADER_ID, null, loaderCallbacks);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == android.R.id.button1) {
            UIUtils.hideSoftInput(view);
            submit();
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the keyboard's Done action submits. Other actions return false and are left to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            UIUtils.hideSoftInput(view);
            submit();
            return true;
        }
        return false;
    }

    public final void submit() {
        // Only the e-mail field is validated. The password goes untrimmed and may be empty; the
        // service's codes 12 and 13 then land under the password field.
        if (!validator.validate(true)) {
            return;
        }
        Bundle args = new Bundle(2);
        args.putString(EMAIL_KEY, UIUtils.getTrimmedText(emailField));
        args.putString(PASSWORD_KEY, passwordField.getText().toString());
        setLoading(true);
        // restartLoader replaces any earlier loader 0, so the arguments built just above are the
        // ones that get sent.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, args, loaderCallbacks);
    }

    /**
     * Both fields and the button are disabled together, so the values cannot change while a
     * request built from them is pending.
     */
    public final void setLoading(boolean loading) {
        submitButton.setEnabled(!loading);
        emailField.setEnabled(!loading);
        passwordField.setEnabled(!loading);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The user service's error codes (RequestChangeEmailV2Command.EmailErrorHandler) go under the
     * field they are about; anything else is a snackbar.
     */
    public final void showError(@NonNull LoaderResponse<Boolean> response) {
        String message = response.getMessage();
        switch (response.getCustomErrorCode()) {
            case 1:   // EmailIsAlreadyTaken
            case 14:  // EmailIsNotProvided
            case 19:  // InvalidEmail
                emailWrapper.setError(message);
                emailField.requestFocus();
                break;
            case 12:  // PasswordDoesntMatch
            case 13:  // PasswordIsNotProvided
                passwordWrapper.setError(message);
                passwordField.requestFocus();
                break;
            default:
                Snackbar.make(findViewById(R.id.content),
                        TextUtils.isEmpty(message) ? getString(R.string.msg_server_failed) : message,
                        Snackbar.LENGTH_LONG).show();
        }
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>>() {
        @NonNull
        @Override
        public Loader<LoaderResponse<Boolean>> onCreateLoader(int id, @Nullable Bundle args) {
            Context context = ChangeEmailActivity.this;
            // The user id comes from the stored account info when the loader is created, using the
            // account resolved in onCreate.
            String userUid = AccountManagerHelper.getAccountInfo(context, account).getUserUid();
            return new RequestChangeEmailLoader(context, account, userUid,
                    args.getString(EMAIL_KEY), args.getString(PASSWORD_KEY));
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<Boolean>> loader,
                                   LoaderResponse<Boolean> response) {
            // Destroying the loader first means a later onCreate finds no loader 0 and does not
            // reattach to a finished request.
            LoaderManager.getInstance(ChangeEmailActivity.this).destroyLoader(loader.getId());
            setLoading(false);
            // Only data equal to TRUE counts as success. A response with FALSE or null data goes
            // to showError. A null response only unlocks the form.
            if (response != null && Boolean.TRUE.equals(response.getData())) {
                setResult(RESULT_OK);
                finish();
            } else if (response != null) {
                showError(response);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<Boolean>> loader) {
        }
    };

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
