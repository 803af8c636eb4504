package com.zennezo.ui

import android.widget.PopupWindow
import com.zennezo.ui.feeding.AnchoredPopupWindow
import com.zennezo.ui.feeding.BottleFeedingFragment
import com.zennezo.ui.feeding.FeedingHistoryFragment
import com.zennezo.ui.feeding.JournalSymptomsFragment
import com.zennezo.ui.feeding.PumpFragment

/**
 * Told when a tooltip or popup closes; the kind says whose: 1 the main screen, 2 bottle feeding,
 * 3 feeding history, 6 journal symptoms, 7 pump, 8 an [AnchoredPopupWindow] (which passes the
 * dismissal on to its listeners). The host forgets its popup so a later one can show; kind 0 (a
 * list popup that stays with its owner) needs nothing.
 */
class FabDismissListener(private val target: Any, private val kind: Int) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        when (kind) {
            1 -> (target as MainActivity).popupWindow = null
            2 -> (target as BottleFeedingFragment).tooltipPopup = null
            3 -> (target as FeedingHistoryFragment).popupWindow = null
            6 -> (target as JournalSymptomsFragment).popupWindow = null
            7 -> (target as PumpFragment).tooltipWindow = null
            8 -> {
                val window = target as AnchoredPopupWindow
                window.dismissListeners.notifyObservers({ observer, _ ->
                    (observer as PopupWindow.OnDismissListener).onDismiss()
                }, null)
            }
            else -> {}
        }
    }
}
