/*
 * Debounces RecyclerView scrolling for paging. Each scroll event runs its dx/dy through
 * loadingState.loadingState and adds the result to a running count, then reschedules one pending
 * task to run 100 ms after the latest event. All state lives in the shared LoadingStateHelper,
 * including the loading flag that LoadingListener reads and writes.
 */
package com.zennezo.ui.fragment;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.feeding.FragmentCallbackHolder;

import app.dispatch.TaskDispatcher;

import java.lang.ref.WeakReference;

public final class PagingScrollListener extends RecyclerView.OnScrollListener implements LoadingListener {

    public final LoadingStateHelper loadingState;

    public PagingScrollListener(@NonNull final FragmentCallbackHolder host,
                                @NonNull final IntPairFunction nextLoader) {
        this.loadingState = new LoadingStateHelper(host, nextLoader);
    }

    @Override
    public final void setLoading(boolean loading) {
        loadingState.loading = loading;
    }

    @Override
    public final boolean isLoading() {
        return loadingState.loading;
    }

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        final LoadingStateHelper loadingState = this.loadingState;
        // The RecyclerView is held by weak reference and captured only on the first scroll event.
        if (loadingState.listenerRef == null) {
            loadingState.listenerRef = new WeakReference<>(recyclerView);
        }

        // Each event's result is added to the running total rather than replacing it.
        loadingState.retryCount = loadingState.retryCount + loadingState.loadingState.apply(dx, dy);
        // Debounce: run the pending task 100 ms after the last scroll event
        final Handler handler = loadingState.handler;
        final TaskDispatcher loadRunnable = loadingState.timeoutRunnable;
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, 100L);
    }
}
