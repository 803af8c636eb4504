package app.dialog2;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Auto fit columns GridLayoutManager
 */
public final class AutoFitGridLayoutManager extends GridLayoutManager {
    /**
     * Minimal column width, max width occupied by grid (0 for none) and layout mode
     */
    public final int columnWidth, maxWidth, mode;

    /**
     * Constructor
     * @param maxWidth max width occupied by grid in pixels
     * @param columnWidth column size width in pixels
     */
    public AutoFitGridLayoutManager(int maxWidth, int columnWidth, int mode) {
        // A vertical grid (the context is not used); the span count is recomputed on every layout
        // pass from the current width.
        super(null, 1);
        this.mode = mode;
        this.maxWidth = maxWidth;
        this.columnWidth = columnWidth;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Both branches compute the span count the same way.
        switch (mode) {
            case 0: {
                int availableWidth = getWidth();
                int maxWidth = this.maxWidth;
                if (maxWidth > 0) {
                    availableWidth = Math.min(availableWidth, maxWidth);
                }
                // The result is at least one column. Example: width 1080, maxWidth 600 and
                // columnWidth 200 give 600 / 200 = 3. A maxWidth of 0 or less means no cap.
                // columnWidth must be positive, or the division throws.
                int spanCount = Math.max(1, availableWidth / columnWidth);
                setSpanCount(spanCount);
                // The span count must be set before the superclass lays out the children.
                super.onLayoutChildren(recycler, state);
                return;
            }
            default: {
                int availableWidth = getWidth();
                int maxWidth = this.maxWidth;
                if (maxWidth > 0) {
                    availableWidth = Math.min(availableWidth, maxWidth);
                }
                int spanCount = Math.max(1, availableWidth / columnWidth);
                setSpanCount(spanCount);
                super.onLayoutChildren(recycler, state);
                return;
            }
        }
    }
}
