/*
 * Callback for an action on a view, carrying an object and a target string.
 */
package com.zennezo.utils;

import android.view.View;

public interface ViewActionListener {
    void onViewAction(View view, Object object, String target);
}
