/*
 * Tells DiffUtil how two lists of ComparableItem line up. Sizes come from the lists,
 * areItemsTheSame pairs rows through hasSameContent, and areContentsTheSame checks matched pairs
 * through equals to decide whether a row must be rebound. The mode field only picks whether the
 * lists are read as List or cast to ArrayList, and both branches give the same answers.
 * DiffAdapter.submitLists builds it with mode 0.
 */
package app.adapter2;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public final class DiffCallback extends DiffUtil.Callback {

    /**
     * Any value other than 0 takes the default branches, which need both lists to be ArrayList
     * instances or throw ClassCastException.
     */
    public final int mode;
    public final List oldItems;
    public final List newItems;

    public DiffCallback(List oldItems, int mode, List newItems) {
        this.mode = mode;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        switch (mode) {
            case 0: {
                return oldItems.size();
            }
            default: {
                return ((ArrayList<?>) oldItems).size();
            }
        }
    }

    @Override
    public int getNewListSize() {
        switch (mode) {
            case 0: {
                return newItems.size();
            }
            default: {
                return ((ArrayList<?>) newItems).size();
            }
        }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        switch (mode) {
            case 0: {
                // An unchanged item is one that ComparableItem.equals matches.
                return ((ComparableItem) oldItems.get(oldItemPosition))
                        .equals((ComparableItem) newItems.get(newItemPosition));
            }
            default: {
                return ((ComparableItem) ((ArrayList<?>) oldItems).get(oldItemPosition))
                        .equals((ComparableItem) ((ArrayList<?>) newItems).get(newItemPosition));
            }
        }
    }

    /**
     * DiffUtil asks this first and calls areContentsTheSame only for pairs that return true here.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        switch (mode) {
            case 0: {
                // Two entries count as the same row when hasSameContent says so; a row that
                // equals does not match is rebound.
                return ((ComparableItem) oldItems.get(oldItemPosition))
                        .hasSameContent((ComparableItem) newItems.get(newItemPosition));
            }
            default: {
                return ((ComparableItem) ((ArrayList<?>) oldItems).get(oldItemPosition))
                        .hasSameContent((ComparableItem) ((ArrayList<?>) newItems).get(newItemPosition));
            }
        }
    }
}
