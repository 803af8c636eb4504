/*
 * Chooses which widget article to pair with a symptom, rotating through widgetItems per child and
 * symptom. A null symptomId gets the first item. Otherwise a counter kept in SharedPreferences,
 * starting from -1, advances once for each new entry serverId and is stored together with that id.
 * Reopening the same entry shows the same item, while each new entry moves on. For example counter
 * 5 over 3 items picks index 2.
 */
package com.zennezo.ui.feeding

import android.content.SharedPreferences
import androidx.core.content.edit
import app.activity.JournalSymptomsEntry
import content.articles.ArticleMeta

abstract class SymptomWidgetFactory {
    companion object {
        fun selectWidgetItem(
            prefs: SharedPreferences,
            activity: JournalSymptomsEntry,
            symptomId: Int?,
            widgetItems: ArrayList<ArticleMeta>
        ): SymptomItem {
            if (symptomId == null) {
                return DefaultWidgetItem(widgetItems.first())
            } else {
                val lastUidKey = "s_lauid_${activity.childId}_$symptomId"
                val counterKey = "s_cnt_${activity.childId}_$symptomId"
                val lastUid = prefs.getString(lastUidKey, null)
                var counter = prefs.getInt(counterKey, -1)
                if (activity.serverId != lastUid) {
                    counter++
                    prefs.edit(commit = true) {
                        putString(lastUidKey, activity.serverId)
                        putInt(counterKey, counter)
                    }
                }
                return SymptomWidgetItem(symptomId, widgetItems[counter % widgetItems.size])
            }
        }
    }
}
