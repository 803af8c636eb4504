/*
 * Contract for objects that hand out a Storage keyed by any type.
 */
package com.zennezo.ui.storage;

import androidx.annotation.NonNull;

public interface StorageOwner {

    @NonNull
    <T> Storage<T> getStorage();
}
