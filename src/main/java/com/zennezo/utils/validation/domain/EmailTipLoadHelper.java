/*
 * Runs an email-suggestion lookup through the Android LoaderManager and reports the result to one
 * EmailTipLoaderCallback. loadTip packs the email and a loaded-from-page flag into a Bundle and
 * passes it to the base helper's load. onCreateLoader reads both back out, builds a
 * SuggestEmailLoader and switches the callback into its loading state. When that loader finishes
 * or is reset, deliverTip turns the loading state off and hands over the suggestion (null on
 * reset) with the loader's flag. The callback field is read on each delivery, so it can be set or
 * replaced after loading has started.
 */
package com.zennezo.utils.validation.domain;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.net.loaders.SuggestEmailLoader;
import com.zennezo.ui.view.EmailTipLoaderCallback;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.LoaderResponse;

import java.util.Objects;

public class EmailTipLoadHelper extends BaseLoaderHelper {

    /**
     * The key is built from the class name, e.g.
     * "com.zennezo.utils.validation.domain.EmailTipLoadHelper.EMAIL", so it cannot collide
     * with keys from other classes.
     */
    public static final String emailKey;
    static {
        Class cls = EmailTipLoadHelper.class;
        String packageName = cls.getName();
        emailKey = packageName + ".EMAIL";
    }

    // This is a key where SuggestEmailLoader load mode would be stored
    public static final String loadedFromPageKey;
    static {
        Class cls = EmailTipLoadHelper.class;
        String packageName = cls.getName();
        // Uses the same class-name prefix as emailKey, so only the suffix tells the two Bundle
        // keys apart.
        loadedFromPageKey = packageName + ".LOADED_FROM_PAGE";
    }

    /**
     * Returned by onCreateLoaderCallback; each method compares the loader id with getLoaderId, so
     * events for other loader ids are ignored.
     */
    public LoaderManager.LoaderCallbacks<LoaderResponse<String>> loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<String>>() {

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<String>> loader, LoaderResponse<String> data) {
            if (loader.getId() == getLoaderId()) {
                final String email = data.getData();
                // The cast holds because onCreateLoader only ever builds a SuggestEmailLoader for
                // this id.
                final boolean loadedFromPage = ((SuggestEmailLoader)loader).isLoadedFromPage();
                deliverTip(email, loadedFromPage);
            }
        }

        @NonNull
        @Override
        public Loader<LoaderResponse<String>> onCreateLoader(int id, @Nullable Bundle args) {
            // Without args or without the key the email is null and no loader is built;
            // loadedFromPage falls back to false, the Bundle.getBoolean default.
            final String email = args != null ? args.getString(emailKey) : null;
            final boolean loadedFromPage = args != null && args.getBoolean(loadedFromPageKey);
            // For a foreign id or a missing email, null is returned and the loading state is not
            // touched.
            if (id == getLoaderId() && email != null) {
                // Copied to a local so the null check and the call see the same reference even if
                // setCallback runs meanwhile.
                EmailTipLoaderCallback callback = EmailTipLoadHelper.this.callback;
                if (callback != null) {
                    callback.onLoadingState(true);
                }
                return new SuggestEmailLoader(getContext(), email, loadedFromPage);
            }
            return null;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<String>> loader) {
            if (loader.getId() == getLoaderId()) {
                final boolean loadedFromPage = ((SuggestEmailLoader)loader).isLoadedFromPage();
                // A reset delivers a null tip, so the callback sees the suggestion cleared, still
                // with the reset loader's flag.
                deliverTip(null, loadedFromPage);
            }
        }
    };

    /**
     * Without a callback, results are dropped silently.
     */
    @Nullable
    public EmailTipLoaderCallback callback;

    public EmailTipLoadHelper(@NonNull Context context,
                              @NonNull LoaderManager loaderManager,
                              int loaderId) {
        super(context, loaderManager, loaderId);
    }

    public void setCallback(@NonNull EmailTipLoaderCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
        return loaderCallbacks;
    }

    /**
     * Always switches the loading state off before handing over the tip, pairing with
     * onLoadingState(true) in onCreateLoader.
     */
    public final void deliverTip(String tip, boolean loadedFromPage) {
        EmailTipLoaderCallback callback = this.callback;
        if (callback != null) {
            callback.onLoadingState(false);
            callback.onEmailTipLoaded(tip, loadedFromPage);
        }
    }

    public void loadTip(@Nullable String email, boolean loadedFromPage) {
        // A null or empty email is ignored: no loader is touched and the callback is not notified.
        if (!TextUtils.isEmpty(email)) {
            try {
                // Null when no loader exists for this id, which leads to the final else branch.
                Loader<?> loader = getLoaderManager().getLoader(getLoaderId());
                Bundle args = new Bundle(2);
                args.putString(emailKey, email);
                args.putBoolean(loadedFromPageKey, loadedFromPage);
                if (loader instanceof SuggestEmailLoader) {
                    SuggestEmailLoader emailLoader = (SuggestEmailLoader) loader;
                    String pendingEmail = emailLoader.getEmail();
                    if (!Objects.equals(email, emailLoader.getEmailTip())
                        && !Objects.equals(email, pendingEmail)) {
                        load(args, true);
                    } else {
                        load(args, false);
                    }
                } else {
                    load(args, false);
                }
            } catch (IllegalStateException e) {
                e.getMessage();
            }
        }
    }
}
