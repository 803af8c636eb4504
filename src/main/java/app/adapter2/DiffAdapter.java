package app.adapter2;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.c_2;
import androidx.recyclerview.widget.d_2;

import java.util.List;

public abstract class DiffAdapter extends RecyclerView.Adapter {

    public final void submitLists(List oldItems, List newItems) {
        // Always uses mode 0, so both arguments may be any List of ComparableItem.
        d_2.c(new DiffCallback(oldItems, 0, newItems)).a(new c_2(this));
    }
}
