/*
 * Groups a CustomSnackbar with a row and column; all three fields are final and set only in the
 * constructor.
 */
package app.community2;

import com.zennezo.ui.CustomSnackbar;

public final class PageSlot {
    public final CustomSnackbar item;
    public final int row;
    public final int column;

    public PageSlot(CustomSnackbar item, int row, int column) {
        this.item = item;
        this.row = row;
        this.column = column;
    }
}
