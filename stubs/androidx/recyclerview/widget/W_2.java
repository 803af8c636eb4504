// Stand-in for RecyclerView's OrientationHelper under its renamed name W_2, with its members under
// their renamed names: the real OrientationHelper for the layout manager and orientation does the
// work.
package androidx.recyclerview.widget;

import android.view.View;

public final class W_2 {
    /** The layout manager measured. */
    public final RecyclerView.LayoutManager a;
    private final OrientationHelper helper;

    public W_2(RecyclerView.LayoutManager layoutManager, int orientation) {
        this.a = layoutManager;
        this.helper = OrientationHelper.createOrientationHelper(layoutManager, orientation);
    }

    /** Start of the view, decorations and margins included. */
    public int e(View view) {
        return helper.getDecoratedStart(view);
    }

    /** Size of the view, decorations and margins included. */
    public int c(View view) {
        return helper.getDecoratedMeasurement(view);
    }

    /** Start of the space after padding. */
    public int k() {
        return helper.getStartAfterPadding();
    }

    /** Space between the paddings. */
    public int l() {
        return helper.getTotalSpace();
    }
}
