/*
 * Builds a widget that shows the baby's name and, when tapped anywhere, opens the history screen
 * in new-entry mode. The base command calls createRemoteViews and applies the views to its widget
 * ids. Unlike the button widget, it attaches one activity PendingIntent, built directly here, to
 * the root layout.
 */
package app.widget2

import android.accounts.Account
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.RemoteViews
import app.account.AccountUtil
import app.build.PendingIntentFlags
import app.consent.util.IntentActions
import app.tracking4.NotificationTags
import com.zennezo.R
import com.zennezo.ui.ParcelableCreator

class HistoryWidgetCommand : UpdateWidgetBaseCommand {

    constructor(account: Account?, widgetIds: IntArray) : super(account, widgetIds)

    constructor(p: Parcel) : super(p)

    override fun createRemoteViews(context: Context): RemoteViews {
        val views: RemoteViews = RemoteViews(context.packageName, R.layout.appwidget2_history_layout)

        val userProfile = AccountUtil.getAccountInfo(context, account)
        var babyName: String = userProfile.babyName
        // This is the same fallback as the other widgets: an unborn baby, or the placeholder name
        // "Baby-To-Be" or "Baby" in any letter case, gets the default name resource.
        if (!userProfile.isBabyBorn ||
            babyName.equals("Baby-To-Be", ignoreCase = true) ||
            babyName.equals("Baby", ignoreCase = true)
        ) {
            babyName = context.getString(R.string.appwidget2_default_baby_name_text)
        }
        views.setTextViewText(R.id.baby_name_text_view, babyName)

        // The target is the app's content-scheme URI with "history" appended as one path segment.
        val feedingUri = Uri.withAppendedPath(IntentActions.CONTENT_SCHEME_URI, "history")
        // Despite its name, popupLabel holds the small-widget tracking tag. It is sent both as the
        // source extra and as a URI query parameter.
        val popupLabel = NotificationTags.WIDGET_BRT_SMALL

        // Opens the history screen in new-entry mode
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed to start an activity from a widget's non-activity context. SINGLE_TOP
        // with CLEAR_TOP reuses a running history activity and drops the activities above it
        // instead of stacking another copy.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        intent.putExtra(IntentActions.EXTRA_SOURCE, popupLabel)
        intent.putExtra(IntentActions.EXTRA_OPEN_MODE, "new_entry")
        // When a source tag is present it is added as a query parameter, giving
        // history?QUERY_SOURCE=tag, so the URI itself also records where the tap came from.
        intent.data = if (popupLabel != null) feedingUri.buildUpon()
            .appendQueryParameter(
                IntentActions.QUERY_SOURCE,
                popupLabel
            ).build() else feedingUri
        // With request code 304 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // kept but its extras are replaced by these. The immutability flag comes from
        // PendingIntentFlags.
        val pendingIntent = PendingIntent.getActivity(
            context,
            304,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.flagImmutable
        )

        // The root layout is the only click target, so a tap anywhere on the widget fires this
        // intent.
        views.setOnClickPendingIntent(R.id.widget_root_layout, pendingIntent)

        return views
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryWidgetCommand> = ParcelableCreator(17)
    }
}
