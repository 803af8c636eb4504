/*
 * Holds one mutable list of string pairs, with an initial capacity of seven.
 */
package com.zennezo.ui;

import java.util.ArrayList;

public final class SharedItemList {
    public final ArrayList<StringPair> pendingItems = new ArrayList<>(7);

    public SharedItemList() {}
}
