/*
 * Callback for WebView failures: a render process that is gone or unresponsive, and load errors
 * reported with the failing URL and a main-frame flag.
 */
package web.bridge;

import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;

import org.jetbrains.annotations.NotNull;

public interface WebErrorListener {
    boolean onWebRenderingProcessGone(WebView webView, Boolean appCrashed);

    void onRenderProcessUnresponsive(WebView webView, WebViewRenderProcess webViewRenderProcess);

    void onReceivedError(@NotNull String failingUrl, boolean mainFrameFailed);
}
