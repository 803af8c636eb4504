/*
 * Divider decoration shared by the symptoms list (mode 0) and the email preferences screen (mode
 * 1), the mode being fixed by which secondary constructor is used. Mode decides where dividers
 * appear; drawing is the same in both, inset on each side.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.decor.DividerDecoration
import com.zennezo.ui.fragment.EmailPreferencesFragment

internal class SymptomSwipeCallback private constructor(
    context: Context,
    private val mode: Int,
    private val target: Any,
    private val inset: Int
) : DividerDecoration(context, 0) {

    constructor(context: Context, adapter: SymptomsAdapter, inset: Int) : this(context, 0, adapter, inset)

    constructor(fragment: EmailPreferencesFragment, context: Context, inset: Int) : this(context, 1, fragment, inset)

    override fun shouldDrawDivider(position: Int, adapterPosition: Int): Boolean {
        return when (mode) {
            0 -> {
                val c = target as SymptomsAdapter
                position == 0
            }
            else -> {
                val f = target as EmailPreferencesFragment
                // In mode 1 a divider needs position 1, a following item in the adapter, and that
                // next item being of view type 1; the size check keeps adapterPosition + 1 inside
                // the list.
                position == 1
                        && adapterPosition < f.adapter.items.size - 1
                        && f.adapter.getItemViewType(adapterPosition + 1) == 1
            }
        }
    }

    override fun drawDivider(
        canvas: Canvas,
        parent: View,
        left: Float,
        top: Float,
        width: Float,
        paint: Paint,
        holder: RecyclerView.ViewHolder,
        recyclerView: RecyclerView
    ) {
        // Both modes shift the divider right by inset and shorten it by twice inset, e.g. left 0,
        // width 360, inset 16 draws from 16 to 344.
        return when (mode) {
            0 -> {
                super.drawDivider(
                    canvas, parent, left + inset, top, width - inset * 2,
                    paint, holder, recyclerView
                )
            }
            else -> {
                super.drawDivider(
                    canvas, parent, left + inset, top, width - inset * 2,
                    paint, holder, recyclerView
                )
            }
        }
    }
}
