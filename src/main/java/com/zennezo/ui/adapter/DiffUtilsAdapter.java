/*
 * Base adapter that diffs two lists of comparable blocks with DiffUtil and turns the result into
 * insert, remove, move and change notifications on itself.
 */
package com.zennezo.ui.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class DiffUtilsAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    public static class ListDiffCallback extends DiffUtil.Callback {
        public final List<? extends DataBlockItemComparable> oldList;
        public final List<? extends DataBlockItemComparable> newList;

        public ListDiffCallback(List<? extends DataBlockItemComparable> oldList, List<? extends DataBlockItemComparable> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Row identity is delegated to the old block's areItemsTheSame, given the new block.
            return (oldList.get(oldItemPosition).areItemsTheSame(newList.get(newItemPosition)));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Contents are compared with equals; a false result for matched rows yields a change
            // notification and a rebind.
            return (oldList.get(oldItemPosition).equals(newList.get(newItemPosition)));
        }
    }

    public void dispatchUpdates(List<? extends DataBlockItemComparable> oldList, List<? extends DataBlockItemComparable> newList) {
        // calculateDiff runs synchronously on the calling thread with move detection on; the
        // subclass must already expose the new list, because dispatchUpdatesTo notifies this
        // adapter immediately.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(oldList, newList));
        diffResult.dispatchUpdatesTo(this);
    }
}
