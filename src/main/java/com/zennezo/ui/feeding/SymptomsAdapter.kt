/*
 * Turns symptom groups into a flat list of header rows and checkable symptom rows, diffs it
 * against the previous list, and binds each row by its view type. Checked flags come from the
 * shared selection state when the list is built; row holders write clicks back into the items and
 * that state, so a rebuild keeps the choices. View type 0 is a symptom row, 1 an empty row, 2 a
 * header; any other type throws.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filterable
import androidx.appcompat.view.menu.n_2
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.adapter2.PositionItem
import app.cursor.CursorFilter
import app.feed.ui.EmptyViewHolder
import app.feed.ui.TextHolder2
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.UI.fragment.d_2
import java.util.Locale

class SymptomsAdapter(
    context: Context,
    val selectionState: SymptomSelection,
    val menuListener: n_2
) : DiffAdapter(), Filterable {
    private val filter = CursorFilter(this)
    private val inflater = LayoutInflater.from(context)
    val lock = Any()
    internal val clickCallback = d_2(this, 17)
    var symptomData: SymptomGroups? = null
    var items: MutableList<ComparableItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(2131624855, parent, false)
                SymptomViewHolder2(view, clickCallback)
            }
            1 -> {
                val view = inflater.inflate(2131624856, parent, false)
                EmptyViewHolder(view)
            }
            2 -> {
                val view = inflater.inflate(2131624857, parent, false)
                TextHolder2(view)
            }
            else -> throw UnsupportedOperationException()
        }
    }

    fun setData(data: SymptomGroups?) {
        val newItems = ArrayList<ComparableItem>()
        if (data != null) {
            val recentSymptoms = data.recentlyLogged
            val allSymptoms = data.all
            // With both groups empty no header or symptom rows are added here; with null data the
            // list ends up empty.
            if (recentSymptoms.isEmpty() && allSymptoms.isEmpty()) {
                b_2.u(1, null, 0L, newItems)
            } else {
                if (recentSymptoms.isNotEmpty()) {
                    val titleRes = 2132018351
                    // The header's stable id is the string resource id itself.
                    newItems.add(PositionItem(2, titleRes.toLong(), inflater.context.getString(titleRes)))
                    for (symptom in recentSymptoms) {
                        val checked = selectionState.selectedIds.contains(symptom.id)
                        newItems.add(SymptomCheckItem(symptom, checked))
                    }
                }
                // A header is emitted whenever categoryId differs from the previous symptom's, so
                // symptoms must arrive grouped by category: ids 3, 3, 5, 3 give headers 3, 5, 3.
                // Starting at -1 gives the first symptom a header.
                var lastId = -1
                allSymptoms.forEach { symptom ->
                    if (symptom.categoryId != lastId) {
                        lastId = symptom.categoryId
                        val context = inflater.context
                        // Category titles are looked up by resource name
                        val resourceName = String.format(Locale.US, "journal_symptom_category_%d", lastId)
                        val identifier = context.resources.getIdentifier(resourceName, "string", context.packageName)
                        val categoryName = (if (identifier != 0) context.getString(identifier) else null) ?: ""
                        newItems.add(PositionItem(2, lastId.toLong(), categoryName))
                    }
                    val checked = selectionState.selectedIds.contains(symptom.id)
                    newItems.add(SymptomCheckItem(symptom, checked))
                }
            }
        }
        // The old list is kept so submitLists can compare it against the new one.
        val oldItems = this.items
        this.items = newItems
        submitLists(oldItems, newItems)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = holder.itemViewType
        when(type) {
            0 -> {
                val item = items[position] as SymptomCheckItem
                holder as SymptomViewHolder2
                val symptom = item.value as Symptom
                val checked = item.isChecked
                // Rebinding is skipped when the holder already shows this symptom in this state,
                // as after its own click toggled it.
                if (holder.item != symptom || holder.checkedState != checked) {
                    holder.item = symptom
                    holder.checkedState = checked
                    holder.checkBox.apply {
                        text = symptom.name
                        isChecked = checked
                    }
                }
            }
            2 -> {
                val item = items[position] as PositionItem
                holder as TextHolder2
                // A header whose value is not a String shows empty text.
                holder.setTextValue(item.value as? String ?: "")
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * Each item reports its own view type, which must be one of those handled in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = items[position].getViewType()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun getFilter() = filter
}
