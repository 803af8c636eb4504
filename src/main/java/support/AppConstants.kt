package support

import android.net.Uri

object AppConstants {
    /** Where recap images given by a secure image id are fetched from (the id is appended). */
    @JvmField
    val MEDIA_BASE_URI: Uri = Uri.parse("https://images.zennezo.example/secure")
}
