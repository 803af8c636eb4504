/*
 * Handles a click on behalf of a host held by WeakClickListener, dispatching on mode. The host and
 * payload are cast to the types that mode expects, so a mismatch throws ClassCastException. The
 * general constructor takes any mode. The offer constructor fixes the mode to offer submission
 * with the Leadgen as payload.
 */
package com.zennezo.ui

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.Lifecycle
import loader2.LoaderManager
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment
import com.zennezo.ui.fragment.discussion.InitialLoadAction
import com.zennezo.ui.fragment.discussion.MessageRange
import app.forms2.Leadgen
import app.offers.OffersFragment

class ViewActionListener2 : WeakClickListener {

    val mode: Int
    /**
     * Its type depends on mode: a Bundle for retry, an Intent for mode 1, a MessageRange for mode
     * 2, an InitialLoadAction for mode 3, and a Leadgen for submitting an offer.
     */
    val payload: Parcelable?

    constructor(host: Any?, payload: Parcelable?, mode: Int) : super(host) {
        this.mode = mode
        this.payload = payload
    }

    constructor(host: OffersFragment, offer: Leadgen) : super(host) {
        payload = offer
        mode = MODE_SUBMIT_OFFER
    }

    override fun onViewClicked(view: View?, host: Any?) {
        when (mode) {
            MODE_PROCEED_RETRY -> {
                val activity = host as SurveyActivity
                // A retry runs only while the activity is resumed. Progress and the loading flag
                // are set before loader 1 restarts with the payload as its arguments.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    activity.showProgressOverlay(true)
                    activity.loading = true
                    val manager = LoaderManager.getInstance(activity)
                    val callbacks = activity.syncCallbacks
                    manager.restartLoader(1, payload as Bundle?, callbacks)
                }
            }
            MODE_FIND_NEW_INTENT -> (host as PregnancySummaryFragment).startActivity(payload as Intent)
            MODE_SCROLL_TO_NEW_MESSAGE -> {
                val fragment = host as CommunityMessagesLinearFragment
                // When scrollToPendingPosition returns false, the range is stored as pending for a
                // later scroll. Mode 3 does the same with a target.
                if (!fragment.scrollToPendingPosition()) fragment.setPendingPosition(payload as MessageRange)
            }
            MODE_SCROLL_TO_TARGET_MESSAGE -> {
                val fragment = host as CommunityMessagesTreeFragment
                if (!fragment.scrollToPendingTarget()) fragment.setPendingTarget(payload as InitialLoadAction)
            }
            else -> {
                val fragment = host as OffersFragment
                if (fragment.isResumed) {
                    fragment.submitOffer(payload as Leadgen)
                }
            }
        }
    }

    companion object {
        private const val MODE_PROCEED_RETRY = 0
        private const val MODE_FIND_NEW_INTENT = 1
        private const val MODE_SCROLL_TO_NEW_MESSAGE = 2
        private const val MODE_SCROLL_TO_TARGET_MESSAGE = 3
        private const val MODE_SUBMIT_OFFER = 4
    }
}
