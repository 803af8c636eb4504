/*
 * Redraws instances of this grid widget by handing their ids and the current account to
 * ImageGridWidgetCommand. onUpdate handles a batch of ids and falls back to every placed instance
 * when the batch is empty. onAppWidgetOptionsChanged handles the single instance whose options
 * changed. The account is looked up again on each callback, so the provider keeps no state of its
 * own.
 */
package com.zennezo.widget.brt

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import app.account.AccountUtil
import app.widget2.ImageGridWidgetCommand

/**
 * Provider that hands all drawing to ImageGridWidgetCommand for the current account.
 */
class BrtMediumAppVerticalWidget : AppWidgetProvider() {
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        val account = AccountUtil.getAccountInfo(context).account
        // A single id is wrapped, so 42 becomes [42], giving the command the same array shape that
        // onUpdate passes.
        ImageGridWidgetCommand(account, intArrayOf(appWidgetId)).execute(context, null)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // An empty request means all instances of this widget should be refreshed
        val ids: IntArray = appWidgetIds.takeIf { it.isNotEmpty() }
            ?: AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, BrtMediumAppVerticalWidget::class.java)
            )
        if (ids.isEmpty()) {
            return
        }
        val account = AccountUtil.getAccountInfo(context).account
        ImageGridWidgetCommand(account, ids).execute(context, null)
    }
}
