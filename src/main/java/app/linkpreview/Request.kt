/*
 * Pairs a url with a weak reference to the callback waiting for its preview.
 */
package app.linkpreview

import java.lang.ref.WeakReference

class Request(val url: String, val callback: WeakReference<LinkPreviewCallback>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Request
        if (url != other.url) return false
        // This compares the reference objects, not what they point to, so two requests are equal
        // only if they share one WeakReference.
        if (callback != other.callback) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + callback.hashCode()
        return result
    }
}
