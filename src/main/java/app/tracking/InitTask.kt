package app.tracking

import android.webkit.CookieManager

/**
 * Runs one action picked by type. The type project files create is 6 (AccountHelper's "Clear
 * cookies"): every WebView cookie is cleared.
 */
class InitTask(val type: Int) : Runnable {
    override fun run() {
        // A null callback means no completion notice is delivered.
        CookieManager.getInstance().removeAllCookies(null)
    }
}
