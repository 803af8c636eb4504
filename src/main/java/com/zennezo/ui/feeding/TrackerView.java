/*
 * Joins the row, text and related-item listeners with ListItem, and adds a callback for one
 * activity.
 */
package com.zennezo.ui.feeding;

import app.activity.Activity2;
import app.adapter2.ListItem;
import app.adapter2.OnRowClickListener;

public interface TrackerView extends
        OnRowClickListener,
        TextListener,
        RelatedItemClickListener,
        ListItem {

    void onEntry(Activity2 entry);
}
