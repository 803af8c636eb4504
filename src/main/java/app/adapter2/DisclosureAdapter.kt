package app.adapter2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.delegate2.Delegate
import app.feed.ui.ThumbnailHolder
import app.skintone.picker.SkinToneItem

/**
 * One adapter serves several lists. The constructor fixes mode, and mode decides what source,
 * data, items and extra hold and how every override reads them. Mode 0, the skin tone list
 * (LazyConsentCueHolder), is the one project files create: items the SkinToneItem list, extra the
 * selected tone's id, data the Delegate told of a tap.
 */
class DisclosureAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    var source: Any? = null
    var data: Any? = null
    var items: Any? = null
    var extra: Any? = null
    val mode: Int

    constructor(context: Context, delegate: Delegate?) : super() {
        mode = 0
        this.source = LayoutInflater.from(context)
        this.extra = ""
        this.data = delegate
    }

    companion object {
        @JvmStatic
        fun tintCheckBox(checkBox: CheckBox, color: Int) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )
            val colors = intArrayOf(color, color)
            // ボタンに色合いを適用するためのChecked状態リストの作成
            checkBox.buttonTintList = ColorStateList(states, colors)
        }

        @JvmStatic
        fun tintCheckBoxAlt(checkBox: CheckBox, color: Int) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )

            val colors = intArrayOf(color, color)
            checkBox.buttonTintList = ColorStateList(states, colors)
        }
    }

    /**
     * Mode 0 counts its list; a list not set yet counts as zero rows.
     */
    override fun getItemCount(): Int {
        return (items as List<*>?)?.size ?: 0
    }

    // リサイクラービューへのビューモデルのバインド
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        @Suppress("UNCHECKED_CAST")
        val item = (items as List<SkinToneItem>)[i]
        val isActive = item.id == extra as String?
        val holder = viewHolder as ThumbnailHolder
        holder.selectedItem = item
        val backgroundColor = Color.parseColor(item.color)
        holder.playIcon.setBackgroundColor(backgroundColor)
        holder.checkIcon.visibility = if (isActive) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = (source as LayoutInflater).inflate(R.layout.skintone_item_state, parent, false)
        return ThumbnailHolder(view, data as Delegate?)
    }

    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(viewHolder)
        // Attach and detach are passed on only to holders that implement AttachListener.
        if (viewHolder is AttachListener) {
            (viewHolder as AttachListener).onAttached()
        }
    }

    override fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(viewHolder)
        if (viewHolder is AttachListener) {
            (viewHolder as AttachListener).onDetached()
        }
    }
}
