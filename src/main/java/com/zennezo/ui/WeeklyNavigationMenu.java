/*
 * Int constants for the weekly navigation menu items, an IntDef annotation that restricts
 * parameters to them, and a listener that is told which item was selected.
 */
package com.zennezo.ui;

import androidx.annotation.IntDef;

public interface WeeklyNavigationMenu {

    /**
     * Navigation menu item types
     */
    @IntDef(value = {
            ITEM_NONE,
            ITEM_BABY,
            ITEM_BODY,
            ITEM_PRODUCTS,
            ITEM_SYMPTOMS,
            ITEM_ASK_DOCTOR
    })
    @interface Item {
    }

    /**
     * ITEM_NONE is -1, outside the 0 to 4 range of the real items, and stands for no item.
     */
    int ITEM_NONE = -1;
    int ITEM_BABY = 0;
    int ITEM_BODY = 1;
    int ITEM_PRODUCTS = 2;
    int ITEM_SYMPTOMS = 3;
    int ITEM_ASK_DOCTOR = 4;

    interface Listener {

        void onMenuItemSelected(@Item int itemType);
    }
}
