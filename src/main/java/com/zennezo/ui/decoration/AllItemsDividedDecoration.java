/*
 * Enables the base ItemDividerDecoration's divider for every item, answering yes regardless of
 * position or view type.
 */
package com.zennezo.ui.decoration;

import android.content.Context;

/**
 * Divider (horizontal separator line) for items of all types.
 */
public final class AllItemsDividedDecoration extends ItemDividerDecoration {

    public AllItemsDividedDecoration(int height, int bottomOffset) {
        // Height and bottom offset go to the base class unchanged.
        super(height, bottomOffset);
    }

    public AllItemsDividedDecoration(Context context) {
        super(context);
    }

    public AllItemsDividedDecoration(Context context, int height, int bottomOffset) {
        super(context, height, bottomOffset);
    }

    @Override
    public boolean applyDivider(int adapterPosition, int itemViewType) {
        return true;
    }
}
