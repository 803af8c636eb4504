package app.community

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.net.commands.GetWteAuthTokenCommand
import com.zennezo.net.commands.InitUserV2Command

/**
 * Picks what a parcel is rebuilt as, from a fixed type code. Both methods must map each code to
 * the same class. A code outside 0..28 (29 was the older SurveyResponsesCommand's, README, "Older
 * copy in part 5") throws IllegalArgumentException. Codes 21 to 23 named classes that are not in
 * the sources (nothing is made with them); code 18, SignInCommand's, went with that
 * command, which stays out of the build (README, "Older copy in part 3").
 */
@Suppress("UNCHECKED_CAST")
class TypedParcelCreator<T>(
    val type: Int
) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T {
        return when (type) {
            0 -> TimeoutCommand(source)
            1 -> FlagCommand(source)
            2 -> PostCommand(source)
            3 -> MessagesCommand(source)
            4 -> DailyFeedCommand(source)
            5 -> SimilarTopicsCommand(source)
            6 -> SuggestedEmailCommand(source)
            7 -> SurveyCommand(source)
            8 -> WeekIdsCommand(source)
            // Built without reading from source, so none of the parcel is consumed for this code.
            // The same holds for 14.
            9 -> KeywordSearchRequest()
            10 -> UserProfileRequest(source).apply {
                // Reads one more int after the constructor has read its fields. Nonzero means
                // true.
                notify = source.readInt() != 0
            }
            11 -> UserSubscriptionsCommand(source)
            12 -> NotificationSettingsCommand(source)
            13 -> UserStatusCommand(source)
            14 -> DefaultUserStatusCommand()
            15 -> GetUserCommand(source)
            16 -> GetWteAuthTokenCommand(source)
            17 -> InitUserV2Command(source)
            19 -> MemoryRecordCommand(source)
            20 -> SimpleFeedItem(source)
            24 -> PasswordResetCommand(source)
            25 -> PasswordResetRequestCommand(source)
            26 -> ValidateResetCodeCommand(source)
            27 -> WeekByWeekLoader(source)
            28 -> PostalAddressCommand(source)
            else -> throw IllegalArgumentException("Unknown parcel type: $type")
        } as T
    }


    /**
     * The cast holds at runtime because each typed array is still an Object[] on the JVM.
     */
    override fun newArray(size: Int): Array<T> {
        return when (type) {
            0 -> arrayOfNulls<TimeoutCommand>(size)
            1 -> arrayOfNulls<FlagCommand>(size)
            2 -> arrayOfNulls<PostCommand>(size)
            3 -> arrayOfNulls<MessagesCommand>(size)
            4 -> arrayOfNulls<DailyFeedCommand>(size)
            5 -> arrayOfNulls<SimilarTopicsCommand>(size)
            6 -> arrayOfNulls<SuggestedEmailCommand>(size)
            7 -> arrayOfNulls<SurveyCommand>(size)
            8 -> arrayOfNulls<WeekIdsCommand>(size)
            9 -> arrayOfNulls<KeywordSearchRequest>(size)
            10 -> arrayOfNulls<UserProfileRequest>(size)
            11 -> arrayOfNulls<UserSubscriptionsCommand>(size)
            12 -> arrayOfNulls<NotificationSettingsCommand>(size)
            13 -> arrayOfNulls<UserStatusCommand>(size)
            14 -> arrayOfNulls<DefaultUserStatusCommand>(size)
            15 -> arrayOfNulls<GetUserCommand>(size)
            16 -> arrayOfNulls<GetWteAuthTokenCommand>(size)
            17 -> arrayOfNulls<InitUserV2Command>(size)
            19 -> arrayOfNulls<MemoryRecordCommand>(size)
            20 -> arrayOfNulls<SimpleFeedItem>(size)
            24 -> arrayOfNulls<PasswordResetCommand>(size)
            25 -> arrayOfNulls<PasswordResetRequestCommand>(size)
            26 -> arrayOfNulls<ValidateResetCodeCommand>(size)
            27 -> arrayOfNulls<WeekByWeekLoader>(size)
            28 -> arrayOfNulls<PostalAddressCommand>(size)
            else -> throw IllegalArgumentException("Unknown parcel type: $type")
        } as Array<T>
    }
}
