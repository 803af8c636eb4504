/*
 * Receives the resolved URL for a link preview and records it on the LinkPreviewController as
 * requestedUrl. A non-empty URL starts a preview Request, but only while the weakly held request
 * manager still exists. An empty or null result clears the preview through updatePreview(null,
 * null, false).
 */
package com.zennezo.ui

import android.text.TextUtils
import app.linkpreview.LinkPreviewCallback
import app.linkpreview.LinkPreviewLoaderHolder
import app.linkpreview.Request
import resolver.UrlCallback
import java.lang.ref.WeakReference

class WeakUrlCallback(val host: LinkPreviewController) : UrlCallback {

    override fun onUrlResolved(res: String?) {
        host.requestedUrl = res

        if (!TextUtils.isEmpty(res)) {
            // When the request manager has already been collected, nothing is loaded and the
            // preview is left untouched.
            val requestManager = host.requestManager.get() as LinkPreviewLoaderHolder?
            if (null != requestManager) {
                // The watcher is passed weakly, so a pending request does not keep it alive.
                val watcherWeakRef = WeakReference<LinkPreviewCallback>(host.watcher)
                if (res == null || res.isEmpty()) {
                    throw IllegalArgumentException("Url must not be null or empty")
                }
                requestManager.load(Request(res, watcherWeakRef))
            }
        } else {
            host.updatePreview(null, null, false)
        }
    }
}
