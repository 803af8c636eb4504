/*
 * Keeps placed instances of this small widget drawn by passing their ids and the account read
 * through AccountUtil to HistoryWidgetCommand. An options change redraws just the affected id.
 * onUpdate redraws the given ids or, if none were given, all ids registered for this provider.
 */
package com.zennezo.widget.brt

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import app.account.AccountUtil
import app.widget2.HistoryWidgetCommand

class BrtSmallAppWidget : AppWidgetProvider() {
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        val account = AccountUtil.getAccountInfo(context).account
        HistoryWidgetCommand(account, intArrayOf(appWidgetId)).execute(context, null)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // An empty request means all instances of this widget should be refreshed
        val ids: IntArray = appWidgetIds.takeIf { it.isNotEmpty() }
            ?: AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, BrtSmallAppWidget::class.java)
            )
        if (ids.isEmpty()) {
            return
        }
        // The account is read on each call and not kept in a field, since a manifest receiver gets
        // a fresh instance for each broadcast anyway.
        val account = AccountUtil.getAccountInfo(context).account
        HistoryWidgetCommand(account, ids).execute(context, null)
    }
}
