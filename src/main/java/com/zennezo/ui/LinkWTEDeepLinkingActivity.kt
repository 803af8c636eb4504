/*
 * Opens an incoming link in the in-app web view and then closes. The link is tracked and forwarded
 * when the launch is direct, or when the referrer text starts with "Notification_".
 * HardStopConsentLauncher is then given the profile and request code 1. When it returns true, the
 * link is not opened here. Instead, onResultReceived restarts this activity with the same intent
 * once request 1 comes back with RESULT_OK, and onCreate runs again. Otherwise, any email_type
 * query value is stored and WebViewLauncher opens the link's URL.
 */
package com.zennezo.ui

import app.account.AccountUtil
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.HardStopConsentLauncher
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.ReferrerHelper
import com.zennezo.utils.SharedStore

open class LinkWTEDeepLinkingActivity : BaseOverlayActivity() {
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data = intent?.data
        // Without a URI there is nothing to open, so the activity closes before any tracking.
        if (data == null) {
            finish()
            return
        }

        val isApp = directLaunch
        val x = ReferrerHelper.getReferrer(this)

        if (isApp) {
            tracker.trackDeepLink(data, x)
            tracker.forwardDeepLink(data, x)
        } else if (x != null) {
            val lx = x.toString()
            if (lx.startsWith("Notification_")) {
                tracker.apply {
                    trackDeepLink(data, x)
                    forwardDeepLink(data, x)
                }
            }
        }

        //
        // Show the hard-stop consent first if it is required
        //

        val consented = HardStopConsentLauncher.launchHardStopConsent(
            this,
            AccountUtil.getProfile(this),
            1
        )
        // Returning here keeps the activity alive so that onResultReceived can receive request 1.
        if (consented) {
            return
        }

        //
        // Store the email type if any and open the link
        //

        val token = ParcelWebUriUtils.getQueryParamIgnoreCase(data, "email_type")
        val sharedPreferencesHolder = SharedStore.SHARED_STORE
        // The value is stored only when the link carries a non-empty email_type. Matching of the
        // parameter name ignores case.
        if (!TextUtils.isEmpty(token)) {
            sharedPreferencesHolder.putValue(token, "email_type")
        }
        val url = data.toString()
        WebViewLauncher().apply {
            copyTrackingFrom(this@LinkWTEDeepLinkingActivity)
            this.url = url
            // shareEnabled and ssoEnabled each come from a separate host check on the same link.
            shareEnabled = ParcelWebUriUtils.isAppHostForFragment(this@LinkWTEDeepLinkingActivity, data)
            ssoEnabled = ParcelWebUriUtils.isAppHostForContext(this@LinkWTEDeepLinkingActivity, data)
            community = isApp
            pageId = url
            launch(this@LinkWTEDeepLinkingActivity)
        }
        finish()
    }

    final override fun onResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        if (1 == requestCode
            && Activity.RESULT_OK == resultCode
        ) {
            // consented
            finish()
            val intent = intent
            // The relaunch happens only when the intent carries no URI grants and targets this
            // exact class. It reuses the original intent, so onCreate runs again on the same link.
            if (CommonUtils.hasNoUriGrants(intent)
                && intent.component != null
                && intent.component!!.className == javaClass.name
            ) {
                startActivity(intent)
            }
        }
    }

    companion object {
        const val NO_REQUEST = 0
    }
}
