/*
 * Callback for a click on a view at a list position, carrying an author string.
 */
package app.ui.widgets;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position, String author);
}
