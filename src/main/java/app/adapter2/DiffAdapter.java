/*
 * Adapter base that diffs two ComparableItem lists with DiffUtil and notifies itself of the
 * resulting changes.
 */
package app.adapter2;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public abstract class DiffAdapter extends RecyclerView.Adapter {

    public final void submitLists(List oldItems, List newItems) {
        DiffUtil.calculateDiff(new DiffCallback(oldItems, 0, newItems)).dispatchUpdatesTo(this);
    }
}
