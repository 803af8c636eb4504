package com.zennezo.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import app.account.AccountUtil
import app.widget.PregnancyWidgetUpdate

/**
 * The vertical "my pregnancy" widget, drawn by [PregnancyWidgetUpdate] for the current account.
 */
class FeedAppVerticalWidget : AppWidgetProvider() {
    // The updates load the week's content over the network, so they run on the job service.
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        val account = AccountUtil.getAccountInfo(context).account
        PregnancyWidgetUpdate(account, intArrayOf(appWidgetId)).schedule(context, null)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val ids: IntArray = appWidgetIds.takeIf { it.isNotEmpty() }
            ?: appWidgetManager.getAppWidgetIds(ComponentName(context, FeedAppVerticalWidget::class.java))
        if (ids.isEmpty()) {
            return
        }
        val account = AccountUtil.getAccountInfo(context).account
        PregnancyWidgetUpdate(account, ids).schedule(context, null)
    }
}
