/*
 * Reacts only to ON_RESUME of an observed lifecycle on behalf of ConsentDetailFragment. In mode 0
 * it picks one view on the fragment's consentFragment to receive focus later. Any other mode asks
 * consentFragment to refresh its UI.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View

import androidx.core.view.z_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle observer
 */
class TvLifecycleObserver(
    val fragment: ConsentDetailFragment,
    val mode: Int
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        with(fragment) {
            when (mode) {
                0 -> {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        if (consentFragment != null) {
                            // find view to set focus to
                            var view: View? = null
                            with(consentFragment!!) {
                                // Views are checked in priority order. The partners link wins when
                                // the config flag is true, and optBoolean yields false for a
                                // missing key. Otherwise the first visible view among purposes,
                                // vendors and buttons is used. If none is visible, nothing is
                                // focused.
                                if (configObject!!.optBoolean("IS_PARTNERS_LINK")) {
                                    view = partnersLinkView
                                } else if (purposesView!!.visibility == View.VISIBLE) {
                                    view = purposesView
                                } else if (vendorsView!!.visibility == View.VISIBLE) {
                                    view = vendorsView
                                } else if (buttonView!!.visibility == View.VISIBLE) {
                                    view = buttonView
                                }
                            }
                            if (view != null) {
                                view!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
                                // The view becomes accessible at once, and the z_2 runnable is
                                // posted with a 1000 ms delay.
                                view!!.postDelayed(z_2(view!!, 9), 1000)
                            }
                        }
                    }
                }

                else -> {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // consentFragment must be set by resume; if it is null, the !! operator
                        // throws NullPointerException.
                        consentFragment!!.updateUi()
                    }
                }
            }
        }
    }
}
