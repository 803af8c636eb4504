package app.adapter2

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennezo.R

import java.text.SimpleDateFormat

/**
 * Holds a week without logged symptoms: its title and a description line; the date formatter
 * comes from the caller, as for the day headers.
 */
internal class RecordViewHolder(
    view: View, val dateFormatter: SimpleDateFormat,
) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.title)
    val descriptionView: TextView = view.findViewById(R.id.description)
}
