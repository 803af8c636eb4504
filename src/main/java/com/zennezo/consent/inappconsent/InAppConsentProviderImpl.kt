/*
 * Loads a ConsentConfig through a LoaderManager and reports loading state, results and errors to a
 * callback. loader() must run before connect(), which throws IllegalStateException otherwise. The
 * account, callback and locale setters only store values, and connect() later packs account, type
 * and country into the loader arguments. The shared consentDataCallback creates a ConsentLoader
 * from those arguments and forwards its outcome.
 */
package com.zennezo.consent.inappconsent

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zennezo.ZenneZoConfig
import com.zennezo.consent.InAppConsentProvider
import com.zennezo.ui.LoaderUtils
import com.zennezo.utils.LoaderResponse
import java.util.Locale

class InAppConsentProviderImpl(val type: Int) : InAppConsentProvider {

    private var context: Context? = null

    private var loaderManager: LoaderManager? = null

    private var loaderId = -1

    private var callback: InAppConsentProvider.Callback? = null

    private var account: Account? = null

    /**
     * Holds the region code only, "US" until locale() is called.
     */
    private var country: String = Locale.US.country // Initialize by default

    private val consentDataCallback = object : LoaderManager.LoaderCallbacks<LoaderResponse<ConsentConfig>> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResponse<ConsentConfig>> {
            val context = context
            // The context is set only by loader(), and connect() always supplies args.
            if (args == null || context == null) {
                throw IllegalStateException()
            }
            val account: Account? = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT)
            // Defaults to -1 when the argument is missing.
            val type = args.getInt("InAppConsentProvider.TYPE", -1)  // An invalid type
            val country = args.getString("InAppConsentProvider.COUNTRY", null)
            return ConsentLoader(context, account, type, country)
        }

        override fun onLoadFinished(loader: Loader<LoaderResponse<ConsentConfig>>,
                                    data: LoaderResponse<ConsentConfig>) {
            // Success is decided only by the absence of an exception; data.data is passed on as
            // is, even if null.
            if (data.exception == null) {
                callback?.onResult(data.data)
            } else {
                callback?.onError(Error(data.responseCode, data.message, data.exception))
                // Destroying the failed loader means the next connect() creates a new one through
                // initLoader instead of redelivering the cached failure.
                loaderManager?.also {
                    LoaderUtils.destroyLoader(it, loaderId)
                }
            }
            // Loading is cleared after the result or error has been reported.
            setLoading(false)
        }

        override fun onLoaderReset(loader: Loader<LoaderResponse<ConsentConfig>>) {
        }
    }

    override fun connect() {
        val lm = loaderManager ?: throw IllegalStateException("Call #loader(LoaderManager, int) method first")
        val existingLoader = lm.getLoader<LoaderResponse<ConsentConfig>>(loaderId)
                as ConsentLoader?
        val restart = existingLoader != null && existingLoader.run {
            account != this@InAppConsentProviderImpl.account ||
                    type != this@InAppConsentProviderImpl.type ||
                    country != this@InAppConsentProviderImpl.country
        }
        val args = Bundle(3).apply {
            putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account)
            putInt("InAppConsentProvider.TYPE", type)
            putString("InAppConsentProvider.COUNTRY", country)
        }
        // The callback must be set before this call to receive the loading-started notification.
        setLoading(true)
        if (restart) {
            lm.restartLoader(loaderId, args, consentDataCallback)
        } else {
            lm.initLoader(loaderId, args, consentDataCallback)
        }
    }

    override fun loader(context: Context, lm: LoaderManager, loaderId: Int) {
        this.context = context
        this.loaderManager = lm
        this.loaderId = loaderId
    }

    private fun setLoading(isLoading: Boolean) {
        callback?.onLoadingStateChanged(isLoading)
    }

    override fun account(account: Account?) {
        this.account = account
    }

    override fun callback(callback: InAppConsentProvider.Callback?) {
        this.callback = callback
    }

    override fun locale(locale: Locale) {
        // Keeps only the region, so a locale with language "en" and country "GB" yields "GB".
        this.country = locale.country
    }

    companion object
}
