/*
 * Loader that receives its results as local broadcasts rather than computing them itself.
 * onStartLoading registers a receiver for the filter and calls onSubmitCommand. Each matching
 * intent then reaches onReceive, which maps it through onSuccess or onFailure by its status and
 * passes it to deliverResult. deliverResult caches the latest response, forwards it only while
 * started and releases the one it replaces, and onReset unregisters the receiver and releases the
 * cache.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.net.CommandResultReceiver;
import com.zennezo.net.Status;

public abstract class AbstractLoader<D> extends Loader<LoaderResponse<D>> {
    public final LoaderCommandResultReceiver commandReceiver;
    public final IntentFilter filter;
    /**
     * Latest delivered response; redelivered on each start and cleared on reset.
     */
    public LoaderResponse<D> cachedResponse;
    public boolean prettyErrorsEnabled;
    public LocalBroadcastManager broadcastManager;

    public AbstractLoader(Context context, IntentFilter filter) {
        super(context);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        this.filter = filter;
        commandReceiver = new LoaderCommandResultReceiver();
    }

    public abstract LoaderResponse<D> onSuccess(String action, Bundle result);

    public abstract void onSubmitCommand(Context context);

    /**
     * Status code, message chosen by prettyErrorsEnabled, and a CommandExecutionException with the
     * custom error code when no exception was serialized.
     */
    public LoaderResponse<D> onFailure(String action, Bundle bundle) {
        int code = Status.getStatusCode(bundle);
        String message = prettyErrorsEnabled
                ? UIUtils.getErrorMessage(getContext(), bundle).toString()
                : Status.getMessage(bundle);
        Exception cause = (Exception) bundle.getSerializable(
                Status.EXTRA_EXCEPTION_SERIALIZABLE);
        if (cause == null) {
            CommandExecutionException e = new CommandExecutionException(message);
            e.setErrorCode(Status.getCustomErrorCode(bundle));
            cause = e;
        }
        return new LoaderResponse<>(code, message, cause);
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle b = intent.getExtras();
        LoaderResponse<D> response = Status.getStatus(b) == Status.SUCCESS
                ? onSuccess(action, b) : onFailure(action, b);
        deliverResult(response);
    }

    @Override
    public void onReset() {
        super.onReset();

        onStopLoading();

        if (commandReceiver != null) {
            // Unregistering keeps results from a command still in flight away from a reset loader.
            broadcastManager.unregisterReceiver(commandReceiver);
        }

        if (cachedResponse != null) {
            onReleaseResources(cachedResponse);
            cachedResponse = null;
        }
    }

    public void onReleaseResources(LoaderResponse<D> response) {
        // Nothing to do.
    }

    @Override
    public void onStartLoading() {
        LoaderResponse<D> response = cachedResponse;
        if (response != null) {
            deliverResult(response);
        }

        // takeContentChanged runs first and so clears the content-changed flag on every start,
        // even when the cache is empty.
        if ((takeContentChanged() || (null == cachedResponse))) {
            // Unregistering first keeps the receiver from being added twice, which would deliver
            // each result twice. Registering before onSubmitCommand means an immediate result
            // broadcast is not missed.
            broadcastManager.unregisterReceiver(commandReceiver);
            broadcastManager.registerReceiver(commandReceiver, filter);
            onSubmitCommand(getContext());
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
    }

    @Override
    public void deliverResult(LoaderResponse<D> response) {
        if (isReset()) {
            // A loader may receive a load result before it is reset
            // Ignore
            // Clean up the resources
            if (response != null) {
                onReleaseResources(response);
            }
            return;
        }

        LoaderResponse<D> old = cachedResponse;
        cachedResponse = response;

        // A stopped loader still caches the response, so the next onStartLoading delivers it.
        if (isStarted()) {
            super.deliverResult(response);
        }

        // The replaced response is released only after the new one is cached and delivered, and
        // never when the same object arrives again.
        if (old != null && old != response) {
            onReleaseResources(old);
        }
    }

    public final IntentFilter getFilter() {
        // A copy, so callers cannot change the filter the receiver was registered with.
        return new IntentFilter(filter);
    }

    public void setPrettyErrorsEnabled(boolean enable) {
        prettyErrorsEnabled = enable;
    }

    public class LoaderCommandResultReceiver extends CommandResultReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AbstractLoader.this.onReceive(context, intent);
        }
    }
}
