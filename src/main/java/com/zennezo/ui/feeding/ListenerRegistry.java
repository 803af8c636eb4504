package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

/**
 * Both methods take non-null listeners; each add should be paired with a remove.
 */
public interface ListenerRegistry extends BackToTopNavigationProvider {
    void addListener(@NonNull UpdateListener listener);
    void removeListener(@NonNull UpdateListener listener);

    /** The history pages register under their back-to-top name: they are this registry's listeners. */
    @Override
    default void register(@NonNull BackToTopNavigationProvider.Callback callback) {
        addListener(callback);
    }

    @Override
    default void unregister(@NonNull BackToTopNavigationProvider.Callback callback) {
        removeListener(callback);
    }
}
