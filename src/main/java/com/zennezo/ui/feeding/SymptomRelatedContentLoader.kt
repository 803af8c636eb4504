/*
 * Loads, on a background thread, the article widgets related to the symptoms of one journal entry.
 * loadInBackground reads the remote symptom config and maps each symptom to a widget id. It
 * fetches all those widgets in one GlobalWidgetsRequest, and SymptomWidgetFactory then picks one
 * item per matched symptom using the journal_symptoms_stats preferences. The result is an Outcome
 * holding ActivityContent, an Outcome with a null value when there is nothing to show, or an error
 * Outcome when a step throws.
 */
package com.zennezo.ui.feeding

import app.activity.JournalSymptomsEntry
import android.accounts.Account
import android.content.Context
import androidx.core.os.OperationCanceledException
import content.articles.ArticleWidgetGroup
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import app.community.GlobalWidgetsRequest
import app.build.ResultLoader
import java.net.HttpURLConnection
import java.util.LinkedHashMap
import java.util.LinkedList

internal class SymptomRelatedContentLoader(
    context: SymptomsRelatedContentActivity,
    val account: Account,
    private val isCompact: Boolean,
    private val activity: JournalSymptomsEntry,
) : ResultLoader(context) {

    override fun loadInBackground(): Outcome<*> {
        // Cancellation is checked once, under the loader's lock, before any config read or network
        // call.
        synchronized(this) {
            if (isLoadInBackgroundCanceled) {
                throw OperationCanceledException()
            }
        }
        return try {
            // An entry without symptoms has nothing related to look up.
            if (activity.symptoms.isEmpty()) {
                return Outcome<Any?>(null)
            }
            val config = RemoteConfigReader.getJournalSymptomRelatedContentConfig(context)
            val defaultWidgetId = config.defaultWidgetId
            // With neither a default widget nor any pair, there is no widget id to request.
            if (defaultWidgetId.isNullOrEmpty() && config.pairs.isEmpty()) {
                return Outcome<Any?>(null)
            }
            // Keys follow the order of activity.symptoms, so the items come out in that order, and
            // a repeated symptom id keeps one entry. Example: symptoms [3, 7] with pairs {7: "w"}
            // give {7: "w"}. With no matching pair and a default "d", they give {null: "d"}, and
            // the null key is passed to selectWidgetItem as the symptom.
            val relatedSymptomPairs = LinkedHashMap<Int?, String>().apply {
                activity.symptoms.forEach { id ->
                    val wid = config.pairs[id]
                    if (!wid.isNullOrEmpty()) {
                        put(id, wid)
                    }
                }
                if (isEmpty() && !defaultWidgetId.isNullOrEmpty()) {
                    put(null, defaultWidgetId)
                }
            }
            if (relatedSymptomPairs.isEmpty()) {
                return Outcome<Any?>(null)
            }
            GlobalWidgetsRequest(relatedSymptomPairs.values.toTypedArray(), isCompact)
                .execute(context, null)?.let { output ->
                    CommonUtils.getParcelableArraySafe(
                        output,
                        GlobalWidgetsRequest.WIDGET_EXTRA,
                        Array<ArticleWidgetGroup>::class.java
                    )
                }?.let { widgetGroups ->
                    // The array is an ArticleWidgetGroup[] (the class passed above); each group is
                    // keyed by the widget id it answers.
                    widgetGroups.map { it as ArticleWidgetGroup }.associateBy { group -> group.id }
                }?.takeIf {
                    it.isNotEmpty()
                }?.let { groups ->
                    val items = LinkedList<SymptomItem>()
                    val prefs = context.getSharedPreferences(
                        "journal_symptoms_stats",
                        Context.MODE_PRIVATE
                    )
                    for ((key, value) in relatedSymptomPairs) {
                        // A symptom whose widget id has no group in the response is left out
                        // rather than failing the load.
                        val symptomGroup = groups[value] ?: continue
                        val widget = SymptomWidgetFactory.selectWidgetItem(
                            prefs,
                            activity,
                            key,
                            symptomGroup.items
                        )
                        items.add(widget)
                    }
                    (if (items.isNotEmpty()) items else null)?.let { i ->
                        Outcome(ActivityContent(activity, i))
                    } ?: Outcome<Any?>(null)
                } ?: Outcome<Any?>(null)
        } catch (e: Exception) {
            // Any exception from the config, request or parsing becomes an Outcome with HTTP 500.
            // The cancellation exception above is thrown outside this try, so it still propagates.
            Outcome<Any?>(HttpURLConnection.HTTP_INTERNAL_ERROR, e, "")
        }
    }

    companion object {
        const val VERSION = 0
    }
}
