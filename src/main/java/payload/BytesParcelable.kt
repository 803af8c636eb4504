package payload

import android.os.Parcel
import android.os.Parcelable
import app.parcel.TypedParcelCreator

/**
 * A block of bytes under a key. Written as the length, then the bytes, then the key: the creator
 * sizes its buffer from the length before it reads the bytes.
 */
class BytesParcelable : Parcelable {
    @JvmField
    var key: String? = null
    @JvmField
    var data: ByteArray? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bytes = data ?: ByteArray(0)
        dest.writeInt(bytes.size)
        dest.writeByteArray(bytes)
        dest.writeString(key)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BytesParcelable> = TypedParcelCreator<BytesParcelable>(3)
    }
}
