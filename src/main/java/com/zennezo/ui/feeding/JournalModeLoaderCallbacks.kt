package com.zennezo.ui.feeding

import android.accounts.Account
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.JournalModeResponse
import app.consent.util.IntentActions
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome
import compat.BundleUtils

/**
 * The My Journal mode of a journal entry screen (loader 9, JournalModeLoader on the account under
 * EXTRA_ACCOUNT): kind 0 is JournalSymptomsFragment (its symptom list and supporting content
 * follow the mode), kind 1 JournalWeightFragment. Both track the screen under the mode's role.
 */
class JournalModeLoaderCallbacks(
    @JvmField val fragment: JournalFragment<*>,
    @JvmField val kind: Int,
) : LoaderManager.LoaderCallbacks<Any> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        require(id == 9) { "Unsupported loader id=$id" }
        val account = BundleUtils.getParcelableCompat(
            args!!, IntentActions.EXTRA_ACCOUNT, Account::class.java
        )
        @Suppress("UNCHECKED_CAST")
        return JournalModeLoader(fragment.requireContext(), account)
    }

    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        val result = data as Outcome<*>
        // A failed load is not kept, so the next view asks again.
        if (result.exception != null) {
            NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.id)
        }
        val mode = (result.value as JournalModeResponse?)?.mode ?: 0
        when (kind) {
            0 -> {
                val f = fragment as JournalSymptomsFragment
                // An entry being edited keeps the mode it was saved with.
                if (f.isEditingSession) return
                f.symptomsMode = mode
                f.trackingType = roleOf(mode)
                f.applySymptomsMode(mode)
                f.loadSupportContent(mode, 9)
            }
            else -> (fragment as JournalWeightFragment).trackingType = roleOf(mode)
        }
        // The screen view waited for the role (isDisplayable).
        fragment.trackScreenIfVisible()
    }

    override fun onLoaderReset(loader: Loader<Any>) {
    }

    companion object {
        /**
         * The tracking role of a journal mode, as the symptoms entry's profile mode is tracked:
         * 1 "preg", 2 "baby", 4 "healing", any other "ttc".
         */
        @JvmStatic
        fun roleOf(mode: Int): String = when (mode) {
            1 -> "preg"
            2 -> "baby"
            4 -> "healing"
            else -> "ttc"
        }
    }
}
