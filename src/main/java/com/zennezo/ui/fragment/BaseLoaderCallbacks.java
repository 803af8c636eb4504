/*
 * Base for loader callbacks that route a loaded Outcome back to a fragment. onCreateLoader
 * delegates to createLoader with the fragment's context, and onLoadFinished goes through
 * processResult. There, a success is handed to applyResult, while a failure goes to deliverResult
 * and the loader is destroyed. pendingNotify links processResult and onLoaderReset, so that a
 * reset following that destroy does not also trigger onEmptyResult. The fields are typed Object so
 * that either constructor can fill them. The methods below cast them back to Fragment and
 * SelectionListener.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.account.AccountProfile;
import app.feed.model.FeedPage;
import app.sync2.ContextRequest;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;

public abstract class BaseLoaderCallbacks implements LoaderCallbacks {

    public final Object fragment;
    public final Object listener;
    /**
     * Set to true just before the failure-path destroy, so the following reset is absorbed once.
     * It is cleared at the start of every processResult.
     */
    public boolean pendingNotify;

    public BaseLoaderCallbacks(Fragment fragment, SelectionListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public BaseLoaderCallbacks(AccountProfile fragment, boolean pendingNotify, Parcelable listener) {
        this.fragment = fragment;
        this.pendingNotify = pendingNotify;
        this.listener = listener;
    }

    /**
     * The sync wrappers' step: called with the request and its result bundle once a sync write
     * applied (DeleteRecordWrapper, UpdateRecordWrapper). Page callbacks have no such step.
     */
    public void initLoader(ContextRequest request, Bundle extras) {
    }

    /**
     * Supplies the scroll helper. Its page is updated on success, and its onEmptyRetry runs after
     * every result.
     */
    public abstract EndlessScrollHelper createResultHolder(Loader loader);

    public abstract Loader createLoader(Context context, int id, Bundle extras);

    public abstract void deliverResult(Loader loader, Outcome outcome);

    public void applyResult(SelectionListener listener, Loader loader, Outcome outcome, FeedPage data) {
        listener.setDetails(data);
    }

    public void processResult(Loader loader, Outcome outcome) {
        // Cleared first so that a flag left over from an earlier failure cannot suppress a later
        // reset.
        pendingNotify = false;
        EndlessScrollHelper scrollHelper = createResultHolder(loader);
        Fragment host = (Fragment) fragment;
        // Results are applied only while the fragment is attached. A detached fragment skips
        // straight to onEmptyRetry.
        if (host.getHost() != null) {
            FeedPage feedPage = (FeedPage) outcome.getValue();
            if (outcome.getException() == null)
                applyResult((SelectionListener) listener, loader, outcome, feedPage);
            else
                deliverResult(loader, outcome);
            // The flag is raised before destroyLoader, so a reset delivered for this destroy only
            // clears the flag in onLoaderReset.
            if (outcome.getException() != null) {
                int id = loader.getId();
                pendingNotify = true;
                NavigationUtils.destroyLoader(LoaderManager.getInstance(host), id);
            } else {
                // On success, the helper's page follows the page number carried by the FeedPage.
                scrollHelper.page = feedPage.pageNumber;
            }
        }
        scrollHelper.onEmptyRetry();
    }

    public void onEmptyResult(SelectionListener listener) {

    }

    @Override
    public Loader onCreateLoader(int id, Bundle extras) {
        return createLoader(((Fragment) fragment).getContext(), id, extras);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        processResult(loader, (Outcome) data);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        if (((Fragment) fragment).getHost() != null) {
            // A reset after a failure only clears the flag. Any other reset while attached calls
            // onEmptyResult.
            if (!pendingNotify) {
                onEmptyResult((SelectionListener) listener);
            } else {
                pendingNotify = false;
            }
        }
    }

}
