/*
 * Shows a titled row whose whole view is clickable, and passes the row's stored text to a
 * StringListener on each tap.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.StringListener
import com.zennezo.R

class ClickableTextHolder(
    view: View,
    private val clickListener: StringListener
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    val titleView: TextView

    fun getText(): String? {
        return text
    }

    fun setText(text: String?) {
        this.text = text
    }

    /**
     * Kept apart from titleView, so setText changes only what a tap delivers, not what is shown on
     * screen.
     */
    private var text: String? = null

    init {
        titleView = view.findViewById(R.id.text_view)
        view.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val text = text
        if (text != null) {
            clickListener.onStringReceived(text)
        }
    }
}
