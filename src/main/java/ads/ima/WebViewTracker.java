package ads.ima;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Tracks the WebView added to the container. Registering here replaces any earlier hierarchy
 * listener on that container.
 */
public final class WebViewTracker implements ViewGroup.OnHierarchyChangeListener {
    public final ViewGroup container;
    public WebView webView;

    public WebViewTracker(final ViewGroup container, int configChanges) {
        this.container = container;
        container.setOnHierarchyChangeListener(this);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // A later WebView replaces the reference.
        if (child instanceof WebView) {
            webView = (WebView) child;
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        WebView webView = this.webView;
        // Only removing the tracked WebView clears it.
        if (child == webView) {
            this.webView = null;
        }
    }
}
