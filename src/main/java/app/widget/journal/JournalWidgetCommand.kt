package app.widget.journal

import android.accounts.Account
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.RemoteViews
import app.account.AccountUtil
import app.activity.Activity2
import app.activity.ActivityEntry
import app.build.PendingIntentFlags
import app.consent.util.IntentActions
import app.sync2.JournalMerged
import app.tracking4.NotificationTags
import app.widget2.UpdateWidgetBaseCommand
import com.zennezo.R
import com.zennezo.feeding.ActivityCursorHelper
import com.zennezo.ui.ParcelableCreator

/**
 * Draws the medium vertical "my journal" widget: the latest journal entry of the account and the
 * button that opens a new entry. The other journal widgets draw through [bindJournal].
 */
class JournalWidgetCommand : UpdateWidgetBaseCommand {

    constructor(account: Account?, widgetIds: IntArray) : super(account, widgetIds)

    constructor(p: Parcel) : super(p)

    override fun createRemoteViews(context: Context): RemoteViews =
        bindJournal(context, account, 1, NotificationTags.WIDGET_JOURNAL_MEDIUM, 301)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JournalWidgetCommand> = ParcelableCreator(18)

        private val ENTRY_ROWS = intArrayOf(R.id.journal_entry_1, R.id.journal_entry_2, R.id.journal_entry_3)

        /**
         * The journal widget layout with the account's latest entries, newest first (at most
         * rows, up to 3), "nothing logged yet" when there are none, and the add button that opens
         * the journal's new-entry screen with source as the tracked source.
         */
        @JvmStatic
        fun bindJournal(context: Context, account: Account?, rows: Int, source: String, requestCode: Int): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.appwidget2_journal_layout)
            val entries = if (account != null) latestEntries(context, account, rows) else emptyList()
            for (i in ENTRY_ROWS.indices) {
                val entry = entries.getOrNull(i)
                if (entry == null || i >= rows) {
                    views.setViewVisibility(ENTRY_ROWS[i], View.GONE)
                } else {
                    views.setViewVisibility(ENTRY_ROWS[i], View.VISIBLE)
                    views.setTextViewText(ENTRY_ROWS[i], describe(context, entry))
                }
            }
            views.setViewVisibility(R.id.journal_empty, if (entries.isEmpty()) View.VISIBLE else View.GONE)

            val uri = Uri.withAppendedPath(IntentActions.TRACKER_URI, "home")
            val intent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra(IntentActions.EXTRA_SOURCE, source)
                putExtra(IntentActions.EXTRA_TITLE, "Create New Entry")
                data = uri.buildUpon().appendQueryParameter(IntentActions.QUERY_PARAM_SOURCE, source).build()
            }
            views.setOnClickPendingIntent(
                R.id.action_button,
                PendingIntent.getActivity(
                    context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.flagImmutable
                )
            )
            return views
        }

        /** The account's journal entries, newest first, at most limit of them. */
        @JvmStatic
        fun latestEntries(context: Context, account: Account, limit: Int): List<Activity2> {
            val userLocalId = AccountUtil.createProfile(context, account).getRowId()
            val out = ArrayList<Activity2>(limit)
            // The merged view: the entries with the metric columns that the row reader needs.
            context.contentResolver.query(
                JournalMerged.CONTENT_URI, ActivityCursorHelper.PROJECTION, "user_local_id=?",
                arrayOf(userLocalId.toString()), "date_start DESC"
            )?.use { cursor ->
                val helper = ActivityCursorHelper(cursor)
                while (out.size < limit && cursor.moveToNext()) {
                    helper.toActivity(cursor)?.let { out.add(it) }
                }
            }
            return out
        }

        /** "Title, 3 hours ago": the entry's own title or its kind, and when it started. */
        @JvmStatic
        fun describe(context: Context, entry: Activity2): String {
            val title = (entry as? ActivityEntry)?.title
            val label = if (!TextUtils.isEmpty(title)) title!! else context.getString(
                when (entry.getType()) {
                    9 -> R.string.journal_entry_symptoms
                    11 -> R.string.journal_entry_memory
                    12 -> R.string.journal_entry_medication
                    13 -> R.string.journal_entry_kicks
                    14 -> R.string.journal_entry_weight
                    else -> R.string.journal_entry_note
                }
            )
            if (entry.startTime == Long.MIN_VALUE) {
                return label
            }
            return label + ", " + DateUtils.getRelativeTimeSpanString(entry.startTime)
        }
    }
}
