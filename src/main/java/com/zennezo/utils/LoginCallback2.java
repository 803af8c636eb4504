/*
 * Callbacks, on top of AuthCallback, through which login screens report a finished fragment,
 * profile completion, email checks, sign-in attempts and password resets to their host.
 */
package com.zennezo.utils;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.AuthCallback;

public interface LoginCallback2 extends AuthCallback {

    interface LoginFragment {
        void authorize();
    }

    void onFragmentFinished(@NonNull String tag, @NonNull Bundle args);

    void onCompleteProfile(@NonNull String authenticator);

    boolean verifyEmail(String email);

    boolean attemptSingIn(String email, String password);

    void onForgotPassword(@NonNull String email);
}
