@file:Suppress("UNCHECKED_CAST")

package app.consent

import android.webkit.WebView
import app.ad.webbridge.MediaSupport
import verification.SessionContext
import verification.VerificationScript
import java.util.UUID

/**
 * The Open Measurement ad session context: partner, web view, content URL, verification scripts
 * (each under a random key) and the custom context (split out of ConsentDataHelper, kind 1).
 */
class AdSessionContextData {
    @JvmField var host: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    constructor(
        partner: MediaSupport?, webView: WebView?, contentUrl: String?,
        scripts: List<VerificationScript>?, sessionContext: SessionContext?,
    ) {
        val scriptList = ArrayList<Any?>()
        entries = scriptList
        storage = HashMap<String, Any?>()
        host = partner
        source = webView
        label = contentUrl
        extra = sessionContext
        // A null script list leaves both the list and the map empty.
        if (scripts != null) {
            scriptList.addAll(scripts)
            for (script in scripts) {
                // Every script gets its own random key. Passing the same script twice therefore
                // stores it under two keys and lists it twice.
                val id = UUID.randomUUID().toString()
                (storage as HashMap<String, Any?>)[id] = script
            }
        }
    }
}
