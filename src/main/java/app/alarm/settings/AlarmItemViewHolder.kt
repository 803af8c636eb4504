/*
 * Holds one list row's title and action text views and passes clicks on the row to
 * callback.onItemClick2 with the row's alarmType; isSelected and isChecked are only stored here.
 */
package app.alarm.settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ui.fragment.LinearDuration

internal class AlarmItemViewHolder(itemView: View, private val callback: LinearDuration) :
    RecyclerView.ViewHolder(itemView),
    View.OnClickListener {
    val titleView: TextView = itemView.findViewById(android.R.id.text1)
    val actionView: TextView = itemView.findViewById(android.R.id.button1)

    var alarmType: Int = 0

    var isSelected: Boolean = false

    var isChecked: Boolean = false

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val alarmType = this.alarmType
        // Rows whose alarmType is still 0 ignore clicks.
        if (alarmType != 0) {
            callback.onItemClick2(v, alarmType)
        }
    }
}
