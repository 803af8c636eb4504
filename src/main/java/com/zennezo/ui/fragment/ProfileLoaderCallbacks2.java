/*
 * Loader callbacks plus lifecycle-listener registration for an article fragment. onCreateLoader
 * shows progress and hides any snackbar. For id 1 only, it builds a resolving loader from a page
 * state and a baby gender string in the args bundle. onLoadFinished hands the resolved spans to
 * the fragment when attached, destroys the loader on failure, then hides progress and shows the
 * outcome message. The two item callbacks register or unregister a listener with the fragment's
 * lifecycle helper.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.helpers.AppHelpers;
import app.loaders.ArticleSpans;
import app.loaders.ResolvingLoader;
import loader2.LoaderCallbacks;
import app.taskloader.Loader;
import androidx.loader.app.LoaderManager;
import app.ads2.PageState;

public final class ProfileLoaderCallbacks2 implements ItemCallback, LoaderCallbacks {

    public final NativeArticleFragment2 fragment;

    public ProfileLoaderCallbacks2(NativeArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener listener) {
        fragment.lifecycleHelper.register(listener);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader loader = null;
        NativeArticleFragment2 f = fragment;
        // Progress and snackbar change for every id, including ids for which no loader is built
        // and null is returned.
        f.setProgressVisible(true);
        f.dismissSnackbar();
        if (id == 1) {
            PageState summary = AppHelpers.getParcelableCompat(bundle,
                    NativeArticleFragment2.SUMMARY_KEY, PageState.class);
            loader = new ResolvingLoader(f.requireContext(), summary,
                    bundle.getString(NativeArticleFragment2.BABY_GENDER_KEY));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        ArticleSpans resolvedVariables = (ArticleSpans) outcome.getValue();
        NativeArticleFragment2 f = fragment;
        if (f.getHost() != null) {
            // Called on failure too, with whatever value the outcome holds, which can be null.
            f.setAdContent(resolvedVariables);
            if (outcome.getException() != null)
                NavigationUtils.destroyLoader(LoaderManager.getInstance(f), loader.getId());
        }
        // These two calls run whether or not the fragment is attached. The snackbar's second
        // argument is true exactly when no spans came back.
        f.setProgressVisible(false);
        f.showSnackbar(outcome.getMessage(), resolvedVariables == null);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener listener) {
        fragment.lifecycleHelper.unregister(listener);
    }
}
