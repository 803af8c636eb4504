/*
 * Changes an account's username by running ChangeUsernameCommand2 against the server. On success
 * it writes the new name into the local Users table, flags the profile as changed and decides
 * which syncs to request. buildResult holds AccountUtil's lock around the remote call and the
 * local writes, and releases it in finally. It fills an AccountSyncState along the way; once the
 * lock is released, that state either schedules its own sync or is returned in the bundle,
 * depending on sendLocally. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them.
 */
package app.community

import android.accounts.Account
import android.content.ContentValues
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.account.AccountUtil
import app.bridge.status.ResultStatus
import app.consent.util.IntentActions
import app.deeplink.CheckBoxTint
import app.sync.SyncSettings
import app.sync2.AccountUriUtils
import app.sync2.CommunitySyncAdapter
import app.sync2.Users
import app.util2.AppUtils
import com.zennezo.content.commands.UpdateCommand
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot

class ChangeUsernameCommand : JobSchedulingCommand {

    val account: Account?
    val username: String?
    var consent: ConsentSnapshot? = null
    /**
     * email and password are passed on to the inner command as its userKey and userValue.
     */
    var email: String? = null
    var password: String? = null

    /**
     * When true, buildResult schedules the sync itself; when false, it puts the AccountSyncState
     * into the result under IntentActions.SYNC_STATE_KEY for the caller to act on.
     */
    var sendLocally = true

    constructor(account: Account?, username: String?) : super() {
        this.account = account
        this.username = username
    }

    /**
     * The read order must match writeToParcel exactly: account, consent, username, email,
     * password, then the flag.
     */
    constructor(source: Parcel) : super() {
        this.account = ParcelWebUriUtils.readParcelable(
                source, Account::class.java.classLoader, Account::class.java)
        this.consent = ParcelWebUriUtils.readParcelable(
                source, ConsentSnapshot::class.java.classLoader, ConsentSnapshot::class.java)
        this.username = source.readString()
        this.email = source.readString()
        this.password = source.readString()
        // writeBoolean stores the flag as an int, 1 or 0, so a non-zero int reads back as true.
        this.sendLocally = source.readInt() != 0
    }

    override fun buildResult(): Bundle? {
        val context = context
        val result = Bundle()
        // The lock is taken before try and released in finally, so every exit, including the early
        // returns of the inner or update bundle, unlocks it.
        AccountUtil.lock()
        val account = account
        val syncState = AccountSyncState(account)
        try {
            val user = AccountUtil.createProfile(context, account)
            val command = ChangeUsernameCommand2(account, user.userUid, username)
            command.sendTracking = false
            command.userKey = email
            command.userValue = password
            command.consents = consent

            val commandResult = command.execute(context, null)

            val username = commandResult?.getString(ChangeUsernameCommand2.USERNAME_KEY)
            val status = ResultStatus.fromBundle(commandResult)

            // Anything other than a success with a non-empty name returns the inner command's own
            // bundle unchanged, so its status and error data reach the caller, and no sync is
            // requested.
            if (status == ResultStatus.SUCCESS && !TextUtils.isEmpty(username)) {
                val uri = AppUtils.appendCissParam(Users.CONTENT_URI)
                val values = ContentValues(1)
                values.put("ScreenName", username)

                // Rows are matched by Email equal to the account name; a null account makes the !!
                // throw, which the catch below logs.
                val updateResult = UpdateCommand(
                        AccountUriUtils.appendAccountParams(account, uri),
                        values,
                        "Email=?", arrayOf<String>(account!!.name)
                ).execute(context, null)

                val updatedCount = updateResult.getInt(UpdateCommand.EXTRA_UPDATED_COUNT)
                // If no row was updated, the update command's bundle is returned and the profile
                // is not marked dirty.
                if (updatedCount > 0) {
                    // Mark user as changed
                    val profile = AccountUtil.createProfile(
                            context, account
                    )

                    profile.setUserValue("uunm_is_dirty", java.lang.Boolean.toString(true))

                    syncState.needsRefresh = true
                    syncState.enabled = true

                    // Refresh the status flags when they are unknown or have bit 8 set
                    val upStatusFlags = user.getUpStatusFlags()
                    // For example, flags of -1 or 8 trigger a status refresh, while 0 or 4 skip
                    // it.
                    if (upStatusFlags == -1 || (upStatusFlags and 8) != 0) {
                        val statusCommand = UserStatusCommand(
                                account,
                                0
                        )
                        val statusResult = statusCommand.execute(context, null)

                        val statusFlags = CheckBoxTint.getStatusFlags(ResponseParsers.getParcelFromBundle(statusResult))
                        if (upStatusFlags != statusFlags) {
                            user.setUserValue("up_status_flags", statusFlags.toString())
                            // A sync is forced only when the fresh flags are known and have bit 8
                            // clear: going from 8 to 0 sets forceSync to true, while a new value
                            // of -1 sets it to false.
                            syncState.forceSync = statusFlags != -1
                                    && (statusFlags and 8) == 0
                        }
                    }

                    // The check above already ruled out an empty name; the elvis only satisfies
                    // the nullable type.
                    val uuUsername = username ?: ""
                    result.putString(USERNAME_EXTRA, uuUsername)

                    // Store status in the resulting bundle
                    ResultStatus.SUCCESS.writeToBundle(200, result)
                } else {
                    return updateResult
                }
            } else {
                return commandResult
            }
        } catch (e: Exception) {
            // After an exception, result has no status. If syncState was already enabled before
            // the failure, the sync steps below still run.
            logFailure("Unable to change username", e)
        } finally {
            AccountUtil.unlock()
        }

        // Reached only after a full success or an exception; the early returns skip both the local
        // sync handling and the community sync request.
        if (syncState.enabled) {
            if (sendLocally) {
                syncState.scheduleSync(context)
            } else {
                result.putParcelable(IntentActions.SYNC_STATE_KEY, syncState)
            }

            // Request a community sync
            val params = Bundle()
            params.putInt(
                    CommunitySyncAdapter.SYNC_TYPE_KEY,
                    14
            )
            // The community sync is requested with sync type 14 whether or not sendLocally is set.
            SyncSettings.requestSync("com.zennezo.provider.community", account, params)
        }

        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelWebUriUtils.writeParcelable(dest, account, flags)
        ParcelWebUriUtils.writeParcelable(dest, consent, flags)
        dest.writeString(username)
        dest.writeString(email)
        dest.writeString(password)
        dest.writeBoolean(sendLocally)
    }

    companion object {

        /**
         * Key under which a successful result carries the new username.
         */
        @JvmField
        val USERNAME_EXTRA = ChangeUsernameCommand::class.java.name + ".USERNAME"

        @JvmField
        val CREATOR: Parcelable.Creator<ChangeUsernameCommand> =
                CommandParcelCreator<ChangeUsernameCommand>(8)
    }
}
