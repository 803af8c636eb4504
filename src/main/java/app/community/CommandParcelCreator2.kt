/*
 * Creates Parcelable instances and arrays for many command and request classes, choosing the class
 * by the integer given at construction. createFromParcel and newArray cast the results of create
 * and createArray to T. Those casts are unchecked, so each CREATOR must pass the index of its own
 * class, because a mismatch is not caught inside this class. Both switches map the same index to
 * the same class, and any index outside 0 to 18 goes to ZipToStateCommand.
 */
package app.community

import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils

class CommandParcelCreator2<T>(val mType: Int) : Parcelable.Creator<T> {

    /** The instance of the class that mType names, as the caller's CREATOR type. */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): T = create(source) as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = createArray(size) as Array<T?>

    fun create(source: Parcel): Any {
        val ret: Any
        when (mType) {
            0 -> ret = SaveUserConsentCommand(source)
            1 -> {
                // Three more ints follow whatever SaveUserCommand's constructor reads, in this
                // order; any non-zero value means true.
                val command = SaveUserCommand(source)
                with(command) {
                    keepChildren = source.readInt() != 0
                    keepSubscriptions = source.readInt() != 0
                    keepOwner = source.readInt() != 0
                }
                ret = command
            }
            2 -> ret = SearchContentCommand(source)
            3 -> {
                val searchRequest = GroupSearchRequest(source)
                searchRequest.allowDefaultResult = true
                // allowDefaultResult ends up as the int read after GroupSearchRequest's own
                // fields, non-zero meaning true.
                searchRequest.allowDefaultResult = source.readInt() != 0
                ret = searchRequest
            }
            4 -> ret = MessageSearchRequest(source)
            5 -> ret = TopicsSearchRequest(source)
            6 -> ret = SearchCommand(source)
            7 -> ret = SingleLoginCommand(source)
            8 -> ret = TonePickerCommand(source)
            9 -> ret = TopicTagCommand(source)
            10 -> {
                // UnsubscribeRequest is rebuilt here from an account followed by one int, read in
                // that order.
                val account = ParcelWebUriUtils.readParcelable(
                        source, Account::class.java.classLoader, Account::class.java)
                val readInt = source.readInt()
                ret = UnsubscribeRequest(account, readInt)
            }
            11 -> ret = UpdateTryingToConceiveRequest(source)
            12 -> ret = NotificationSettingsRequest(source)
            13 -> ret = UpdateUserCommand(source)
            14 -> {
                val command = UpdateCachedUserCommand(source)
                // rowId is always reset to -1 after reading, whatever the parcel held.
                command.rowId = -1L
                ret = command
            }
            15 -> ret = ImageUploadCommand(source)
            16 -> ret = UploadPrivateImageCommand(source)
            17 -> ret = AccountSyncState(source)
            // A null string in the parcel becomes an empty string.
            18 -> ret = ZdCoreCommand(source.readString() ?: "")
            else -> ret = ZipToStateCommand(source)
        }

        return ret
    }

    fun createArray(size: Int): Array<Any?> {
        val ret: Array<out Any?>
        when (mType) {
            0 -> ret = arrayOfNulls<SaveUserConsentCommand>(size)
            1 -> ret = arrayOfNulls<SaveUserCommand>(size)
            2 -> ret = arrayOfNulls<SearchContentCommand>(size)
            3 -> ret = arrayOfNulls<GroupSearchRequest>(size)
            4 -> ret = arrayOfNulls<MessageSearchRequest>(size)
            5 -> ret = arrayOfNulls<TopicsSearchRequest>(size)
            6 -> ret = arrayOfNulls<SearchCommand>(size)
            7 -> ret = arrayOfNulls<SingleLoginCommand>(size)
            8 -> ret = arrayOfNulls<TonePickerCommand>(size)
            9 -> ret = arrayOfNulls<TopicTagCommand>(size)
            10 -> ret = arrayOfNulls<UnsubscribeRequest>(size)
            11 -> ret = arrayOfNulls<UpdateTryingToConceiveRequest>(size)
            12 -> ret = arrayOfNulls<NotificationSettingsRequest>(size)
            13 -> ret = arrayOfNulls<UpdateUserCommand>(size)
            14 -> ret = arrayOfNulls<UpdateCachedUserCommand>(size)
            15 -> ret = arrayOfNulls<ImageUploadCommand>(size)
            16 -> ret = arrayOfNulls<UploadPrivateImageCommand>(size)
            17 -> ret = arrayOfNulls<AccountSyncState>(size)
            18 -> ret = arrayOfNulls<ZdCoreCommand>(size)
            else -> ret = arrayOfNulls<ZipToStateCommand>(size)
        }
        // The typed array from the branch above is returned under Array<Any?> so newArray can cast
        // it again to Array<T?>.
        return ret as Array<Any?>
    }

}
