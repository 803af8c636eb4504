/*
 * Holds the title and subtitle TextViews, looked up once from the item view when the holder is
 * created.
 */
package app.adapter2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.R

public class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    public val titleView: TextView = itemView.findViewById(R.id.title)
    public val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
}
