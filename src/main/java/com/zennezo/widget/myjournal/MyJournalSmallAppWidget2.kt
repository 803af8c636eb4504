/*
 * Shows a small journal widget whose button fires a view intent for the tracker "home" URI, titled
 * Create New Entry. Both callbacks draw the same RemoteViews built by createEntryViews. That view
 * tree holds no per-instance data, so one tree serves any number of ids. The overrides are final,
 * so subclasses inherit this drawing unchanged.
 */
package com.zennezo.widget.myjournal

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RemoteViews
import com.zennezo.R
import app.build.PendingIntentFlags
import app.consent.util.IntentActions
import app.tracking4.NotificationTags

open class MyJournalSmallAppWidget2 : AppWidgetProvider() {
    final override fun onAppWidgetOptionsChanged(
        context: Context,
        manager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions)
        manager.updateAppWidget(appWidgetId, createEntryViews(context))
    }

    final override fun onUpdate(
        context: Context,
        manager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // An empty request draws nothing; there is no fallback to all placed instances here.
        if (appWidgetIds.isEmpty()) {
            return
        }
        manager.updateAppWidget(appWidgetIds, createEntryViews(context))
    }

    companion object {

        @JvmStatic
        fun createEntryViews(context: Context): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.layout_my_journal_small_app_widget2)
            val uri = Uri.withAppendedPath(IntentActions.TRACKER_URI, "home")
            val source = NotificationTags.WIDGET_JOURNAL_SMALL
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
            // together with SINGLE_TOP reuses an existing instance of the target instead of
            // stacking another one.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                putExtra(IntentActions.EXTRA_SOURCE, source)
                putExtra(IntentActions.EXTRA_TITLE, "Create New Entry")
                // The source is sent twice, as an extra and as a query parameter, so home becomes
                // home?<param>=<source>. A null source leaves the URI unchanged.
                setData(
                    if (source != null) uri.buildUpon()
                        .appendQueryParameter(IntentActions.QUERY_PARAM_SOURCE, source)
                        .build() else uri
                )
            }
            // With a fixed request code and the same intent data, repeated calls match one
            // PendingIntent, and UPDATE_CURRENT refreshes its extras.
            val pendingIntent = PendingIntent.getActivity(
                context,
                300,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntentFlags.flagImmutable)
            )
            views.setOnClickPendingIntent(R.id.action_button, pendingIntent)
            return views
        }
    }
}
