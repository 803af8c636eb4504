/*
 * Binds a list of bullet items into RecyclerView rows, where mode chooses both the row layout and
 * the element type read from items. Mode 0 expects app.inappmessage Bullet objects with a title
 * and text; any other mode expects recap Bullet objects with text only. Text views whose text is
 * empty are hidden.
 */
package app.dispatch6

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.inappmessage.Bullet
import app.stories.TextViewHolder
import recap.Bullet as RecapBullet

class ItemAdapter(context: Context, val items: List<*>, val mode: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = items.size

    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * viewType is ignored, so every row in one adapter gets the holder for its mode. That holder
     * must match the cast in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            0 ->    return MessageViewHolder(inflater.inflate(2131624255, parent, false))
            else -> return TextViewHolder(inflater.inflate(2131624787, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                holder as MessageViewHolder
                // An element of any other type throws ClassCastException here.
                val b = items[position] as Bullet
                val title = holder.titleView
                title.text = b.title
                // Visibility is set on every bind because holders are recycled. A row that once
                // hid an empty title must show it again for a non-empty one.
                title.visibility = if (title.text.isNotEmpty()) View.VISIBLE else View.GONE
                val body = holder.bodyView
                body.text = b.text
                body.visibility = if (body.text.isNotEmpty()) View.VISIBLE else View.GONE
            }
            else -> {
                holder as TextViewHolder
                val b = items[position] as RecapBullet
                val subtitle = b.text
                holder.subtitleView.text = subtitle
                holder.subtitleView.visibility = if (holder.subtitleView.text.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
