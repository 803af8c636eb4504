package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.TypedParcelableCreator
import java.util.AbstractList

data class ConsentData(val text: String?, val items: AbstractList<CheckboxQuestion>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        // writeTypedList stores no class names, so the creator must already know that the items
        // are CheckboxQuestion.
        dest.writeTypedList(items)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConsentData> = TypedParcelableCreator(27)
    }
}
