/*
 * Key listener for TVPCDetailFragment. When the key resolved by TextFormatter.resolveKeyCode is
 * D-pad left, it calls toggleConsentSelection for kind 0 or toggleLegIntSelection for any other
 * kind.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.KeyEvent
import android.view.View
import ads2.TextFormatter

// kind selects which selection is toggled on a D-pad left press
class LeftKeyListener(private val owner: TVPCDetailFragment, private val kind: Int) :
    View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return when (kind) {
            // Returning true consumes the left press; any other key returns false and keeps its
            // default handling. event must be non-null.
            0 -> if (TextFormatter.resolveKeyCode(keyCode, event!!) == KeyEvent.KEYCODE_DPAD_LEFT) {
                owner.toggleConsentSelection()
                true
            } else {
                false
            }

            else -> if (TextFormatter.resolveKeyCode(keyCode, event!!) == KeyEvent.KEYCODE_DPAD_LEFT) {
                owner.toggleLegIntSelection()
                true
            } else {
                false
            }
        }
    }
}
