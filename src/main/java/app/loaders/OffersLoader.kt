/*
 * Initializes or registers a user account from a ContentWrapper through a command, and can also
 * ask whether offers exist for that account. The constructor fixes the variant once. createCommand
 * then builds an InitUserV2Command for variant 0 and a RegisterUserV2Command for any other value,
 * and forwards tag and label to either one, so both must be set before the load starts.
 * parseSuccess reads the account and profile back. When checkOffers is set, it also runs a
 * PingOffersCommand synchronously and folds the answer into an AccountDataResult.
 */
package app.loaders

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import app.account.AccountHelper
import app.account.AccountProfile
import app.account.AccountUtil
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.ContentWrapper
import app.ads2.Pregnancy
import app.community.InitUserV2Command
import app.community.JobSchedulingCommand
import app.community.RegisterUserV2Command
import app.helpers.AppHelpers.Companion.getParcelableCompat
import app.consent.util.IntentActions
import app.feeding.PingOffersCommand
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.Outcome
import java.util.Locale

internal class OffersLoader : CommandLoader {
    private val variant: Int

    /**
     * Whether to check if offers are available for the loaded account.
     */
    var checkOffers: Boolean = false
    val offerInfo: ContentWrapper

    var tag: String? = null

    var label: String? = null

    /**
     * @param context a context that is used to execute background load.
     * @param offerInfo info of the user to load.
     * @param flags     `-1` to pick the command by whether the account exists locally.
     */
    constructor(context: Context, offerInfo: ContentWrapper, flags: Int) : super(context) {
        this.offerInfo = offerInfo
        // Example: flags -1 with an existing local account for the pregnancy id gives variant 1,
        // so the account is registered; flags 0 always forces initialization.
        this.variant = if (flags == -1) {
            val account: Account = AccountHelper.createAccount(offerInfo.data.pregnancyId)
            val hasAccount: Boolean =
                AccountUtil.hasAccount(AccountHelper.getInstance(context), account)
            if (hasAccount) 1 else 0
        } else {
            flags
        }
        localizedErrors = true
    }

    public override fun createCommand(context: Context): JobSchedulingCommand {
        return if (this.variant == 0) {
            val info = InitUserV2Command(this.offerInfo)
            info.keepSession = true
            info.tag = this.tag
            info.label = this.label
            info
        } else {
            // Any variant other than 0, including values other than 1, registers the account,
            // updates the profile and sends the wrapper's extra as consents.
            val offerInfo = this.offerInfo
            val profile = offerInfo.data
            val account: Account =
                AccountHelper.createAccount(this.offerInfo.data.pregnancyId)
            val command: RegisterUserV2Command = RegisterUserV2Command(
                account,
                profile.name,
                profile.uid,
                offerInfo.code
            )
            command.profile = profile
            command.updateProfile = true
            command.userKey = this.tag
            command.userValue = this.label
            command.consents = this.offerInfo.extra
            command
        }
    }

    public override fun parseSuccess(response: Bundle): Outcome<*> {
        val key: String
        val account =
            if (variant != FLAG_NONE) {
                key = RegisterUserV2Command.userExtraKey
                getParcelableCompat(
                    response,
                    IntentActions.EXTRA_ACCOUNT,
                    Account::class.java
                )
            } else {
                key = InitUserV2Command.USER_KEY
                getParcelableCompat(
                    response,
                    IntentActions.EXTRA_ACCOUNT,
                    Account::class.java
                )
            }
        val profile = getParcelableCompat(response, key, Pregnancy::class.java)
        val isOffersAvailable: Boolean?

        if (checkOffers && account != null) {
            val accountProfile = AccountUtil.getAccountInfo(getContext(), account)
            val mode = accountProfile.mode
            // The remote screen state is resolved against the account mode and cast to Boolean,
            // which throws if it resolves to any other type.
            val stateVerificationEnabled = AbTestParser.resolveByState(
                RemoteConfigReader.getOffersScreenState(context),
                mode
            ) as Boolean
            var child: Child? = null
            var conceptionAttempt: ConceptionAttempt? = null
            if (stateVerificationEnabled) {
                // Ordinal 4 loads a conception attempt and ordinals 5 to 7 load a child; any other
                // mode loads neither, so no ping is made and availability stays null.
                when (mode.ordinal) {
                    4 -> {
                        conceptionAttempt =
                            AccountProfile.loadTryingToConceive(accountProfile)
                    }

                    5, 6, 7 -> {
                        child = AccountProfile.loadChild(accountProfile)
                    }

                    else -> {}
                }
            }
            if (child != null || conceptionAttempt != null) {
                val conceptionDetails = child
                // When only a conception attempt was loaded there is no child, so Long.MIN_VALUE
                // is sent as the birthday.
                var birthday = if (conceptionDetails == null) Long.MIN_VALUE
                else conceptionDetails.birthday
                val tryingToConceive = (conceptionAttempt != null)
                // The request is marked as debug only for accounts whose lowercased name has both
                // the fixed prefix and the fixed domain suffix.
                val debugEmail =
                    account.name.lowercase(Locale.US).startsWith("qa.offerspreview+") &&
                            account.name.lowercase(Locale.US).endsWith("@offers-team.example")
                val pingOffersCommand: PingOffersCommand = PingOffersCommand(
                    account,
                    birthday,
                    tryingToConceive,
                    debugEmail
                )
                // The ping runs on the loader's background thread, which waits for its bundle
                // instead of scheduling the command.
                val data = pingOffersCommand.execute(context, null)
                // A missing key leaves availability unknown (null), which is kept apart from an
                // explicit false.
                isOffersAvailable = (
                        if (data.containsKey("GetOffersCommand.IS_AVAILABLE"))
                            data.getBoolean("GetOffersCommand.IS_AVAILABLE", false)
                        else null)
            } else {
                isOffersAvailable = null
            }
        } else {
            isOffersAvailable = null
        }
        // The third argument is true only when offers were checked and reported unavailable; both
        // unknown and available give false.
        val result =
            AccountDataResult(account, profile, if (isOffersAvailable == false) true else false)
        return result
    }

    companion object {
        /**
         * Variant that uses [InitUserV2Command].
         */
        const val FLAG_NONE: Int = 0
    }
}
