/*
 * Reads one parcelable extra from the activity's launch intent each time it is invoked. Index 0
 * returns the JournalSymptomsEntry under the activity key, and any other index returns the Intent
 * under the history key.
 */
package com.zennezo.ui.feeding

import android.content.Intent
import com.zennezo.utils.CommonUtils
import app.activity.JournalSymptomsEntry

internal class SymptomsIntentSupplier(
    private val activity: SymptomsRelatedContentActivity,
    private val index: Int
) :
    () -> Any? {

    override fun invoke(): Any? {
        val activity = activity
        return when (index) {
            0 -> CommonUtils.getParcelableExtraCompat(
                activity.intent, "SymptomsRelatedContentActivity.ACTIVITY", JournalSymptomsEntry::class.java
            )
            else -> CommonUtils.getParcelableExtraCompat(
                activity.intent,
                "SymptomsRelatedContentActivity.HISTORY_INTENT",
                Intent::class.java
            )
        }
    }
}
