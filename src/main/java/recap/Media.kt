package recap

import android.os.Parcelable

/**
 * One image of a recap card: an app resource, an image URL or a secure image id.
 */
interface Media : Parcelable {
    val type: Int
}
