package constants

import android.net.Uri
import app.consent.util.IntentActions
import com.zennezo.ZenneZoConfig

/**
 * Keys of the extras and arguments that screens, loaders and callbacks hand each other, with the
 * same values as the app's intent keys (IntentActions) where both name one value, so that either
 * name reads what the other wrote.
 */
object Extras {
    const val ACCOUNT = IntentActions.ACCOUNT
    const val EXTRA_ACCOUNT = IntentActions.EXTRA_ACCOUNT
    const val USER_ID = IntentActions.USER_ID
    const val EXTRA_USER_ID = IntentActions.EXTRA_USER_ID
    const val BIRTH_DATE = IntentActions.EXTRA_BIRTH_DATE
    const val EXTRA_DATE = IntentActions.EXTRA_DATE
    const val EXTRA_WEEK = IntentActions.EXTRA_WEEK
    const val EXTRA_SECTION = IntentActions.EXTRA_SECTION
    const val EXTRA_SOURCE = IntentActions.EXTRA_SOURCE
    const val TRACKING_ALLOWED = IntentActions.EXTRA_TRACKING_ALLOWED
    const val EXTRA_TRACKING_ENABLED = "tracking_enabled"
    const val EXTRA_EMBEDDED = "embedded"
    const val EXTRA_FROM_ID = "from_id"
    const val EXTRA_TO_ID = "to_id"

    /** Broadcast in the app when the user's country changes; screens that depend on it reload. */
    const val ACTION_COUNTRY_CHANGED = "com.qualalia.view.action.COUNTRY_CHANGED"

    /** The link that opens the video player on a playlist (VideoActivity). */
    @JvmField
    val VIDEO_URI: Uri = ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST
}
