/*
 * Holds a single TextView found by R.id.text for simple text rows.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.R

class SingleTextHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val textView = itemView.findViewById<TextView>(R.id.text)
}
