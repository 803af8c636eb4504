/*
 * Loads one text prompt for a journal memory photo. It picks the remote config entry for
 * promptSlot, requests the widget groups for that entry's widgetId, and returns the title of one
 * link from the first group as an Outcome. A missing config, an empty widget id or response, an
 * empty link list, a blank title or any exception all return the same generic error outcome.
 * selectPrompt rotates through the links with a per-slot counter kept in preferences. The counter
 * moves forward only once per session, controlled by a flag in SharedStore that is checked and set
 * under LOCK.
 */
package app.breastfeeding

import android.accounts.Account
import android.content.Context
import android.util.Log
import app.build.ResultLoader
import app.community.GlobalWidgetsRequest
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import com.zennezo.utils.SharedStore
import content.articles.ArticleLink
import content.articles.ArticleWidgetGroup
import app.preferences.PreferencesAccess

class JournalMemoryPhotoPromptLoader(
    context: Context,
    private val account: Account?,
    private val promptSlot: Int
) : ResultLoader(context) {

    companion object {
        @JvmField
        val LOCK = Any()

        /**
         * SharedStore key for the session flag; once it holds true, selectPrompt reads the counter
         * without changing it.
         */
        private const val IS_SESSION_CONSUMED_KEY =
            "JournalMemoryPhotoPromptLoader.IS_SESSION_CONSUMED"
    }

    private val enabled: Boolean = true

    override fun loadInBackground(): Outcome<*> {
        val context = context
        // One instance serves every failure path, so a caller cannot tell which step failed.
        val notFoundOutcome = Outcome(
            context.getString(R.string.action_generic_error)
        )
        // Slot 0 means no prompt, so it returns before any config read or network request.
        if (promptSlot == 0) return notFoundOutcome

        var group: ArticleWidgetGroup?
        try {
            val config = RemoteConfigReader.getMyJournalMemoryPhotoPrompts(context)
                ?: return notFoundOutcome
            // Slots 1, 2 and 4 map to their own configs; any other nonzero slot, including 3 and
            // negative values, falls through to ttc.
            val promptConfig = when (promptSlot) {
                1 -> config.pregnancy
                2 -> config.parenting
                4 -> config.healing
                else -> config.ttc
            }
            val widgetId = promptConfig?.widgetId

            if (widgetId.isNullOrEmpty()) return notFoundOutcome

            // Runs the request synchronously on the loader's background thread; the widget groups
            // are read from the response under WIDGET_EXTRA.
            val request = GlobalWidgetsRequest(widgetId, enabled)
            val response = request.execute(context, null)
            val links = if (response != null) {
                CommonUtils.getParcelableArraySafe(
                    response,
                    GlobalWidgetsRequest.WIDGET_EXTRA,
                    Array<ArticleWidgetGroup>::class.java
                ) as Array<ArticleWidgetGroup>?
            } else {
                null
            }
            // Only the first widget group is used and any others are ignored.
            group = if (links.isNullOrEmpty()) null else links[0]
        } catch (e: Exception) {
            Log.e(
                logTag,
                "Unable to load My Journal Memory photo prompt content",
                e
            )
            return notFoundOutcome
        }
        // group is assigned only inside the try, and the catch returns, so group is definitely
        // assigned by this point.
        if (group == null) return notFoundOutcome

        return try {
            val prompts: ArrayList<ArticleLink> = group.links
            if (prompts.isNotEmpty()) {
                // The empty-list precondition of selectPrompt cannot fail here, but exceptions
                // from the store or preferences still end in the catch below.
                val title: String = selectPrompt(prompts).title
                if (title.length > 0) {
                    Outcome(title)
                } else {
                    notFoundOutcome
                }
            } else {
                notFoundOutcome
            }
        } catch (e: Exception) {
            Log.e(
                logTag,
                "Unable to load My Journal Memory photo prompt content",
                e
            )
            notFoundOutcome
        }
    }

    /**
     * Callers must pass a non-empty list, otherwise check throws IllegalStateException.
     */
    fun selectPrompt(prompts: ArrayList<ArticleLink>): ArticleLink {
        check(prompts.isNotEmpty()) { "Must not be empty" }

        val store = SharedStore.instance
        // The stored counter advances only on the first selection in this app session
        val isSessionConsumed = synchronized(LOCK) {
            val isConsumed = store.getValue(IS_SESSION_CONSUMED_KEY) == true
            if (!isConsumed) {
                store.putValue(true, IS_SESSION_CONSUMED_KEY)
            }
            isConsumed
        }
        val preferences = PreferencesAccess.getPreferences(context)
        val key = "jmpp_cnt_$promptSlot"
        // Worked example: the stored value is 0 and the first selection of the session raises it
        // to 1 and writes it. Later selections in the same session read 1 and keep it, so they get
        // the same prompt. The first selection of the next session writes 2.
        var counter = preferences.getInt(key, 0)

        // commit writes synchronously, so the new value is stored before the index is computed.
        if (!isSessionConsumed) {
            counter++
            preferences.edit().putInt(key, counter).commit()
        }
        // The counter keeps growing across sessions; wrapIndex turns it and the list size into the
        // position that is used.
        val index = CommonUtils.wrapIndex(counter, prompts.size)
        return prompts[index]
    }
}
