/*
 * Looks up one supporting article for the journal. It maps activityType to a screen id and picks
 * the config list for contentSlot, then findContentForScreen gives that screen's widget id. The
 * widget groups for that id are requested, and the first item of the first group is returned.
 * Every step that finds nothing returns null right away instead of continuing.
 */
package app.breastfeeding

import android.accounts.Account
import android.content.Context
import android.util.Log
import app.build.ResultLoader
import app.community.GlobalWidgetsRequest
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.abtest.ScreenWidgetConfig
import com.zennezo.utils.CommonUtils
import content.articles.ArticleMeta
import content.articles.ArticleWidgetGroup

/**
 * Returns the first article entry configured for the content slot and activity type. Any missing
 * config, empty result or exception yields null.
 */
class JournalSupportContentLoader(
    context: Context,
    account: Account?,
    val contentSlot: Int,
    val activityType: Int,
    private val enabled: Boolean,
) : ResultLoader(context) {

    override fun loadInBackground(): ArticleMeta? {
        val context = context

        // Slot 0 returns before any config read or network request.
        if (contentSlot == 0) {
            return null
        }

        return try {
            val config =
                RemoteConfigReader.getMyJournalSupportingContent(context) ?: return null
            // The mapping does not follow the order of the types: for example 12 maps to screen 3
            // and 11 to screen 4. An unknown type throws, is logged in the catch and yields null.
            val screenId = when (activityType) {
                9 -> 1
                10 -> 2
                11 -> 4
                12 -> 3
                13 -> 6
                14 -> 5
                else -> throw IllegalArgumentException(
                    "No screen id for activity type = $activityType"
                )
            }
            // Unlike the photo prompt loader, slot 3 is mapped to ttc explicitly and any other
            // slot returns null instead of falling back to ttc.
            val widgetId = when (contentSlot) {
                1 -> findContentForScreen(screenId, config.pregnancy)
                2 -> findContentForScreen(screenId, config.parenting)
                3 -> findContentForScreen(screenId, config.ttc)
                4 -> findContentForScreen(screenId, config.healing)
                else -> return null
            }

            // Both a null config list and a list with no entry for the screen lead here as null.
            if (widgetId.isNullOrEmpty()) return null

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
            // Only the first group and then its first item are used; later groups and items are
            // ignored.
            val link = (if (links.isNullOrEmpty()) null else links[0]) ?: return null
            val articleLinks: ArrayList<ArticleMeta> = link.items
            if (articleLinks.isNotEmpty()) {
                articleLinks[0]
            } else null
        } catch (e: Exception) {
            Log.e(logTag, "Unable to load My Journal support content", e)
            null
        }
    }

    companion object {
        @JvmStatic
        fun findContentForScreen(screenId: Int, config: ArrayList<ScreenWidgetConfig>?): String? {
            // find returns the first entry that matches, so later entries with the same screen id
            // are ignored; a null list returns null.
            return config?.find { it.screenId == screenId }?.widgetId
        }
    }
}
