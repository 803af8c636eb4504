/*
 * Holds the title view and nested list of one day section, together with the date formatter that
 * was passed in.
 */
package app.adapter2

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennezo.R

import java.text.SimpleDateFormat

internal class DaySectionViewHolder(
    view: View, val dateFormatter: SimpleDateFormat,
) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.title)
    val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
}
