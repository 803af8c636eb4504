/*
 * Builds an Intent that views a URI, preferring an activity inside this app and otherwise falling
 * back to an interceptor or to any app that can open it. The fluent setters only store values in
 * private fields, and build reads them all at the end, so calls can come in any order before it.
 * The tracking and curation extras are attached only when the in-app activity resolves.
 */
package com.zennezo.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.zennezo.ZenneZoConfig
import com.zennezo.tracking.Trackable

class UriOpenHelper {

    private var targetUri: Uri? = null
    private var trackingScreen: String? = null
    private var trackingSection: String? = null
    private var trackingSubSource: String? = null
    private var curationSource: String? = null
    private var interceptor: UriInterceptor? = null
    private var title: String? = null

    /**
     * A null or empty string leaves any earlier target in place, whereas the Uri overload
     * overwrites it, even with null.
     */
    fun uri(url: String?): UriOpenHelper {
        if (!TextUtils.isEmpty(url)) {
            targetUri = Uri.parse(url)
        }
        return this
    }

    fun uri(uri: Uri?): UriOpenHelper {
        targetUri = uri
        return this
    }

    fun trackingSection(section: String?): UriOpenHelper {
        this.trackingSection = section
        return this
    }

    fun trackingScreen(screen: String?): UriOpenHelper {
        this.trackingScreen = screen
        return this
    }

    fun trackingSubSource(subSource: String?): UriOpenHelper {
        this.trackingSubSource = subSource
        return this
    }

    /**
     * Overwrites all three tracking fields, including with nulls, so any values set separately
     * before this call are lost.
     */
    fun trackingProvider(provider: Trackable): UriOpenHelper {
        this.trackingSection = provider.trackingSection
        this.trackingScreen = provider.trackingScreen
        this.trackingSubSource = provider.trackingSubSource
        return this
    }

    fun curationSource(src: String?): UriOpenHelper {
        this.curationSource = src
        return this
    }

    fun uriInterceptor(interceptor: UriInterceptor?): UriOpenHelper {
        this.interceptor = interceptor
        return this
    }

    /**
     * Shares the interceptor field with uriInterceptor, so whichever is called last wins, and a
     * null argument clears it.
     */
    fun customTabs(customTabs: ChromeCustomTabs?): UriOpenHelper {
        this.interceptor = customTabs?.let { ChromeCustomTabsInterceptor(it) }
        return this
    }

    fun title(title: String?): UriOpenHelper {
        this.title = title
        return this
    }

    /**
     * Returns null when no URI was set, when the interceptor handled the link, or when nothing can
     * resolve it; otherwise returns a launchable intent.
     */
    fun build(context: Context): Intent? {
        val uri = targetUri ?: return null
        // A URI without a scheme is rewritten through UrlUtils.fixContentUrl before it is used.
        val openUri = if (uri.scheme == null) {
            Uri.parse(UrlUtils.fixContentUrl(uri.toString()))
        } else {
            uri
        }
        val intent = Intent(Intent.ACTION_VIEW, openUri)
        // Limiting the intent to this app's package first lets links the app handles open in-app.
        intent.setPackage(context.packageName)
        if (intent.resolveActivity(context.packageManager) != null) {
            intent.putExtra(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION, trackingSection)
            intent.putExtra(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN, trackingScreen)
            intent.putExtra(ZenneZoConfig.Intent.EXTRA_TRACKING_SUB_SOURCE, trackingSubSource)
            intent.putExtra(ZenneZoConfig.Intent.EXTRA_ARTICLE_CURATION_SOURCE, curationSource)
            return intent
        }
        // Clearing the package lets other apps resolve it; this fallback intent carries none of
        // the tracking extras.
        intent.setPackage(null)
        // A true result means the interceptor opened the link itself, so there is nothing for the
        // caller to start.
        if (interceptor?.loadUri(openUri) == true) {
            return null
        }
        if (intent.resolveActivity(context.packageManager) == null) {
            return null
        }
        return intent
    }

    interface UriInterceptor {

        fun loadUri(uri: Uri): Boolean
    }

    private class ChromeCustomTabsInterceptor(private val customTabs: ChromeCustomTabs) : UriInterceptor {

        override fun loadUri(uri: Uri): Boolean {
            return customTabs.launchUri(uri)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): UriOpenHelper {
            return UriOpenHelper()
        }
    }
}
