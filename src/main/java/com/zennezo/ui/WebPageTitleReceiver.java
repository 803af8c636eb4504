/*
 * Receives the non-null title of a web page once that page has finished.
 */
package com.zennezo.ui;

import androidx.annotation.NonNull;

public interface WebPageTitleReceiver {
    void onWebPageFinished(@NonNull CharSequence title);
}
