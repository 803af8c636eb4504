/*
 * Opens the target URL of a profile view action through DeepLinkHandler. Mode 0 tags the link with
 * the Update_profile/Complete_profile pair, and every other mode uses
 * Initial_registration/Additional_info. A null or empty target does nothing, and so does a null
 * built intent.
 */
package com.zennezo.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.utils.ViewActionListener
import app.deeplink.DeepLinkHandler

class ProfileActionListener(
    host: BaseFragment,
    val mode: Int
) : ViewActionListener {

    override fun onViewAction(view: View, host: Any, target: String?) {
        when (mode) {
            0 -> {
                if (!TextUtils.isEmpty(target)) {
                    val context = view.context
                    val h = DeepLinkHandler()
                    h.setUrl(target)
                    h.feedId = "Update_profile"
                    h.batchId = "Complete_profile"
                    // When buildViewIntent returns null, no activity is started and nothing is
                    // reported.
                    val i: Intent? = h.buildViewIntent(context)
                    if (i != null) {
                        context.startActivity(i)
                    }
                }
            }
            else -> {
                if (!TextUtils.isEmpty(target)) {
                    val context = view.context
                    val h = DeepLinkHandler()
                    h.setUrl(target)
                    h.feedId = "Initial_registration"
                    h.batchId = "Additional_info"
                    val i: Intent? = h.buildViewIntent(context)
                    if (i != null) {
                        context.startActivity(i)
                    }
                }
            }
        }
    }
}
