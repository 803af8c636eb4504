package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import app.account.AccountProfile;
import app.account.AuthCallback;
import app.account.AuthFlow;
import app.account.ComponentHost;
import app.feed.model.AccountSettings;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountLifecycleHelper;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.tracking.TrackingManager2;

public abstract class BaseAccountActivity extends BaseActivity implements AuthCallback {

    public AuthFlow sessionManager;

    /**
     * The older account layer (getCached, getAccountInfo, onAccountChanged) for the screens that
     * still use it. Created on first use only; 1001 is its loader id and request code (AuthFlow
     * uses 1000).
     */
    @Nullable
    public AccountLifecycleHelper accountLifecycleHelper;
    @Nullable
    public Bundle accountState;
    public final AccountLifecycleHelper.Callback accountCallback = new AccountLifecycleHelper.Callback() {
        @Override
        public void onAccountChanged(@NonNull AccountInfo account, @NonNull UserDataCache userDataCache) {
            BaseAccountActivity.this.onAccountChanged(account, userDataCache);
        }

        @Override
        public void onAccountDataChanged(@NonNull AccountInfo account) {
        }

        @Override
        public void onDueDateChanged(long dueDate, boolean reported) {
        }

        @Override
        public void onAuthorizationComplete(int requestCode, @Nullable Bundle extras) {
        }

        @Override
        public void onAuthorizationCancelled(int requestCode, @Nullable Bundle extras) {
        }
    };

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
        if (accountLifecycleHelper != null
                && accountLifecycleHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Every other result goes to the auth flow, whatever its request code.
        sessionManager.onActivityResult(requestCode, resultCode);
    }

    @NonNull
    public final AccountLifecycleHelper getAccountLifecycleHelper() {
        AccountLifecycleHelper helper = accountLifecycleHelper;
        if (helper == null) {
            helper = accountLifecycleHelper = new AccountLifecycleHelper(this, 1001);
            helper.setCallback(accountCallback);
            helper.onCreate(accountState);
            // Created after onStart: start it now, as onStart would have.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                helper.start();
            }
        }
        return helper;
    }

    /**
     * All user data of the current account.
     */
    public final UserDataCache getCached() {
        return getAccountLifecycleHelper().getCached();
    }

    public final AccountInfo getAccountInfo() {
        return getAccountLifecycleHelper().getAccountInfo();
    }

    /**
     * The signed-in account changed (only while getCached or getAccountInfo is in use).
     */
    public void onAccountChanged(@NonNull AccountInfo account, @NonNull UserDataCache data) {
    }

    @NonNull
    public final TrackingManager2 getTrackingManager() {
        return TrackingManager2.getInstance(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (accountLifecycleHelper != null) {
            accountLifecycleHelper.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountState = savedInstanceState;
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
        if (accountLifecycleHelper != null) {
            accountLifecycleHelper.onDestroy();
            accountLifecycleHelper = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        AuthFlow sessionManager = this.sessionManager;
        // Saved under AuthFlow's keys so restoreState in onCreate can resume a pending request
        // after recreation.
        outState.putInt(AuthFlow.REQUEST_CODE_KEY, sessionManager.pendingRequestCode);
        outState.putBundle(AuthFlow.PENDING_EXTRAS_KEY, sessionManager.pendingExtras);
        if (accountLifecycleHelper != null) {
            accountLifecycleHelper.onSaveInstanceState(outState);
        }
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
