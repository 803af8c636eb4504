package app.hash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.adapter2.SectionItem2

/**
 * Small list helpers of the article and disclosure adapters: adding a row of a section type, and
 * inflating a row's layout.
 */
object HashUtils {

    /**
     * Adds a row of the given section type, carrying value (null for rows that read the article).
     */
    @JvmStatic
    fun addItem(sectionType: Int, value: Any?, items: MutableList<in SectionItem2>) {
        items.add(SectionItem2(sectionType, value))
    }

    /**
     * Inflates layout with the inflater of parent's context.
     */
    @JvmStatic
    fun inflateView(parent: ViewGroup, @LayoutRes layout: Int, root: ViewGroup?, attachToRoot: Boolean): View {
        return LayoutInflater.from(parent.context).inflate(layout, root, attachToRoot)
    }
}
