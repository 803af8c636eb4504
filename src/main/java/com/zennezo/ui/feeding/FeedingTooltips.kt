package com.zennezo.ui.feeding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.qualalia.view.R

/**
 * The feeding history timeline's tooltip (2): shown once, over the timeline's header, the first
 * time the header is bound. The other feeding tooltips (0, 1, 3) are BootstrapHelper's; this one
 * uses the same layout and the same "shown" flag in the default preferences.
 */
object FeedingTooltips {

    /** The timeline's tooltip. */
    const val TIMELINE = 2

    private fun key(tooltip: Int): String = when (tooltip) {
        TIMELINE -> "tooltip_f_h_t_enabled"
        else -> throw UnsupportedOperationException("Unknown tooltip $tooltip")
    }

    /** True until the tooltip has been shown once. */
    @JvmStatic
    fun shouldShow(tooltip: Int, context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key(tooltip), true)

    /**
     * Shows the tooltip under anchor once the anchor is attached (post), marks it shown, and hands
     * the popup to onShown; onDismissed hears when it closes.
     */
    class ShowTask(
        private val anchor: View,
        private val tooltip: Int,
        private val onShown: SelectionListener,
        private val onDismissed: PopupWindow.OnDismissListener
    ) : Runnable {

        fun post() {
            anchor.post(this)
        }

        override fun run() {
            // A detached anchor (the list was torn down meanwhile) shows nothing.
            if (anchor.windowToken == null) {
                return
            }
            val context = anchor.context
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(key(tooltip), false)
                .apply()
            val content = LayoutInflater.from(context).inflate(R.layout.view_feeding_tracker_tooltip, null, false)
            val text = content.findViewById<TextView>(android.R.id.text1)
            text.setBackgroundResource(R.drawable.bg_feeding_history_tooltip)
            text.setText(R.string.tooltip_feeding_history_timeline)
            val popup = AnchoredPopupWindow(
                content,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            popup.isOutsideTouchable = true
            popup.setOnDismissListener(onDismissed)
            popup.showAsDropDown(anchor)
            onShown.onChanged(popup)
        }
    }
}
