package com.zennezo.commons.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loader that keeps the last delivered result and releases
 * results that are no longer needed.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    /**
     * Static and shared by all subclasses, so every loader instance gets a distinct number in its
     * log tag.
     */
    public static final AtomicInteger sInstanceCounter = new AtomicInteger(0);

    @NonNull
    public final String mLogTag = getClass().getName() + sInstanceCounter.getAndIncrement();
    public D mResult;

    public AsyncLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D result) {
        if (isReset()) {
            // A late result came in while the Loader
            // was reset. We don't need the returned
            // results, so release them.
            if (result != null) {
                onReleaseResources(result);
            }
            return;
        }

        // Hold on to a reference to the old result
        // so it can be released after delivery.
        D oldResult = null;
        // Redelivering the same object, as onStartLoading does with the cached result, releases
        // nothing.
        if (mResult != result) {
            oldResult = mResult;
            mResult = result;
        }

        // If the Loader is in a started state, deliver the results to the
        // client. The superclass method does this for us.
        if (isStarted()) {
            // Delivery comes before the old result is released, so the client has the new result
            // before the old one is freed.
            super.deliverResult(result);
        }
        // Invalidate the old results.
        if (oldResult != null) {
            onReleaseResources(oldResult);
        }
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(D result) {
        super.onCanceled(result);
        // Release the canceled result.
        if (result != null) {
            onReleaseResources(result);
        }
    }

    /**
     * Handles a request to completely reset the Loader
     */
    @Override
    public void onReset() {
        super.onReset();

        // Ensure the loader is stopped to cancel the task
        // just in case.
        onStopLoading();

        // Release the existing result if there is one.
        if (mResult != null) {
            onReleaseResources(mResult);
            mResult = null;
        }
    }

    /**
     * Handles a request to start the Loader
     */
    @Override
    public void onStartLoading() {
        if (mResult != null) {
            // Deliver any previously loaded result immediately.
            deliverResult(mResult);
        }
        // Has something changed or are we without a result?
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    /**
     * A timeout of zero or less returns at once. After an interruption the error is logged and the
     * thread's interrupted status stays cleared, so callers cannot see the interrupt.
     */
    public void sleep(long timeout) {
        if (timeout > 0) {
            try {
                // Wait for a while.
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                Log.e(getLogTag(), "cannot sleep", e);
            }
        }
    }

    @NonNull
    public String getLogTag() {
        return mLogTag;
    }

    /**
     * Hook for subclasses, called only with non-null results the loader no longer holds. The
     * default does nothing.
     */
    public void onReleaseResources(@NonNull D fragment) {
        // Do nothing
    }

}
