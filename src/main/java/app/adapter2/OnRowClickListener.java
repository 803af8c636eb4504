/*
 * A list item that handles clicks on its row, given the activity and the clicked view.
 */
package app.adapter2;

import android.view.View;

import app.activity.Activity2;

public interface OnRowClickListener extends ListItem {
    void onRowClick(Activity2 activity2, View view);
}
