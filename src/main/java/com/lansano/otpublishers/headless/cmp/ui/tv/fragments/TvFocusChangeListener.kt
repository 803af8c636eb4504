package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.util.Log
import android.view.View

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * This class is used to manage focus changes for TV UI with different
 * behavior depending on where was the listener set [mode].
 * 0: scrolls the list to the last focused position and forwards focus there, used by details and subgroup list items
 * 1: restores focus to the last focused item, used by the button section
 * other: restores focus to the last focused item, used by the list item section
 * @param fragment Pointer to [ConsentDetailFragment] parent class to access its members
 */
class TvFocusChangeListener(
    val fragment: ConsentDetailFragment, val mode: Int
) : View.OnFocusChangeListener {
    /**
     * Only gaining focus acts; losing focus is ignored in every mode.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val TAG = "TVPreferenceCenter"
        with(fragment) {
            when (mode) {
                0 -> {
                    if (hasFocus) {
                        //set focus to recycler view
                        OTLogger.c(
                            (Log.DEBUG),
                            TAG,
                            "Forwarding focus to last RV item, called from details and subgroup list items."
                        )
                        // Scrolling first lets the target row get laid out; findViewByPosition
                        // returns null for rows not laid out.
                        recyclerView!!.scrollToPosition(lastFocusedPosition)
                        // After 500 ms the runnable in mode 1 focuses that row; if it is still not
                        // laid out, focus is not moved.
                        recyclerView!!.postDelayed(TvFocusRunnable(fragment, 1), 500)
                    }
                }

                // Mode 1 and the else branch behave the same; only the log message differs.
                1 -> {
                    if (hasFocus) {
                        OTLogger.c(
                            (Log.DEBUG),
                            TAG,
                            "Forwarding focus to last focused item, called from Button section."
                        )
                        restoreFocus(lastFocusedPosition)
                    }
                }

                else -> {
                    if (hasFocus) {
                        OTLogger.c(
                            (Log.DEBUG),
                            TAG,
                            "Forwarding focus to last focused item, called from RV item section."
                        )
                        restoreFocus(lastFocusedPosition)
                    }
                }
            }
        }
    }
}
