package app.helpers

import android.os.Bundle
import androidx.core.os.BundleCompat

/**
 * The parcelable stored under key when it is of the given class, else null, on every API level.
 */
fun <T> Bundle.getParcelableCompat(key: String?, clazz: Class<T>): T? =
    BundleCompat.getParcelable(this, key, clazz)
