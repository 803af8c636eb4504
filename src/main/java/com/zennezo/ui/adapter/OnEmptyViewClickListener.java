/*
 * Callback for a click on an empty view, passing the view and an int id.
 */
package com.zennezo.ui.adapter;

import android.view.View;

public interface OnEmptyViewClickListener {
    void onEmptyViewClick(View v,
                          int id);
}
