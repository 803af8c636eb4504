// Stand-in for appcompat's renamed w_2: the menu popup helper that a popup menu builds (popup style
// attribute, context, anchor, menu, overflow-only). Its callers set the drop-down gravity (f) and the
// dismiss listener (j) after construction; they take effect when the popup is shown (d).
package androidx.appcompat.view.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class w_2 extends MenuPopupHelper {
    /** The anchor view; the popup can't be shown without one. */
    public final View e;
    public int f = Gravity.START;
    public PopupWindow.OnDismissListener j;

    public w_2(int popupStyleAttr, Context context, View anchor, MenuBuilder menu, boolean overflowOnly) {
        super(context, menu, anchor, overflowOnly, popupStyleAttr);
        this.e = anchor;
    }

    /** Whether the popup is showing. */
    public boolean b() {
        return isShowing();
    }

    /**
     * Shows the popup with the gravity and dismiss listener set so far; with offsets it is placed at
     * (x, y) from the anchor.
     */
    public void d(int x, int y, boolean useOffsets, boolean showTitle) {
        setGravity(f);
        setOnDismissListener(j);
        if (useOffsets) {
            show(x, y);
        } else {
            show();
        }
    }
}
