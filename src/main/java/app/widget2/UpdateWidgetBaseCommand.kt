/*
 * Shared base for widget update commands. It carries an account and a set of widget ids through a
 * Parcel. When run through buildResult, it asks the subclass for RemoteViews and applies them to
 * those widget ids. Subclasses supply only createRemoteViews and a CREATOR that calls the Parcel
 * constructor.
 */
package app.widget2

import android.accounts.Account
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.widget.RemoteViews
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import com.zennezo.utils.ParcelWebUriUtils

abstract class UpdateWidgetBaseCommand : JobSchedulingCommand {

    @JvmField
    val account: Account?

    @JvmField
    val widgetIds: IntArray?

    constructor(account: Account?, widgetIds: IntArray) : super() {
        this.account = account
        this.widgetIds = widgetIds
    }

    constructor(parcel: Parcel) : super() {
        // Reads in the order writeToParcel writes: the nullable account first, then the ids.
        // createIntArray returns null if a null array was written, which is why the field is
        // nullable.
        account = ParcelWebUriUtils.readNullableParcelable(parcel, Account::class.java.classLoader, Account::class.java)
        widgetIds = parcel.createIntArray()
    }

    /**
     * @see android.os.Parcelable.describeContents
     */
    final override fun describeContents(): Int {
        return 0
    }

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps two different widget commands with the same account and
        // ids unequal.
        if (javaClass != other?.javaClass) return false

        other as UpdateWidgetBaseCommand

        if (account != other.account) return false
        val widgetIds = this.widgetIds
        // Arrays are compared by content; two null arrays are equal, and one null against one
        // non-null is unequal.
        if (widgetIds != null) {
            val otherWidgetIds = other.widgetIds ?: return false
            if (!widgetIds.contentEquals(otherWidgetIds)) return false
        } else if (other.widgetIds != null) return false

        return true
    }

    final override fun hashCode(): Int {
        var result = account?.hashCode() ?: 0
        // contentHashCode keeps the hash consistent with the content-based equals.
        result = 31 * result + (widgetIds?.contentHashCode() ?: 0)
        return result
    }

    final override fun buildResult(): Bundle {
        val result = Bundle()

        val appWidgetManager = AppWidgetManager.getInstance(context)

        // context is inherited from the job base class; the !! throws if it is still null when
        // buildResult runs.
        val views = createRemoteViews(context!!)

        // Replaces the full layout of every listed widget with these views.
        appWidgetManager.updateAppWidget(widgetIds, views)

        // The returned bundle records success with code 200.
        ResultStatus.SUCCESS.writeToBundle(200, result)

        return result
    }

    abstract fun createRemoteViews(context: Context): RemoteViews

    /**
     * @see android.os.Parcelable.writeToParcel
     */
    final override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the Parcel constructor's read order, or the account and ids
        // are misread.
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags)
        dest.writeIntArray(widgetIds)
    }
}
