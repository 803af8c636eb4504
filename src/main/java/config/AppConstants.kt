package config

import android.net.Uri
import app.consent.util.IntentActions

/**
 * Constants of the main screen's loaders and links.
 */
object AppConstants {
    /** The account argument of the main screen's loaders. */
    @JvmField
    val EXTRA_ACCOUNT: String = IntentActions.EXTRA_ACCOUNT

    /** The in-app screen that explains how the app behaves in Android's private space. */
    @JvmField
    val PS_ENABLE_URI: Uri = Uri.parse("wte-app://app/private-space")
}
