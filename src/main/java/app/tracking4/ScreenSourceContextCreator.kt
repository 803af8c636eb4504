/*
 * Rebuilds a ScreenSourceContext from a Parcel and makes the typed arrays that Parcelable readers
 * ask for.
 */
package app.tracking4

import android.os.Parcel
import android.os.Parcelable

class ScreenSourceContextCreator : Parcelable.Creator<ScreenSourceContext> {
    /**
     * Reads the eight strings in the exact order writeToParcel wrote them, starting from all-null
     * defaults.
     */
    override fun createFromParcel(parcel: Parcel): ScreenSourceContext {
        return ScreenSourceContext().apply {
            subSource = parcel.readString()
            tactic = parcel.readString()
            section = parcel.readString()
            pageType = parcel.readString()
            pageId = parcel.readString()
            formId = parcel.readString()
            formPage = parcel.readString()
            contentStage = parcel.readString()
        }
    }

    override fun newArray(size: Int): Array<ScreenSourceContext?> {
        return arrayOfNulls(size)
    }
}
