/*
 * An ArrayAdapter whose behaviour is fixed by the constructor used. A List gives mode 0, which
 * returns NoOpFilter.INSTANCE in place of the adapter's own filter and keeps the default ids. An
 * Array gives ID_AS_INDEX, which keeps the standard filter and reports stable ids.
 */
package app.offer.holder

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import app.adapter2.NoOpFilter

class FilterableArrayAdapter<T> : ArrayAdapter<T> {

    companion object {
        private const val ID_AS_INDEX = 1
    }

    private val mode: Int

    constructor(context: Context, @LayoutRes textViewResourceId: Int, @IdRes textViewId: Int, objects: List<T>) : super(context, textViewResourceId, textViewId, objects) {
        mode = 0
    }

    constructor(context: Context, @LayoutRes textViewResourceId: Int, @IdRes textViewId: Int, objects: Array<out T>) : super(context, textViewResourceId, textViewId, objects) {
        mode = ID_AS_INDEX
    }

    override fun getFilter(): Filter = if (mode == 0) {
        NoOpFilter.INSTANCE
    } else {
        super.getFilter()
    }

    override fun hasStableIds(): Boolean {
        return if (mode == ID_AS_INDEX) true else super.hasStableIds()
    }

    override fun getItemId(position: Int): Long {
        // In ID_AS_INDEX mode the id is just the position, so the item at position 3 has id 3.
        return if (mode == ID_AS_INDEX) position.toLong() else super.getItemId(position)
    }
}
