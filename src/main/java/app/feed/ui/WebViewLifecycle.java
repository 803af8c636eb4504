/*
 * Maps fragment lifecycle callbacks onto the holder's WebView: start and resume both resume it,
 * pause and stop both pause it, and destroy removes it and destroys it.
 */
package app.feed.ui;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.zennezo.ui.fragment.FragmentLifecycleListener;

public final class WebViewLifecycle implements FragmentLifecycleListener {

    public final WebViewHolder holder;

    public WebViewLifecycle(WebViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStart() {
        WebView webView = holder.webView;
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onResume() {
        WebView webView = holder.webView;
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        WebView webView = holder.webView;
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onStop() {
        WebView webView = holder.webView;
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        WebView webView = holder.webView;
        if (webView != null) {
            // WebView.destroy expects the view to be out of the view hierarchy, so it is removed
            // from its parent first; after that, the holder's WebView cannot be used again.
            ViewParent parentView = webView.getParent();
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).removeView(holder.webView);
            }
            holder.webView.destroy();
        }
    }
}
