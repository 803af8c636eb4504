/*
 * Lets a parent set a child's expanded state and reach its view.
 */
package app.feed.ui;

import android.view.View;

public interface Expandable {
    void setExpanded(boolean state);
    View getView();
}
