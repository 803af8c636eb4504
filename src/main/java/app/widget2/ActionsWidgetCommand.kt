/*
 * Builds the remote views for a home-screen widget that shows the baby's name and three quick-log
 * buttons: diaper, nursing and bottle. The base command calls createRemoteViews from buildResult
 * and applies the result to each widget id it holds. This subclass only chooses the layout, the
 * text and the click targets.
 */
package app.widget2

import android.accounts.Account
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.widget.RemoteViews
import app.account.AccountUtil
import app.tracking4.NotificationTags
import com.zennezo.R
import com.zennezo.ui.ParcelableCreator
import com.zennezo.ui.fragment.NativeArticleFragment
import consent.webview.BootstrapHelper

class ActionsWidgetCommand : UpdateWidgetBaseCommand {

    constructor(account: Account?, widgetIds: IntArray) : super(account, widgetIds)

    /**
     * Used by CREATOR to rebuild the command; the base constructor reads the account and the
     * widget ids in the same order the base writeToParcel wrote them.
     */
    constructor(p: Parcel) : super(p)

    override fun createRemoteViews(context: Context): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.appwidget2_actions_layout)

        val userProfile = AccountUtil.getAccountInfo(context, account)
        var babyName: String = userProfile.babyName
        // The default name string is shown when the baby is not born yet, or when the name is
        // still the placeholder "Baby-To-Be" or "Baby" in any letter case, so "BABY" is replaced
        // too.
        if (!userProfile.isBabyBorn ||
            babyName.equals("Baby-To-Be", true) ||
            babyName.equals("Baby", true)
        ) {
            babyName = context.getString(R.string.appwidget2_default_baby_name_text)
        }
        views.setTextViewText(R.id.baby_name_text_view, babyName)

        // Diaper
        var feedingUri = NativeArticleFragment.getFeedingUri(4)!!
        // getFeedingUri(4) above is forced with !!, so a null URI makes the whole widget build
        // throw, whereas the grid widget falls back to the history URI instead.
        var popupLabel = context.getString(R.string.log_diaper)
        views.setOnClickPendingIntent(
            R.id.diaper_button,
            BootstrapHelper.createPendingIntent(context, 306, feedingUri, popupLabel,
                NotificationTags.WIDGET_BRT_MEDIUM)
        )

        // Nursing
        feedingUri = NativeArticleFragment.getFeedingUri(1)!!
        popupLabel = context.getString(R.string.log_nursing_left)
        // All three buttons pass the same code 306, the medium-widget tag and their own URI and
        // label to createPendingIntent. Nursing uses the left-side label.
        views.setOnClickPendingIntent(
            R.id.breast_button,
            BootstrapHelper.createPendingIntent(context, 306, feedingUri, popupLabel,
                NotificationTags.WIDGET_BRT_MEDIUM)
        )

        // Bottle
        feedingUri = NativeArticleFragment.getFeedingUri(2)!!
        popupLabel = context.getString(R.string.log_bottle)
        views.setOnClickPendingIntent(
            R.id.bottle_button,
            BootstrapHelper.createPendingIntent(context, 306, feedingUri, popupLabel,
                NotificationTags.WIDGET_BRT_MEDIUM)
        )

        return views
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionsWidgetCommand> = ParcelableCreator(16)
    }
}
