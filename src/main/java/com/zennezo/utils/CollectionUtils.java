package com.zennezo.utils;

import androidx.annotation.NonNull;

import java.util.List;

public class CollectionUtils {
    /**
     * Checks whether specified index is within [0,array.size) interval.
     *
     * @param position Index of the item within the list.
     * @param array A list object.
     * @return True if the index is within specified range, false otherwise.
     */
    public static boolean inBounds(int position, @NonNull List<?> array) {
        // Both -1 and size() return false.
        return position >= 0 && position < array.size();
    }
}
