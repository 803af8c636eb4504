/*
 * Callbacks a password-reset host gives its steps: going to login or account verification,
 * completion with an Account, token expiry, fragment finish and profile data.
 */
package com.zennezo.utils;

import android.accounts.Account;

import androidx.annotation.NonNull;

import com.zennezo.ui.ResetPasswordActivity;

public interface ResetPasswordListener {

    void onRequestLogin();

    void onRequestVerifyCreateAccount();

    void onComplete(@NonNull Account account);

    void onFragmentFinished(@NonNull String tag);

    void onTokenExpired();

    ResetPasswordActivity.ProfileData getProfileData();
}
