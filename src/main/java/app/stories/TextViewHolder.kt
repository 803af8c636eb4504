/*
 * Holds a list row's subtitle TextView, looked up once from the standard text2 id.
 */
package app.stories

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TextViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val subtitleView: TextView = itemView.findViewById(android.R.id.text2)
}
