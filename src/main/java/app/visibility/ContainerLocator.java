/*
 * Finds the container view that a view is measured against; a null result makes
 * VisibilityCalculator report the view as not visible.
 */
package app.visibility;

import android.view.View;

public interface ContainerLocator {
    View lookupContainer(View view);
}
