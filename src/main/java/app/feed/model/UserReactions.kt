package app.feed.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The current user's reaction per message: message id -> reaction type (Reaction.type, 0 for none),
 * as CommunityGetUserReactionsCommand fills it and sends it back in its result bundle.
 */
class UserReactions() : Parcelable {
    @JvmField
    val reactionIds: HashMap<String, Int> = HashMap()

    constructor(parcel: Parcel) : this() {
        val size = parcel.readInt()
        for (i in 0 until size) {
            reactionIds[parcel.readString()!!] = parcel.readInt()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(reactionIds.size)
        for ((messageId, reaction) in reactionIds) {
            dest.writeString(messageId)
            dest.writeInt(reaction)
        }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?) = other is UserReactions && other.reactionIds == reactionIds

    override fun hashCode() = reactionIds.hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserReactions> = object : Parcelable.Creator<UserReactions> {
            override fun createFromParcel(source: Parcel) = UserReactions(source)
            override fun newArray(size: Int) = arrayOfNulls<UserReactions>(size)
        }
    }
}
