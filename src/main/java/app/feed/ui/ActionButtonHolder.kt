/*
 * Binds a feed row whose one button forwards its taps to an optional FeedActionListener. The
 * holder registers itself as the button's click listener when it is constructed.
 */
package app.feed.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.article.adapter.FeedActionListener
import com.zennezo.R

class ActionButtonHolder(itemView: View, private val listener: FeedActionListener?) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private val button: View = itemView.findViewById(R.id.feed_button)

    init {
        button.setOnClickListener(this)
    }

    /**
     * The handler forwards only clicks whose id matches the button and passes the button view
     * itself. When the listener is null, the tap is dropped.
     */
    override fun onClick(v: View) {
        if (v.id == button.id) {
            listener?.onActionClick(button)
        }
    }
}
