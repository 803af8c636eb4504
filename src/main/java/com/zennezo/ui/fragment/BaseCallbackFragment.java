/*
 * Base fragment that owns an AuthFlow and receives its callbacks, each left empty for subclasses
 * to override. The flow is created in onCreate, pointed back at this fragment, given the
 * subclass's auth feature and restored from saved state. It is registered in onStart and released
 * in onDestroyView. Its pending request code and extras are written out on save, and child
 * activity results are forwarded to it. The callback host is looked up as a StoreProvider on
 * attach.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.AccountProfile;
import app.account.AuthCallback;
import app.account.AuthFlow;
import app.account.ComponentHost;
import cache.StoreProvider;
import com.zennezo.utils.CommonUtils;
import app.feed.model.AccountSettings;

public abstract class BaseCallbackFragment extends BaseFragment implements AuthCallback {

    public StoreProvider callbacks;

    public AuthFlow presenter;

    @Override
    public void onAccountReady(final AccountProfile accountInfo) {
        // empty
    }

    @Override
    public void onAccountValidated(final AccountProfile accountInfo, final AccountSettings settings) {
        // empty
    }

    @Override
    public void onAuthError(final int status) {
        // empty
    }

    @Override
    public void onAuthResultReceived(final int status, final Bundle data) {
        // empty
    }

    @Override
    public void onRetryScheduled(final long delay, final boolean killed) {
        // empty
    }

    @Override
    public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request and result codes are passed on; the result Intent is not forwarded.
        presenter.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolved on every attach, before onCreate runs.
        callbacks = CommonUtils.requireCallbackHost(this, StoreProvider.class);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AuthFlow(new ComponentHost(this, 1000));
        presenter.callback = this;
        // Subclasses supply the feature here, during super.onCreate and before the rest of their
        // own onCreate.
        presenter.feature = getAuthFeature();
        // Restoring comes after the callback and feature are set; savedInstanceState is null on
        // first creation.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flow is released with the view and registered again on the next onStart.
        presenter.release();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        final AuthFlow presenter = this.presenter;
        // Saved under AuthFlow's own keys, so restoreState can find them on recreation.
        outState.putInt(AuthFlow.REQUEST_CODE_KEY, presenter.pendingRequestCode);
        outState.putBundle(AuthFlow.PENDING_EXTRAS_KEY, presenter.pendingExtras);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.register();
    }

    public final AccountProfile getCurrentRequest() {
        return presenter.getToken(false);
    }

    public final void executeRequest(final int operation, final int extra, final Bundle data) {
        presenter.requestAuth(operation, extra, data);
    }

    public void startRequest(final int operation) {
        // Shorthand for a request with extra 0 and the shared empty Bundle.
        executeRequest(operation, 0, Bundle.EMPTY);
    }
}
