/*
 * Defines a parcelable job that logs an account out through AccountHelper and reports the outcome
 * in a result bundle. The account is the only state written to and read from the parcel. Two
 * commands are equal when they target the same account.
 */
package app.account

import android.accounts.Account
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.consent.util.IntentActions
import app.log.CrashLog
import app.parcel.RecapParcelCreator
import com.zennezo.utils.ParcelWebUriUtils
import java.net.HttpURLConnection
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LogoutCommand : JobSchedulingCommand {

    @JvmField
    val account: Account

    constructor(account: Account) {
        this.account = account
    }

    /**
     * Reads the account written by writeToParcel; a parcel that lacks it fails the non-null
     * assertion.
     */
    constructor(parcel: Parcel) {
        this.account = ParcelWebUriUtils.readParcelable(
            parcel, Account::class.java.classLoader, Account::class.java)!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != LogoutCommand::class.java) return false

        other as LogoutCommand
        return this.account == other.account
    }

    override fun hashCode(): Int {
        return this.account.hashCode()
    }

    /**
     * Runs the logout under LOGOUT_LOCK, so one logout proceeds at a time in this process. On
     * success the bundle holds the account and a success status with HTTP 200. Any Throwable is
     * logged instead, and an empty bundle is returned, never null.
     */
    override fun buildResult(): Bundle? {
        val account = this.account
        val resultData = Bundle()
        LOGOUT_LOCK.withLock {
            try {
                AccountHelper.logout(context, account)
                resultData.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, resultData)
            } catch(e: Throwable) {
                CrashLog.logErrorWithCause("LogoutCommand", "Unable to logout", e)
            }
        }
        return resultData
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelWebUriUtils.writeParcelable(parcel, this.account, flags)
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<LogoutCommand> =
            RecapParcelCreator<LogoutCommand>(1)

        /**
         * Shared by all instances; because it is reentrant, a thread already holding it can enter
         * buildResult again.
         */
        @JvmField
        val LOGOUT_LOCK = ReentrantLock()
    }
}
