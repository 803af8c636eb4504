package com.zennezo.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * Whether the app may post notifications at all, and for each notification channel id whether
 * that channel is switched on. The notification settings screens compare states to see a change.
 */
data class FeedState(
    @JvmField val enabled: Boolean,
    @JvmField val permissions: Map<String, Boolean>
) : Parcelable {

    val isEnabled: Boolean
        get() = enabled

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeInt(permissions.size)
        for ((channelId, on) in permissions) {
            dest.writeString(channelId)
            dest.writeInt(if (on) 1 else 0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedState> = object : Parcelable.Creator<FeedState> {
            override fun createFromParcel(source: Parcel): FeedState {
                val enabled = source.readInt() != 0
                val count = source.readInt()
                val permissions = LinkedHashMap<String, Boolean>(count)
                repeat(count) {
                    permissions[source.readString()!!] = source.readInt() != 0
                }
                return FeedState(enabled, permissions)
            }

            override fun newArray(size: Int): Array<FeedState?> = arrayOfNulls(size)
        }
    }
}
