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

    /** The pregnancy recap, which the main screen's recap prompt (type 16, message 14) opens. */
    @JvmField
    val PS_ENABLE_URI: Uri = IntentActions.PREGNANCY_RECAP_2_URI
}
