/*
 * Declares a configurable source of in-app consent configuration: setters for account, locale,
 * callback and a loader context, plus connect, with errors, loading changes and the resulting
 * ConsentConfig reported through Callback.
 */
package com.zennezo.consent

import android.accounts.Account
import android.content.Context

import androidx.loader.app.LoaderManager

import com.zennezo.consent.inappconsent.ConsentConfig
import com.zennezo.consent.inappconsent.Error

import java.util.Locale

interface InAppConsentProvider {

    interface Callback {

        fun onError(e: Error)

        fun onLoadingStateChanged(isLoading: Boolean)

        fun onResult(data: ConsentConfig)
    }

    /**
     * Accepts null, so a provider may be configured without an account.
     */
    fun account(account: Account?)

    fun locale(locale: Locale)

    fun callback(callback: Callback?)

    /**
     * Takes the LoaderManager and the id under which the provider's loader is registered.
     */
    fun loader(context: Context, lm: LoaderManager, loaderId: Int)

    fun connect()
}
