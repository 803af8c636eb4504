/*
 * Pairs each navigation menu entry with its view id and its title string resource, and finds an
 * entry from a view id, for example to turn a clicked item id back into a constant.
 */
package com.zennezo.ui;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.qualalia.view.R;

public enum NavigationMenuItem {

    MY_PREGNANCY(R.id.nav_item_my_pregnancy, R.string.nav_item_my_pregnancy),
    NO_PREGNANCY(R.id.nav_item_no_pregnancy, R.string.nav_item_no_pregnancy),
    TODAY(R.id.nav_item_today, R.string.nav_item_today),
    HEALING(R.id.nav_item_healing, R.string.nav_item_healing),
    TRYING_TO_CONCEIVE(R.id.nav_item_trying_to_conceive, R.string.nav_item_trying_to_conceive),
    COMMUNITY(R.id.nav_item_community, R.string.nav_item_community),
    SETTINGS(R.id.nav_item_settings, R.string.nav_item_settings),
    CHILD_HARD_STOP(R.id.nav_item_child_hard_stop, R.string.nav_item_child_hard_stop),
    TOOLS(R.id.nav_item_tools, R.string.nav_item_tools);

    public @IdRes int itemId;
    public @StringRes int titleResId;

    NavigationMenuItem(@IdRes int itemId, @StringRes int titleResId) {
        this.itemId = itemId;
        this.titleResId = titleResId;
    }

    public @IdRes int getItemId() {
        return itemId;
    }

    public @StringRes int getItemTitleResId() {
        return titleResId;
    }

    /**
     * Scans every constant in declaration order and returns the first whose id matches. An id that
     * matches none gives null, so callers must handle unknown ids.
     */
    public static NavigationMenuItem find(@IdRes int itemId) {
        for (final NavigationMenuItem menuItem : values()) {
            if (menuItem.itemId == itemId) {
                return menuItem;
            }
        }
        return null;
    }
}
