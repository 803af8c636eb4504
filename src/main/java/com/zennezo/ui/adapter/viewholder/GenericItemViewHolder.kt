/*
 * Shows one selectable activity type as a checked text row with a tinted icon above its title, and
 * reports clicks with that type. The holder makes itself the row's click listener when
 * constructed. bind stores the type and restyles the text view, and onClick passes the stored type
 * to the listener. bind does nothing when the type and the view's checked and enabled states
 * already match, so rebinding an unchanged row costs nothing.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ui.adapter.EntryClickListener
import com.zennezo.utils.UIUtils
import com.qualalia.view.R

class GenericItemViewHolder(
    itemView: View,
    @JvmField val clickListener: EntryClickListener<Int>
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    @JvmField
    val checkedTextView =
        itemView.findViewById<AppCompatCheckedTextView>(android.R.id.text1)

    /**
     * Starts at 0, which no branch of bind accepts, so the first bind with a valid type always
     * restyles; a click before any bind reports 0.
     */
    @JvmField
    var activityType: Int = 0

    init {
        itemView.setOnClickListener(this)
    }

    fun bind(activityType: Int, isChecked: Boolean, enabled: Boolean) {
        // The check compares against the view's current state. Example: a row already showing type
        // 5, checked and enabled, returns at once from bind(5, true, true).
        if (this.activityType != activityType ||
            checkedTextView.isChecked != isChecked ||
            checkedTextView.isEnabled != enabled) {
            // The type and states are stored before the when, so an unknown type throws
            // IllegalArgumentException after these fields have already changed.
            this.activityType = activityType
            checkedTextView.isEnabled = enabled
            checkedTextView.isChecked = isChecked

            val textAppearance: Int
            val iconTint: Int
            // Checked rows get the Subtitle2 appearance and the selected icon color; unchecked
            // rows get Subtitle3 and the normal color.
            if (isChecked) {
                textAppearance = R.style.WTETextAppearance5_Subtitle2_Neutral1
                iconTint = R.color.feeding_generic_icon_big_selected
            } else {
                textAppearance = R.style.WTETextAppearance5_Subtitle3_Neutral1
                iconTint = R.color.feeding_generic_icon_big_normal
            }

            val iconResId: Int
            val titleResId: Int
            // Activity type codes: 5 sleep, 6 custom, 7 tummy time, 8 food
            when (activityType) {
                5 -> {
                    iconResId = R.drawable.ic_sleep
                    titleResId = R.string.feeding_generic_item_title_sleep
                }
                7 -> {
                    iconResId = R.drawable.ic_tummy_time
                    titleResId = R.string.feeding_generic_item_title_tummy_time
                }
                8 -> {
                    iconResId = R.drawable.ic_food
                    titleResId = R.string.feeding_generic_item_title_food
                }
                6 -> {
                    iconResId = R.drawable.ic_feeding_custom_item
                    titleResId = R.string.feeding_generic_item_title_custom
                }
                else -> throw IllegalArgumentException()
            }

            val context = checkedTextView.context
            val iconTints = UIUtils.getColorStateList(context, iconTint)
            val bigIcon = UIUtils.setTint(iconTints, UIUtils.getDrawable(context, iconResId))
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // intrinsic size here for the icon to draw at that size.
            bigIcon.setBounds(0, 0, bigIcon.intrinsicWidth, bigIcon.intrinsicHeight)

            checkedTextView.setText(titleResId)
            checkedTextView.setCompoundDrawables(null, bigIcon, null, null)
            TextViewCompat.setTextAppearance(checkedTextView, textAppearance)
        }
    }

    override fun onClick(v: View) {
        // Reports the type from the most recent bind that changed it.
        clickListener.onEntryClick(v, activityType)
    }
}
