package app.visibility;

import android.view.View;

/**
 * Is notified when visibility of the target view of {@link VisibilityTracker} changes.
 */
public interface VisibilityListener {
    /**
     * The target view of {@link VisibilityTracker} has become visible or hidden.
     */
    void onVisibilityChange(View previewView, boolean visible);
}
