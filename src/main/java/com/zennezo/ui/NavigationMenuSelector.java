/*
 * One-method contract for selecting a NavigationMenuItem, with arguments that may be null.
 */
package com.zennezo.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Selects a navigation menu item.
 */
public interface NavigationMenuSelector {

    void selectMenuItem(@NonNull NavigationMenuItem menuItem, @Nullable Bundle args);
}
