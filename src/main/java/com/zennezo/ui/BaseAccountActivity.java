package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.account.AccountProfile;
import app.account.AuthCallback;
import app.account.AuthFlow;
import app.account.ComponentHost;
import app.feed.model.AccountSettings;

public abstract class BaseAccountActivity extends BaseActivity implements AuthCallback {

    public AuthFlow sessionManager;

    public BaseAccountActivity() {
    }

    @Override
    public void onAccountReady(@NonNull AccountProfile token) {
    }

    @Override
    public void onAccountValidated(@NonNull AccountProfile token, @NonNull AccountSettings settings) {
    }

    @Override
    public void onAuthError(int requestCode) {
        // Does nothing
    }

    @Override
    public void onAuthResultReceived(int requestCode, Bundle result) {
        // Does nothing
    }

    @Override
    public void onRetryScheduled(long nextAt, boolean force) {
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        // Every result goes to the auth flow, whatever its request code.
        sessionManager.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback and the state saved in onSaveInstanceState are set before register(), so
        // the flow begins with the restored request code and arguments.
        sessionManager = new AuthFlow(new ComponentHost(this, 1000));
        sessionManager.callback = this;
        sessionManager.restoreState(savedInstanceState);
        sessionManager.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreate.
        sessionManager.release();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        AuthFlow sessionManager = this.sessionManager;
        // Saved under AuthFlow's keys so restoreState in onCreate can resume a pending request
        // after recreation.
        outState.putInt(AuthFlow.REQUEST_CODE_KEY, sessionManager.pendingRequestCode);
        outState.putBundle(AuthFlow.PENDING_EXTRAS_KEY, sessionManager.pendingExtras);
    }

    public final AccountProfile getSession() {
        return sessionManager.getToken(false);
    }

    public final AccountSettings getUserProfile() {
        return sessionManager.getAuthState();
    }

    public final void sendRequest(int requestCode, int bundleCode, Bundle bundle) {
        sessionManager.requestAuth(requestCode, bundleCode, bundle);
    }
}
