/*
 * Lifecycle observer for VendorListTvFragment that acts only on ON_RESUME and ignores every other
 * event. Kind 1 calls onParentResumed on vendorDetailTVFragment, and kind 2 calls
 * requestInitialFocus on googleVendorDetailTVFragment. Kind 3 clears focus from the reject, accept
 * and confirm buttons. Kind 0 and any other kind pick the first visible card or non-empty policy
 * link of a detail fragment, mark it important for accessibility and post a z_2 task on it after
 * 1000 ms.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import androidx.core.view.z_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.lansano.otpublishers.headless.Internal.OTUtils

// kind selects which detail view gets focus handling when the lifecycle resumes
class ResumeFocusObserver(private val owner: VendorListTvFragment, private val kind: Int) :
    LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    val g = owner.googleVendorDetailTVFragment
                    // The first match wins: consentCard if it is visible, otherwise tvPolicyUrl if
                    // OTUtils finds its text non-empty. If neither matches, the target is null and
                    // no task is posted.
                    val target = when {
                        g.consentCard.visibility == View.VISIBLE -> g.consentCard
                        OTUtils.isNullOrEmpty(g.tvPolicyUrl.text.toString()).not() -> g.tvPolicyUrl
                        else -> null
                    }
                    target?.let { t ->
                        t.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        t.postDelayed(z_2(t, 8), 1000)
                    }
                }
            }
            1 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    owner.vendorDetailTVFragment.onParentResumed()
                }
            }
            2 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    owner.googleVendorDetailTVFragment.requestInitialFocus()
                }
            }
            3 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    with(owner) {
                        // All three buttons have their focus cleared, whichever of them held it.
                        btnVlReject.clearFocus()
                        btnVlAccept.clearFocus()
                        btnVlConfirm.clearFocus()
                    }
                }
            }
            else -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    owner.vendorDetailTVFragment.requestInitialFocus()
                    val vdf = owner.vendorDetailTVFragment
                    // requestInitialFocus has already run at this point. The search checks
                    // consentCard, legIntCard, tvPolicyUrl and tvPolicyLiUrl in that order. For
                    // example, with consentCard hidden and legIntCard visible, legIntCard gets the
                    // task even if both URLs have text.
                    val target = when {
                        vdf.consentCard.visibility == View.VISIBLE -> vdf.consentCard
                        vdf.legIntCard.visibility == View.VISIBLE -> vdf.legIntCard
                        OTUtils.isNullOrEmpty(vdf.tvPolicyUrl.text.toString()).not() -> vdf.tvPolicyUrl
                        OTUtils.isNullOrEmpty(vdf.tvPolicyLiUrl.text.toString()).not() -> vdf.tvPolicyLiUrl
                        else -> null
                    }
                    target?.let { t ->
                        t.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        // Kind 0 posts z_2 with argument 8 on its target, while this branch uses
                        // 7; both wait 1000 ms.
                        t.postDelayed(z_2(t, 7), 1000)
                    }
                }
            }
        }
    }
}
