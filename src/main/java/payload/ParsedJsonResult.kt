package payload

import android.os.Parcel
import android.os.Parcelable
import app.ad.webbridge.AppUiHelper
import app.parcel.TypedParcelCreator
import app.support.LazyConsentCueHolder

/**
 * A playlist item's "next up" settings, taken from the builder that AppUiHelper.parsePlaylistItem
 * fills. Parcelled as its JSON (AppUiHelper.playlistItemToJson), which the creator parses back.
 */
class ParsedJsonResult(builder: LazyConsentCueHolder) : Parcelable {
    @JvmField
    val file: String? = builder.file
    @JvmField
    val onComplete: String? = builder.onComplete
    @JvmField
    val onClick: String? = builder.onClick
    @JvmField
    val autoplayMessage: String? = builder.autoplayMessage
    @JvmField
    val autoplayTimer: Int? = builder.autoplayTimer

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(AppUiHelper.playlistItemToJson(this).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParsedJsonResult> = TypedParcelCreator<ParsedJsonResult>(4)
    }
}
