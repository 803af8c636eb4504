/*
 * Callback for an action on a list row, given the row's view and position.
 */
package app.feed.ui;

import android.view.View;

public interface ItemActionListener {
    void onItemAction(View view, int position, String subject, boolean maySchedule);
}
