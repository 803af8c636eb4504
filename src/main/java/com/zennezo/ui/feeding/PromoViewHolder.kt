/*
 * Holds a promo card with title, subtitle, primary and dismiss buttons, forwarding taps to a
 * WidgetPromoListener. bindPromo sets its texts, visibility and preference key; a dismiss writes
 * false under that key so later checks keep the card hidden.
 */
package com.zennezo.ui.feeding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.preferences.PreferencesAccess
import com.zennezo.R

class PromoViewHolder constructor(itemView: View, @JvmField val listener: WidgetPromoListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    @JvmField
    val dismissButton: View
    @JvmField
    val titleText: TextView
    @JvmField
    val subtitleText: TextView
    @JvmField
    val primaryButton: View
    /**
     * Defaults to the journal promo key; bindPromo replaces it, so a dismiss before any bind
     * writes under this default.
     */
    @JvmField
    var preferenceKey = "journal_widget_promo_module_enabled"

    init {
        titleText = itemView.findViewById<View>(R.id.title) as TextView
        subtitleText = itemView.findViewById<View>(R.id.subtitle) as TextView
        primaryButton = itemView.findViewById(R.id.button_primary)
        primaryButton.setOnClickListener(this)
        dismissButton = itemView.findViewById(R.id.button_dismiss)
        dismissButton.setOnClickListener(this)
    }

    fun bindPromo(key: String, title: Int, subtitle: Int, enabled: Boolean) {
        itemView.visibility = if (enabled) View.VISIBLE else View.GONE
        preferenceKey = key
        titleText.text = itemView.context.getText(title)
        subtitleText.text = itemView.context.getText(subtitle)
    }

    override fun onClick(v: View) {
        val viewId = v.id
        if (viewId == R.id.button_primary) {
            listener.onAdd(v)
        } else if (viewId == R.id.button_dismiss) {
            // The preference is written before the listener is told, so a listener that rebinds
            // reads the dismissed state.
            PreferencesAccess.getPreferences(v.context).edit().putBoolean(preferenceKey, false).apply()
            itemView.visibility = View.GONE
            listener.onDismiss(v)
        }
    }

    fun hideIfDismissed() {
        val context = itemView.context
        // A missing key counts as enabled, so the card is hidden only after an explicit false.
        val enabled = PreferencesAccess.getPreferences(context).getBoolean(preferenceKey, true)
        if (!enabled) {
            PreferencesAccess.getPreferences(context).edit().putBoolean(preferenceKey, false).apply()
            itemView.visibility = View.GONE
        }
    }

}
