/*
 * Login screen used from settings that warns when the email being signed in differs from the saved
 * account. The last checked email is kept, including across recreation, so each distinct email
 * triggers the check only once. Dialog outcomes are routed by request code: cancelling the
 * mismatch warning opens a create-new-account warning, confirming it retries the login on the top
 * fragment, and code 25 opens WelcomeStagePickerActivity with request code 2, whose OK result ends
 * this screen and is passed to the caller.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.AccountHelper;
import com.zennezo.ui.fragment.LoginFragment;
import com.zennezo.utils.Marker;
import app.dialog2.ActionDialogFragment;
import app.dialog2.LoginWarningDialogFragment;
import app.dialog2.ResultCallback;
import app.dialog2.BaseDialogFragment;

import java.util.Objects;

public class SettingsLoginActivity extends LoginActivity
    implements ResultCallback {
    public static final String loginWarningTag = SettingsLoginActivity.class
            .getName() + ".FRAGMENT_LOGIN_WARNING";
    public static final String createAccountWarningTag =
            SettingsLoginActivity.class.getName() + ".FRAGMENT_CREATE_NEW_ACCOUNT_WARNING";
    public static final String warnedEmailKey =
            SettingsLoginActivity.class.getName() + ".WARNED_EMAIL";
    public String mLastCheckedEmail;

    public boolean warnIfAccountMismatch(String email) {
        if (!Objects.equals(email, mLastCheckedEmail)) {
            mLastCheckedEmail = email;
            Account account = AccountHelper.getInstance(this).loadSavedAccount();
            if (account != null && !account.name.equalsIgnoreCase(email)) {
                String name = account.name;
                FragmentManager fm = getSupportFragmentManager();
                // The warning is shown at most once at a time, but a mismatch still returns true
                // when the dialog is already open.
                if (fm.findFragmentByTag(loginWarningTag) == null) {
                    LoginWarningDialogFragment fragment = new LoginWarningDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 8);
                    args.putCharSequence(BaseDialogFragment.TITLE_KEY, getString(2132018511));
                    args.putInt(BaseDialogFragment.IMAGE_RES_ID_KEY, 2131231067);
                    args.putString(BaseDialogFragment.DESCRIPTION_KEY, getString(2132018508));
                    args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, getString(2132018509));
                    args.putString("LoginWarningDialogFragment.EMAIL", name);
                    fragment.setArguments(args);
                    fragment.show(fm, loginWarningTag);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isExternalUrl(String email) {
        // Returns the result of the mismatch check, just as isInternalUrl does.
        if (!warnIfAccountMismatch(email)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isInternalUrl(String email) {
        if (!warnIfAccountMismatch(email)) {
            return false;
        }
        return true;
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    // Return the result and finish the activity
                    this.result = result.getExtras();
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
            default:
                // Other request codes are left to LoginActivity.
                super.onResultReceived(requestCode, resultCode, result);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored email keeps a warning from being shown again after recreation for the
            // same input.
            mLastCheckedEmail = savedInstanceState.getString(warnedEmailKey);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(warnedEmailKey, mLastCheckedEmail);
    }

    @Override
    public void onResultCancelled(int requestCode, Bundle extras) {
        switch (requestCode) {
            case 8:
                FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag(createAccountWarningTag) == null) {
                    // Dismissing the mismatch warning offers the create-new-account dialog, again
                    // limited to one instance by its tag.
                    ActionDialogFragment.newInstance(this).show(fm, createAccountWarningTag);
                }
                break;
        }
    }

    @Override
    public void onResultReceived(int requestCode, Bundle extra) {
        switch (requestCode) {
            case 25:
                Intent resultIntent = new Intent(this, WelcomeStagePickerActivity.class);
                dispatchActivityResult(2, resultIntent);
                break;
            case 8:
                FragmentManager fm = getSupportFragmentManager();
                FragmentManager backStackFm = getSupportFragmentManager();
                // The name of the top back-stack entry serves as the fragment tag; an empty back
                // stack gives null.
                int count = backStackFm.getBackStackEntryCount();
                String topTag;
                if (count > 0) {
                    count--;
                    topTag = backStackFm.getBackStackEntryAt(count).getName();
                } else {
                    topTag = null;
                }
                // Retry the login on the fragment at the top of the back stack
                Fragment fragment = fm.findFragmentByTag(topTag);
                if (fragment instanceof Marker) {
                    LoginFragment loginFragment = (LoginFragment) fragment;
                    // The login is retried only when that fragment is currently visible.
                    if (loginFragment.isVisible()) {
                        loginFragment.attemptLogin();
                    }
                }
                break;
        }
    }

    @Override
    public String getDescription() {
        return "Update_profile";
    }

    @Override
    public String getImageUrl() {
        return "settings";
    }
}
