/*
 * Turns one int code, fixed when the creator is built, into both a parceled object and a typed
 * array for it, so one creator class serves many command classes. createFromParcel and newArray
 * only cast what create and createArray return. Both methods switch on the same code, so codes 0
 * to 28 map to the same class in each, and any other code falls back to StringPair. Most branches
 * hand the parcel to the class's own Parcel constructor. Codes 3 and 25 read their fields here
 * instead, so their read order must track how those objects are written.
 */
package app.community

import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable
import com.zennezo.content.commands.DeleteAccountCommand
import com.zennezo.utils.ParcelWebUriUtils

/**
 * The code must name the class whose CREATOR holds this instance, because the result is cast to T
 * unchecked; a mismatch does not fail here but only later, where a caller uses the object as T.
 */
class CommandParcelCreator<T>(private val type: Int) : Parcelable.Creator<T> {

    /** The instance of the class that type names, as the caller's CREATOR type. */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = create(parcel) as T

    /**
     * The array is built in createArray, so its element class follows type rather than T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = createArray(size) as Array<T?>

    /**
     * Each branch expects the parcel to be positioned at the start of that object's data, since
     * the constructors read from the current position; for example, code 2 calls
     * AuthorUrlHandler(parcel), while code 99 or -1 reads a StringPair.
     */
    fun create(parcel: Parcel): Any {
        when (type) {
            0 ->
                return DeviceRegistrationCommand(parcel)
            1 ->
                return GroupByIdCommand(parcel)
            2 ->
                return AuthorUrlHandler(parcel)
            // The batch is read here in this order: commands, their arguments, then two ints where
            // any non-zero value is true. That order must match how the batch is written.
            3 -> {
                // The batch starts empty and its lists are filled in place, so commands and
                // commandArgs must already be mutable lists once CommandBatch is built.
                val batch = CommandBatch()
                // JobSchedulingCommand's class loader is passed so the parceled command classes
                // can be resolved as the list entries are read back.
                val classLoader = JobSchedulingCommand::class.java.classLoader
                ParcelWebUriUtils.readList(parcel, batch.commands, classLoader, JobSchedulingCommand::class.java)
                @Suppress("UNCHECKED_CAST")
                parcel.readStringList(batch.commandArgs as MutableList<String>)
                // For example, ints 1 then 0 give collectResults true and stopOnError false; a 2
                // would also read as true.
                batch.collectResults = parcel.readInt() != 0
                batch.stopOnError = parcel.readInt() != 0
                return batch
            }
            4 ->
                return NewsletterSubscribeCommand(parcel)
            5 ->
                return UpdateAliasCommand(parcel)
            6 ->
                return UpdateAvatarCommand(parcel)
            7 ->
                return SubscriptionCommand(parcel)
            8 ->
                return ChangeUsernameCommand(parcel)
            9 ->
                return ChangeUsernameCommand2(parcel)
            10 ->
                return ChildRequest(parcel)
            11 ->
                return LoggingCommand(parcel)
            12 ->
                return DeleteMessageCommand(parcel)
            13 ->
                return EditMessageRequest(parcel)
            14 ->
                return ViolationReportRequest(parcel)
            15 ->
                return CommunityGetContentReactionsCommand(parcel)
            16 ->
                return CommunityGetUserReactionsCommand(parcel)
            17 ->
                return GroupMembershipCommand(parcel)
            18 ->
                return AccountIgnoreCommand(parcel)
            19 ->
                return MessageReplyCommand(parcel)
            20 ->
                return MessageReactionCommand(parcel)
            21 ->
                return AccountInfoCommand(parcel)
            22 ->
                return AbuseReportCommand(parcel)
            23 ->
                return BookmarkTopicRequest(parcel)
            24 ->
                return ReplyToTopicRequest(parcel)
            // Read as DeleteAccountCommand writes itself: the nullable account only.
            25 ->
                return DeleteAccountCommand(
                    ParcelWebUriUtils.readNullableParcelable(
                        parcel, Account::class.java.classLoader, Account::class.java
                    )
                )
            26 ->
                return DeletePrivateImageCommand(parcel)
            27 ->
                return VerifyEmailCommand(parcel)
            28 ->
                return AddressCommand()
            else ->
                return StringPair(parcel)
        }
    }

    /**
     * Every branch makes an array whose runtime element class is the mapped class rather than
     * Object, so a caller that stores into it or reads it as an array of that class works. As with
     * arrayOfNulls, a negative size throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun createArray(size: Int): Array<Any?> {
        return when (type) {
            0 ->
                arrayOfNulls<DeviceRegistrationCommand>(size) as Array<Any?>
            1 ->
                arrayOfNulls<GroupByIdCommand>(size) as Array<Any?>
            2 ->
                arrayOfNulls<AuthorUrlHandler>(size) as Array<Any?>
            3 ->
                arrayOfNulls<CommandBatch>(size) as Array<Any?>
            4 ->
                arrayOfNulls<NewsletterSubscribeCommand>(size) as Array<Any?>
            5 ->
                arrayOfNulls<UpdateAliasCommand>(size) as Array<Any?>
            6 ->
                arrayOfNulls<UpdateAvatarCommand>(size) as Array<Any?>
            7 ->
                arrayOfNulls<SubscriptionCommand>(size) as Array<Any?>
            8 ->
                arrayOfNulls<ChangeUsernameCommand>(size) as Array<Any?>
            9 ->
                arrayOfNulls<ChangeUsernameCommand2>(size) as Array<Any?>
            10 ->
                arrayOfNulls<ChildRequest>(size) as Array<Any?>
            11 ->
                arrayOfNulls<LoggingCommand>(size) as Array<Any?>
            12 ->
                arrayOfNulls<DeleteMessageCommand>(size) as Array<Any?>
            13 ->
                arrayOfNulls<EditMessageRequest>(size) as Array<Any?>
            14 ->
                arrayOfNulls<ViolationReportRequest>(size) as Array<Any?>
            15 ->
                arrayOfNulls<CommunityGetContentReactionsCommand>(size) as Array<Any?>
            16 ->
                arrayOfNulls<CommunityGetUserReactionsCommand>(size) as Array<Any?>
            17 ->
                arrayOfNulls<GroupMembershipCommand>(size) as Array<Any?>
            18 ->
                arrayOfNulls<AccountIgnoreCommand>(size) as Array<Any?>
            19 ->
                arrayOfNulls<MessageReplyCommand>(size) as Array<Any?>
            20 ->
                arrayOfNulls<MessageReactionCommand>(size) as Array<Any?>
            21 ->
                arrayOfNulls<AccountInfoCommand>(size) as Array<Any?>
            22 ->
                arrayOfNulls<AbuseReportCommand>(size) as Array<Any?>
            23 ->
                arrayOfNulls<BookmarkTopicRequest>(size) as Array<Any?>
            24 ->
                arrayOfNulls<ReplyToTopicRequest>(size) as Array<Any?>
            25 ->
                arrayOfNulls<DeleteAccountCommand>(size) as Array<Any?>
            26 ->
                arrayOfNulls<DeletePrivateImageCommand>(size) as Array<Any?>
            27 ->
                arrayOfNulls<VerifyEmailCommand>(size) as Array<Any?>
            28 ->
                arrayOfNulls<AddressCommand>(size) as Array<Any?>
            else ->
                arrayOfNulls<StringPair>(size) as Array<Any?>
        }
    }
}
