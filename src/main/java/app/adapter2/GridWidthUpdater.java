/*
 * Deferred action that sizes a RankAdapter's columns to a third of the RecyclerView's inner width
 * minus two item offsets; other adapters are ignored.
 */
package app.adapter2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.DeferredViewAction;

public final class GridWidthUpdater extends DeferredViewAction {

    public GridWidthUpdater(View view) {
        super(view);
    }

    @Override
    public final void execute(View view) {
        final RecyclerView recyclerView = (RecyclerView) view;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof RankAdapter) {
            // A third of the inner width minus the item offsets
            int size = (recyclerView.getWidth()
                    - recyclerView.getPaddingLeft()
                    - recyclerView.getPaddingRight()) / 3
                    - recyclerView.getResources().getDimensionPixelSize(2131167000) * 2;
            final RankAdapter rankAdapter = (RankAdapter) adapter;
            // Equal widths skip the full rebind; e.g. 960 px inner width and a 8 px offset give
            // 960 / 3 - 16 = 304, while a width of 0 before layout gives a negative value, which
            // RankAdapter does not apply.
            if (rankAdapter.columnWidth != size) {
                rankAdapter.columnWidth = size;
                rankAdapter.notifyDataSetChanged();
            }
        }
    }
}
