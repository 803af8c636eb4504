/*
 * Holds the title and body text views, looked up once from each row view for a RecyclerView
 * adapter.
 */
package app.dispatch6

import com.qualalia.view.R
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MessageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val titleView: TextView = v.findViewById(R.id.title)
    val bodyView: TextView = v.findViewById(R.id.body_text)
}
