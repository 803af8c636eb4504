package app.adapter2;

import android.view.View;

/**
 * The listener of a profile picker's rows: the two mode rows (RadioHolder primary,
 * RadioViewHolder secondary) and the child rows (SelectableHolder: the row, and its action view).
 */
public interface ViewActionListener {

    void onPrimaryAction(View anchorView);

    void onSecondaryAction(View anchorView);

    void onItemClick(View view, Object item);

    void onItemAction(View view, Object item);

}
