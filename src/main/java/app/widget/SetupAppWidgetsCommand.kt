/*
 * Finds the ids of both placed feed widget kinds and looks up the account only if either kind has
 * any. It then runs the matching updater for each non-empty id set and always reports SUCCESS with
 * 200.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.account.AccountUtil
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import com.zennezo.ui.ParcelableCreator
import com.zennezo.widget.FeedAppVerticalWidget
import com.zennezo.widget.FeedAppWidget

/**
 * Redraws every placed feed widget for the current account: the horizontal ones with
 * [WidgetUpdater], the vertical ones with [PregnancyWidgetUpdate].
 */
class SetupAppWidgetsCommand : JobSchedulingCommand() {

    override fun buildResult(): Bundle {
        val result = Bundle()
        val manager = AppWidgetManager.getInstance(context)
        val feedIds = manager.getAppWidgetIds(ComponentName(context, FeedAppWidget::class.java))
        val verticalIds = manager.getAppWidgetIds(ComponentName(context, FeedAppVerticalWidget::class.java))
        // Without a placed widget there is nothing to draw, and no account is looked up.
        if (feedIds.isNotEmpty() || verticalIds.isNotEmpty()) {
            // Looked up once and handed to both updaters.
            val account = AccountUtil.getAccountInfo(context).account
            if (feedIds.isNotEmpty()) {
                WidgetUpdater(account, feedIds).execute(context, null)
            }
            if (verticalIds.isNotEmpty()) {
                PregnancyWidgetUpdate(account, verticalIds).execute(context, null)
            }
        }
        // Written on every path, including when no widget is placed.
        ResultStatus.SUCCESS.writeToBundle(200, result)
        return result
    }

    /**
     * The command has no fields, so any two instances of the same class are equal; hashCode agrees
     * by hashing only the class.
     */
    override fun equals(other: Any?): Boolean = other != null && javaClass == other.javaClass

    override fun hashCode(): Int = javaClass.hashCode()

    /**
     * Writes nothing, since there are no fields to carry.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SetupAppWidgetsCommand> =
            ParcelableCreator<SetupAppWidgetsCommand>(11)
    }
}
