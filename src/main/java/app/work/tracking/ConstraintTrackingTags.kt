/*
 * Holds one shared WorkManager log tag, built with the library's prefix.
 */
package app.work.tracking

import androidx.work.Logger

abstract class ConstraintTrackingTags {
    companion object {
        val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
    }
}
