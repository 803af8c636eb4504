/*
 * Holds one row with three text views and a button, and forwards button clicks, together with the
 * currently bound SymptomItem, to an optional listener.
 */
package app.feed.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.zennezo.R
import com.zennezo.ui.feeding.SymptomItem

class ActionViewHolder(itemView: View, val listener: b_2?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    var item: SymptomItem? = null

    val titleView = itemView.findViewById<TextView>(R.id.item1)
    val dateView = itemView.findViewById<TextView>(R.id.item2)
    val descView  = itemView.findViewById<TextView>(R.id.item3)
    val actionButton = itemView.findViewById<Button>(android.R.id.button1).apply {
        setOnClickListener(this@ActionViewHolder)
    }

    override fun onClick(v: View) {
        // A click that arrives while item is unset is dropped; otherwise the listener, if there is
        // one, receives the clicked view and the item.
        val e = item ?: return
        listener?.onItemClick2(v, e)
    }

}
