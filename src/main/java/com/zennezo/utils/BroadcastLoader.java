/*
 * Loads an Outcome while listening for local broadcasts. On start it registers a
 * BreastfeedingActionReceiver, built with this loader, on LocalBroadcastManager for filter, then
 * calls the subclass's onLoadStarted and forces a load. On reset it unregisters the receiver and
 * drops the cached lastResult. A cached result is delivered again on start, and a fresh load runs
 * only when content changed or nothing is cached. Only one LoadListener may be registered at a
 * time.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.breastfeeding.BreastfeedingActionReceiver;
import app.taskloader.LoadListener;
import app.taskloader.Loader;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BroadcastLoader extends Loader {

    /**
     * Set by registerListener and cleared by unregisterListener's compareAndSet, so an unregister
     * call with no active registration does nothing.
     */
    public final AtomicBoolean listening = new AtomicBoolean();
    public final LocalBroadcastManager broadcastManager;
    public final BreastfeedingActionReceiver receiver;
    public final IntentFilter filter;
    public Outcome lastResult;
    public boolean pendingDelivery;

    public abstract void onLoadStarted(Context context);

    public abstract Outcome buildResult(Bundle data);

    public BroadcastLoader(Context context, IntentFilter mFilter) {
        super(context);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        filter = mFilter;
        receiver = new BreastfeedingActionReceiver(this, 13);
    }

    /**
     * Returns a copy, so changes made by the caller don't reach the filter the receiver is
     * registered with.
     */
    public final IntentFilter getFilter() {
        return new IntentFilter(filter);
    }

    @Override
    public final void onReset() {
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        if (lastResult != null) {
            lastResult = null;
        }
    }

    @Override
    public final void onStartLoading() {
        final Outcome cachedResult = lastResult;
        if (cachedResult != null && !isReset()) {
            lastResult = cachedResult;
            if (isStarted()) {
                deliverResult(cachedResult);
            }
        }
        // takeContentChanged also clears the changed flag, so a later start with no new change
        // returns here and keeps the cached result.
        if (!takeContentChanged() && lastResult != null) {
            return;
        }
        // Unregistering first keeps the receiver from being registered twice, which would make
        // LocalBroadcastManager deliver each broadcast to it twice; unregistering a receiver that
        // isn't registered does nothing.
        broadcastManager.unregisterReceiver(receiver);
        broadcastManager.registerReceiver(receiver, filter);
        onLoadStarted(getContext());
        forceLoad();
    }

    /**
     * The receiver stays registered while the loader is stopped; only onReset removes it.
     */
    @Override
    public final void onStopLoading() {}

    @Override
    public final void registerListener(int id, LoadListener listener) {
        listening.set(true);
        if (this.listener != null) {
            throw new IllegalStateException("There is already a listener registered");
        }
        this.listener = listener;
        this.kind = id;
    }

    @Override
    public final void unregisterListener(LoadListener listener) {
        if (listening.compareAndSet(true, false)){
            if (this.listener == null) {
                throw new IllegalStateException("No listener register");
            } else if (this.listener != listener) {
                throw new IllegalArgumentException("Attempting to unregister the wrong listener");
            } else {
                this.listener = null;
            }
        }
    }
}
