package com.zennezo.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import app.account.AccountUtil
import app.widget.SetupAppWidgetsCommand
import app.widget.WidgetUpdater

/**
 * The "my pregnancy" home-screen widget: the baby's size this week and a list of the week's
 * content, drawn by [WidgetUpdater] for the current account.
 */
class FeedAppWidget : AppWidgetProvider() {
    // The updates load the week's content over the network, so they run on the job service, not
    // in the broadcast.
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Only the instance whose options changed is redrawn.
        val account = AccountUtil.getAccountInfo(context).account
        WidgetUpdater(account, intArrayOf(appWidgetId)).schedule(context, null)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // An empty request means all instances of this widget should be refreshed
        val ids: IntArray = appWidgetIds.takeIf { it.isNotEmpty() }
            ?: appWidgetManager.getAppWidgetIds(ComponentName(context, FeedAppWidget::class.java))
        if (ids.isEmpty()) {
            return
        }
        val account = AccountUtil.getAccountInfo(context).account
        WidgetUpdater(account, ids).schedule(context, null)
    }

    companion object {
        /**
         * Redraws every placed feed widget, horizontal and vertical, in the background.
         */
        @JvmStatic
        fun updateWidgets(context: Context) {
            SetupAppWidgetsCommand().schedule(context, null)
        }
    }
}
