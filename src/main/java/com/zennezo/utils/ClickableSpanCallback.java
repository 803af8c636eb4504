/*
 * Callback that receives the clicked view and the URL of a link.
 */
package com.zennezo.utils;

import android.view.View;

public interface ClickableSpanCallback {
    void onLinkClick(View v, String url);
}
