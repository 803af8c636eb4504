/*
 * Implements LoadingListener with one boolean field that setLoading writes and isLoading returns,
 * with no synchronization.
 */
package com.zennezo.ui.fragment;

import android.os.Handler;
import android.os.Looper;

import com.zennezo.ui.feeding.FragmentCallbackHolder;

import app.dispatch.TaskDispatcher;

import java.lang.ref.WeakReference;

public final class LoadingStateHelper implements LoadingListener {

    public final FragmentCallbackHolder owner;

    public boolean loading;

    public final Handler handler;
    public final TaskDispatcher timeoutRunnable = new TaskDispatcher(this, 22);
    public WeakReference listenerRef;
    public int retryCount;

    public IntPairFunction loadingState = IntPairFunction.DEFAULT;

    public LoadingStateHelper(FragmentCallbackHolder owner, IntPairFunction loadingState) {
        this.owner = owner;
        // A main-looper Handler runs anything posted to it on the UI thread. The supplied
        // loadingState replaces the DEFAULT initializer.
        this.handler = new Handler(Looper.getMainLooper());
        this.loadingState = loadingState;
    }

    @Override
    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public final boolean isLoading() {
        return loading;
    }
}
