/*
 * Turns the result of the in-app message loader with id 3 into a launched message screen, and also
 * schedules impressions for the profile selector. onCreateLoader builds an InAppMessageLoader from
 * the account in the args bundle. onLoadFinished unwraps the Outcome and picks the full-screen or
 * bottom-sheet activity by the message's template, then raises that message's display count in
 * shared preferences. Every finished load ends by handing the loader id to
 * NavigationUtils.destroyLoader.
 */
package com.zennezo.ui

import android.accounts.Account
import android.os.Bundle
import androidx.core.content.edit
import androidx.loader.app.LoaderManager
import androidx.loader.app.LoaderManager.LoaderCallbacks
import androidx.loader.content.Loader
import app.util.AbstractEncoder
import com.zennezo.inappmessages.InAppMessageActivity
import com.zennezo.inappmessages.InAppMessageBottomSheetActivity
import com.zennezo.utils.Outcome
import compat.BundleUtils
import config.AppConstants
import impression.Impression
import app.dispatch6.InAppMessageLoader
import app.dispatch6.MessageResult
import app.inappmessage.InAppMessagePreferences
import app.log.CrashLog

class InAppMessageLoaderCallbacks(@JvmField val activity: MainActivity) :
    LoaderCallbacks<Any?> {
    /**
     * Schedules or cancels the profile selector impression, keyed by "profile_selector" plus the
     * fragment state's text2, so text2 "_home" gives "profile_selector_home". Nothing happens
     * without consent callbacks or when the fragment state is not displayable. An impression
     * already held under the key is left untouched in both cases.
     */
    fun showProfileSelector(shouldShowImmediately: Boolean) {
        val fragment = activity.consentCallbacks ?: return
        val trackable = activity.fragmentState
        if (!trackable.isDisplayable) return
        if (shouldShowImmediately) {
            activity.tracker.trackProfileSelectorTap(trackable, "expand")
        }
        val mode = trackable.label
        val desc = "profile_selector" + trackable.text2
        if (!fragment.containsImpression(desc)) {
            if (shouldShowImmediately) {
                val lbl = trackable.action2
                fragment.scheduleImpression(
                    Impression(
                        desc, mode, "profile_selector",
                        "profile_selector_expanded", lbl
                    )
                )
            } else {
                fragment.cancelPending(desc)
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        return when (id) {
            3 -> {
                // args must be non-null and carry the account under EXTRA_ACCOUNT; message 10 of
                // MainActivityHandler builds such a bundle.
                val account = BundleUtils.getParcelableCompat(args!!, AppConstants.EXTRA_ACCOUNT, Account::class.java)
                InAppMessageLoader(activity, account, activity.inAppMessagePrefs!!)
            }
            else -> throw IllegalArgumentException("No loader for id = $id")
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val loaderData = (data as Outcome<*>).value as MessageResult?
        if (loaderData != null) {
            val message = loaderData.message
            val prefs = activity.inAppMessagePrefs
            // With no message or no preferences nothing is launched, and the loader is still
            // destroyed below.
            if (message != null && prefs != null) {
                // The launcher reads only the holder's owner: these callbacks and their activity.
                val provider = androidx.core.view.e_2(this, 0)
                when (message.template) {
                    "fullscreen" -> AbstractEncoder.launchInAppActivity(
                        message,
                        provider,
                        InAppMessageActivity::class.java
                    )
                    "bottom_sheet" -> AbstractEncoder.launchInAppActivity(
                        message,
                        provider,
                        InAppMessageBottomSheetActivity::class.java
                    )
                    else -> {
                        // An unsupported template is logged and its loader destroyed before
                        // returning, so it is never counted as displayed.
                        CrashLog.logError(
                            "InAppMessageViewFactory",
                            "Unsupported template = " + message.template +
                                    ", id = " + message.messageId
                        )
                        NavigationUtils.destroyLoader(LoaderManager.getInstance(activity), loader.id)
                        return
                    }
                }
                val id = message.messageId
                // Count how many times this message has been displayed
                synchronized(InAppMessagePreferences.LOCK) {
                    val key = "wipm_msg_display_count_$id"
                    val count = prefs.preferences.getInt(key, 0)
                    prefs.preferences.edit {
                        putInt(key, count + 1)
                    }
                }
            }
        }
        NavigationUtils.destroyLoader(LoaderManager.getInstance(activity), loader.id)
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}

}
