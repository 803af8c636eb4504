/*
 * Single callback for a click on a given View.
 */
package app.feed.ui;

import android.view.View;

public interface ClickListener {
    void onClick(View view);
}
