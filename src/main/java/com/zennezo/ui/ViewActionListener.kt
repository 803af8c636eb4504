/*
 * A click listener that runs one of two actions, picked by the constructor that built it and
 * recorded in kind. The constructors store their inputs in three untyped slots, and onViewClicked
 * casts them back according to kind, so the meaning of each slot depends on the mode. For kind 0
 * the slots hold the search query and two tracking names; for kind 1 they hold the account, the
 * child and the uri.
 */
package com.zennezo.ui

import android.accounts.Account
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.view.View
import app.ads2.Child
import com.zennezo.recap.PregnancyRecap2Activity

class ViewActionListener :
    WeakClickListener {
    private val kind: Int
    private val primaryValue: Any?
    private val secondaryValue: Any?
    private val tertiaryValue: Comparable<*>

    constructor(
        activity: CommunityCreateTopicActivity,
        query: String?
    ) : super(activity) {
        kind = 0
        primaryValue = query
        secondaryValue = "Community"
        tertiaryValue = "Group_detail"
    }

    constructor(
        activity: PregnancyRecap2Activity,
        account: Account?,
        child: Child?,
        uri: Uri
    ) : super(activity) {
        kind = 1
        primaryValue = account
        secondaryValue = child
        tertiaryValue = uri
    }

    /**
     * The activity argument is cast to the type its constructor took, so a different screen here
     * throws ClassCastException.
     */
    override fun onViewClicked(view: View, activity: Any?) {
        val section = secondaryValue
        val query = primaryValue
        val coordinator = tertiaryValue
        when (kind) {
            0 -> {
                val topicActivity = activity as CommunityCreateTopicActivity
                val tracker = topicActivity.tracker
                // Logs the click with screen params built from the two stored tracking names, then
                // opens search with the query, a fixed search method and entry type, and the
                // search prompt turned off.
                tracker.dispatchEvent(
                    null,
                    "View_similar_conversations",
                    tracker.buildScreenParams(section as String, coordinator as String))
                val intent = Intent(topicActivity, SearchActivity::class.java)
            intent.putExtra(
                SearchActivity.QUERY_TEXT,
                query as String?
            )
                intent.putExtra(
                    SearchActivity.SEARCH_METHOD_EXTRA,
                    "Similar discussion finder"
                )
                intent.putExtra(
                    SearchActivity.PZN_ENTRY_TYPE,
                    128
                )
                intent.putExtra(
                    SearchActivity.SEARCH_PROMPT_ENABLED,
                    false
                )
                topicActivity.startActivity(intent)
            }
            else -> {
                val recapActivity = activity as PregnancyRecap2Activity
                val matcher: UriMatcher = PregnancyRecap2Activity.URI_MATCHER
                recapActivity.dismissSnackbar()
                recapActivity.initEntryLoader(query as Account?, section as Child?, coordinator as Uri)
            }
        }
    }
}
