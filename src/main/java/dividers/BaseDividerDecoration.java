package dividers;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.decor.DividerDecoration;

/**
 * Base of the list dividers that read the list's adapter (com.zennezo.ui.fragment
 * .InsetDividerDecoration on the search result lists): a line under each row whose next row has the
 * same view type, so a run of like rows is divided and no line falls after the last row of a run
 * (the rule of the tree's inset dividers, app.decor.InsetDividerDecoration2). Subclasses draw it.
 */
public abstract class BaseDividerDecoration extends DividerDecoration {

    public final RecyclerView.Adapter adapter;

    public BaseDividerDecoration(Context context, RecyclerView.Adapter adapter) {
        super(context, 0);
        this.adapter = adapter;
    }

    @Override
    public boolean shouldDrawDivider(int viewType, int position) {
        final RecyclerView.Adapter adapter = this.adapter;
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        final int next = position + 1;
        return next < adapter.getItemCount() && adapter.getItemViewType(next) == viewType;
    }
}
