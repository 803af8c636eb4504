package com.zennezo.utils

import android.net.Uri
import com.qualalia.view.BuildConfig

/**
 * Which deep-link referrers tracking leaves out: a link this app opened in itself (the platform
 * reports it as android-app://<own package>) is navigation, not a received deep link. A missing
 * referrer is not ignored.
 */
object ParcelableUriFilter {

    @JvmStatic
    fun isIgnored(referrer: Uri?): Boolean =
        referrer != null && "android-app" == referrer.scheme && BuildConfig.APPLICATION_ID == referrer.host
}
