/*
 * Single-method callback that receives the non-null WebView once a page has finished loading.
 */
package app.callbacks3;

import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

public interface PageFinishedListener {
    void onPageFinished(@NotNull WebView view);
}
