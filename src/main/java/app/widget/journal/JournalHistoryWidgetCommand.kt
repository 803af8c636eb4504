/*
 * Fills the large journal widget through the shared journal binder, asking for three entry rows
 * and tagging the add button with the large widget's source.
 */
package app.widget.journal

import android.accounts.Account
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.widget.RemoteViews
import app.tracking4.NotificationTags
import app.widget2.UpdateWidgetBaseCommand
import com.zennezo.ui.ParcelCreator

/** Draws the large "my journal" widget: the three latest entries and the add button. */
class JournalHistoryWidgetCommand : UpdateWidgetBaseCommand {

    constructor(account: Account?, widgetIds: IntArray) : super(account, widgetIds)

    constructor(p: Parcel) : super(p)

    /**
     * Request code 303 keeps this add-button PendingIntent apart from the 301 and 302 used by the
     * other journal widgets.
     */
    override fun createRemoteViews(context: Context): RemoteViews =
        JournalWidgetCommand.bindJournal(context, account, 3, NotificationTags.WIDGET_JOURNAL_LARGE, 303)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JournalHistoryWidgetCommand> = ParcelCreator(18)
    }
}
