package adapter;

import androidx.annotation.Nullable;

import com.zennezo.ui.feeding.BackToTopNavigationProvider;

/**
 * A list adapter that can take the list's back-to-top callback (told when the back-to-top control
 * is tapped, as BackToTopNavigationProvider's callbacks are). The scroll listener attached to the
 * list hands it over, and CommonUtils.clearScrollListener takes it away again with null.
 */
public interface BackToTopProvider {
    void setBackToTopCallback(@Nullable BackToTopNavigationProvider.Callback callback);
}
