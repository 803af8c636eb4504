package app.widget

import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.ParcelCreator

/**
 * The update of the vertical feed widget: the same views as [WidgetUpdater], without the image
 * cards of the content list.
 */
class PregnancyWidgetUpdate : WidgetUpdater {

    constructor(account: Account?, appWidgetIds: IntArray) : super(account, appWidgetIds)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PregnancyWidgetUpdate> =
            ParcelCreator<PregnancyWidgetUpdate>(12)
    }
}
