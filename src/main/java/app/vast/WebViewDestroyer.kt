/*
 * Waits 1.5 seconds in a coroutine, then destroys the WebView.
 */
package app.vast

import android.webkit.WebView
import kotlinx.coroutines.delay

class WebViewDestroyer(private val webView: WebView) {
    suspend fun destroyAfterDelay() {
        delay(1500L)
        webView.destroy()
    }
}
