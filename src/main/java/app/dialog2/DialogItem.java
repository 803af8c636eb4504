/*
 * DialogBase subclass of type 41 that uses the long bottom-sheet list item layout.
 */
package app.dialog2;

import com.zennezo.R;

public final class DialogItem extends DialogBase {

    @Override
    public final int getType() {
        return 41;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_bottom_sheet_list_item_long;
    }
}
