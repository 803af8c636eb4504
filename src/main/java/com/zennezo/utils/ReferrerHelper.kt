package com.zennezo.utils

import android.app.Activity
import android.net.Uri
import android.text.TextUtils

/**
 * Who started an activity: the referrer the platform reports (an app as android-app://<package>,
 * a web page as its URL) or, for intents built in the app, its EXTRA_REFERRER / EXTRA_REFERRER_NAME.
 */
object ReferrerHelper {

    /** The activity's referrer, or null when none is known. */
    @JvmStatic
    fun getReferrer(activity: Activity): Uri? = activity.referrer

    /** A referrer is usable when it is there and not empty. */
    @JvmStatic
    fun isValid(referrer: Uri?): Boolean =
        referrer != null && !TextUtils.isEmpty(referrer.toString())
}
