package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import account.AccountSession;
import account.SessionHelper;
import account.SessionListener;
import user.UserProfile;

public abstract class BaseAccountActivity extends BaseActivity implements SessionListener {

    public SessionHelper sessionManager;

    public BaseAccountActivity() {
    }

    @Override
    public void onAccountLoaded(long accountId, boolean isDataLoaded) {
    }

    @Override
    public void onUserProfileChanged(AccountSession session, UserProfile userProfile) {
    }

    @Override
    public void onSessionChanged(AccountSession session) {
    }

    @Override
    public final void onRequestStarted(int requestCode) {
        // Does nothing
    }

    @Override
    public void onRequestFinished(int requestCode, Bundle result) {
        // Does nothing
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // Every result goes to the session helper, whatever its request code.
        sessionManager.handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener and the state saved in onSaveInstanceState are set before start(), so the
        // helper begins with the restored request code and arguments.
        sessionManager = new SessionHelper(this, 1000);
        sessionManager.setListener(this);
        sessionManager.restoreState(savedInstanceState);
        sessionManager.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with start() in onCreate.
        sessionManager.release();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        SessionHelper sessionManager = this.sessionManager;
        // Saved under SessionHelper's keys so restoreState in onCreate can resume a pending
        // request after recreation.
        outState.putInt(SessionHelper.STATE_REQUEST_CODE, sessionManager.requestCode);
        outState.putBundle(SessionHelper.STATE_REQUEST_ARGS, sessionManager.requestArgs);
    }

    public final AccountSession getSession() {
        return sessionManager.getSession(false);
    }

    public final UserProfile getUserProfile() {
        return sessionManager.getUserProfile();
    }

    public final void sendRequest(int requestCode, int bundleCode, Bundle bundle) {
        sessionManager.sendRequest(requestCode, bundleCode, bundle);
    }
}
