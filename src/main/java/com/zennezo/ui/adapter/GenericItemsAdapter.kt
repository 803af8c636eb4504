/*
 * Shows a fixed list of four item types as a single-choice RecyclerView, keeping the selection in
 * a parcelable AdapterState so it can be saved and restored. A click goes through the internal
 * listener, which changes checked only when the value differs and then forwards the click to the
 * caller's listener. Setting checked clears the state, marks the one type and rebinds every row.
 * Toggling enabled also rebinds every row so the holders draw the new state.
 */
package com.zennezo.ui.adapter

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ui.adapter.viewholder.GenericItemViewHolder
import com.zennezo.utils.SparseArrayUtils
import com.qualalia.view.R

class GenericItemsAdapter(
    context: Context,
    val adapterState: AdapterState,
    val clickListener: EntryClickListener<Int>
) : RecyclerView.Adapter<GenericItemViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    var enabled: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Forwards only real changes: clicking the type that is already checked neither updates the
     * state nor calls clickListener.
     */
    private val internalClickListener = object : EntryClickListener<Int> {
        override fun onEntryClick(view: View, entry: Int) {
            if (checked != entry) {
                checked = entry
                clickListener.onEntryClick(view, entry)
            }
        }
    }

    /**
     * Reads the first key whose flag is true, falling back to 5 when none is true.
     */
    var checked: Int
        get() = adapterState.getFirstChecked(5)
        set(value) {
            // Zero is ignored, and so is a type that is already checked, which avoids a needless
            // rebind; e.g. setting 8 while 5 is checked clears 5, stores 8 and refreshes.
            if (value != 0 && !adapterState.isChecked(value, false)) {
                adapterState.clear()
                adapterState.setChecked(value, true)
                notifyDataSetChanged()
            }
        }

    /**
     * A state restored with a type already checked keeps that selection.
     */
    init {
        // Nothing checked yet: select the default item type
        if (adapterState.getFirstChecked(0) == 0) {
            checked = 5
        }
    }

    override fun onBindViewHolder(holder: GenericItemViewHolder, position: Int) {
        val itemType = itemTypeAt(position)
        // Each row reads its flag straight from the state, and unset types count as unchecked.
        holder.bind(itemType, adapterState.isChecked(itemType, false), enabled)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericItemViewHolder {
        val view = inflater.inflate(R.layout.view_feeding_generic_item_big, parent, false)
        return GenericItemViewHolder(view, internalClickListener)
    }

    /**
     * Maps a position to its type in display order; a position past the last index throws.
     */
    fun itemTypeAt(position: Int): Int {
        return itemTypes[position]
    }

    override fun getItemCount(): Int = itemTypes.size

    class AdapterState() : Parcelable {
        /**
         * Maps each item type to its checked flag; the checked setter leaves exactly one entry.
         */
        val checkedState = SparseArrayCompat<Boolean>()

        constructor(parcel: Parcel) : this() {
            SparseArrayUtils.readSparseBooleanArray(parcel, checkedState)
        }

        /**
         * SparseArrayCompat keeps its keys sorted ascending, so when several entries are true the
         * smallest type wins.
         */
        fun getFirstChecked(opt: Int): Int {
            for (i in 0 until checkedState.size()) {
                if (checkedState.valueAt(i)) {
                    return checkedState.keyAt(i)
                }
            }
            return opt
        }

        fun clear() {
            checkedState.clear()
        }

        fun isChecked(activityType: Int, opt: Boolean): Boolean {
            return checkedState.get(activityType, opt)
        }

        fun setChecked(activityType: Int, checked: Boolean) {
            checkedState.put(activityType, checked)
        }

        /**
         * Writes only the checked map, which the Parcel constructor reads back with the matching
         * helper.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            SparseArrayUtils.writeSparseBooleanArray(dest, checkedState)
        }

        override fun describeContents(): Int = 0

        /**
         * Named CREATOR so that Android's Parcelable mechanism finds it as the static creator
         * field.
         */
        companion object CREATOR : Parcelable.Creator<AdapterState> {
            override fun createFromParcel(parcel: Parcel): AdapterState {
                return AdapterState(parcel)
            }

            override fun newArray(size: Int): Array<AdapterState?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        // Item types in display order
        private val itemTypes = arrayOf(5, 8, 7, 6)
    }
}
