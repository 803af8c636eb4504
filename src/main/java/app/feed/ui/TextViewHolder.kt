/*
 * Looks up a row's single text view once at construction, so binding code can set text without
 * searching the view tree again.
 */
package app.feed.ui

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: AppCompatTextView
    init {
        textView = itemView.findViewById(android.R.id.text1)
    }
}
