/*
 * Resolves an AddressSuggestion into a Place off the main thread through the androidx loader
 * framework. Helper.load records the resolver, autocomplete and suggestion, and the shared
 * callback then builds a PlaceResolveLoader from those fields for the helper's loader id. When
 * loading finishes, the loader is destroyed and the response's data goes to the abstract
 * onPlace(int, Place); a reset delivers null instead.
 */
package com.zennezo.address;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.LoaderResponse;

import java.net.HttpURLConnection;

public class PlaceResolveLoader extends AsyncLoader<LoaderResponse<Place>> {

    public final Resolver resolver;
    public final Autocomplete autocomplete;
    public final AddressSuggestion suggestion;

    public PlaceResolveLoader(
            @NonNull Context context,
            @NonNull Resolver resolver,
            @NonNull Autocomplete autocomplete,
            @NonNull AddressSuggestion suggestion)
    {
        super(context);
        this.resolver = resolver;
        this.autocomplete = autocomplete;
        this.suggestion = suggestion;
    }

    @Override
    public LoaderResponse<Place> loadInBackground() {
        try {
            Place place = resolver.getPlace(autocomplete, suggestion);
            return new LoaderResponse<>(place);
        }
        catch (Exception ex) {
            return new LoaderResponse<>(HttpURLConnection.HTTP_INTERNAL_ERROR, "", ex);
        }
    }

    @NonNull
    public Autocomplete getAutocomplete() {
        return autocomplete;
    }

    @NonNull
    public Resolver getResolver() {
        return resolver;
    }

    @NonNull
    public AddressSuggestion getSuggestion() {
        return suggestion;
    }

    /**
     * Loader helper that resolves an address suggestion into a place
     */
    public static abstract class Helper extends BaseLoaderHelper {
        /**
         * Read by onCreateLoader, so load must set them before the loader is created.
         */
        public Resolver resolver;
        public Autocomplete autocomplete;
        public AddressSuggestion suggestion;

        public LoaderManager.LoaderCallbacks<LoaderResponse<Place>> callback = new LoaderManager.LoaderCallbacks<LoaderResponse<Place>>() {
            @Override
            public void onLoadFinished(Loader<LoaderResponse<Place>> loader, LoaderResponse<Place> data) {
                final int loaderId = loader.getId();
                // Only the helper's own loader id is handled, and that loader is destroyed through
                // LoaderUtils before the result is passed on.
                if (loaderId == getLoaderId()) {
                    LoaderUtils.destroyLoader(getLoaderManager(), loaderId);
                    onPlace(loader, data);
                }
            }

            @Override
            public Loader<LoaderResponse<Place>> onCreateLoader(int id, Bundle args) {
                final int loaderId = id;
                // Unknown ids get null.
                if (loaderId == getLoaderId()) {
                    return new PlaceResolveLoader(getContext(), resolver, autocomplete, suggestion);
                }
                return null;
            }

            @Override
            public void onLoaderReset(Loader<LoaderResponse<Place>> loader) {
                // A reset delivers null so the subclass can drop any Place it shows.
                onPlace(loader.getId(), null);
            }

        };

        public Helper(@NonNull Context context, @NonNull LoaderManager loaderManager, int loaderId) {
            super(context, loaderManager, loaderId);
        }

        public void load(
                @NonNull Resolver resolver,
                @NonNull Autocomplete autocomplete,
                @NonNull AddressSuggestion suggestion) {
            this.resolver = resolver;
            this.autocomplete = autocomplete;
            this.suggestion = suggestion;
            int loaderId = getLoaderId();
            PlaceResolveLoader loader = (PlaceResolveLoader) (Loader<?>) getLoaderManager()
                .getLoader(loaderId);
            // AddressSuggestion does not override equals, so this compares identity: an existing
            // loader holding a different object counts as changed even if the text is the same.
            // With no existing loader the flag is false.
            boolean suggestionChanged = loader != null && !suggestion.equals(loader.getSuggestion());
            load(null, suggestionChanged);
        }

        public abstract void onPlace(int loaderId, @Nullable Place place);

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return callback;
        }

        /**
         * Unwraps the response and forwards its data with the loader id.
         */
        public void onPlace(Loader<LoaderResponse<Place>> loader, LoaderResponse<Place> data) {
            onPlace(loader.getId(), data.getData());
        }
    }
}
