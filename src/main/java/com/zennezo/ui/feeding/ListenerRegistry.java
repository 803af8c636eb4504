package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

/**
 * Both methods take non-null listeners; each add should be paired with a remove.
 */
public interface ListenerRegistry {
    void addListener(@NonNull UpdateListener listener);
    void removeListener(@NonNull UpdateListener listener);
}
