/*
 * Registers a user as a device account and syncs that user's data, run as a job command that can
 * be written to and rebuilt from a Parcel. buildResult takes AccountUtil's lock, optionally
 * replaces the saved account, adds the new account with the user's fields as string data, and runs
 * UserSyncer. On success it writes profile values, then releases the lock. Sync is enabled for a
 * newly added account outside the lock, and the outcome goes into a result bundle with an
 * HTTP-style status. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.zennezo.content.commands

import android.accounts.Account
import android.content.OperationApplicationException
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import androidx.fragment.app.b_2
import app.account.AccountHelper
import app.account.AccountUtil
import app.ads2.Pregnancy
import app.bridge.status.ResultStatus
import app.community.AccountSyncState
import app.community.JobSchedulingCommand
import app.community.UserSyncer
import app.consent.util.IntentActions
import app.log.CrashLog
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import app.sync.SyncSettings
import com.zennezo.R
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.restorerecords.UserCursorHelper
import java.net.HttpURLConnection
import java.util.Locale
import java.util.Objects

class InsertUserCommand : JobSchedulingCommand {
    /**
     * Replaces any saved account and marks the account as not selected.
     */
    constructor(user: Pregnancy) : super() {
        this.userInfo = user
        this.replaceExisting = true
        this.accountSelected = false
    }

    /**
     * Any non-zero value means replace. accountSelected is not set here, so it stays null.
     */
    constructor(user: Pregnancy, replaceExisting: Int) : super() {
        this.userInfo = user
        this.replaceExisting = replaceExisting != 0
    }

    val userInfo: Pregnancy
    val replaceExisting: Boolean
    var shouldNotify = false
    var privacyAccepted = true
    /**
     * Three states: null, true or false. The parcel encodes them as -1, 1 and 0.
     */
    var accountSelected: Boolean? = null
    var firstName: String? = null
    var lastName: String? = null
    var consentSnapshot: ConsentSnapshot? = null
    var extras: Bundle? = null

    var termsAccepted = true
    var emailOptIn = true
    var smsOptIn = true
    var pushOptIn = true
    var dataSharingOptIn = true

    constructor(parcel: Parcel) : super() {
        this.userInfo = ParcelWebUriUtils.readNullableParcelable(
            parcel, Pregnancy::class.java.classLoader, Pregnancy::class.java)
        // Values other than -1 and 1 decode as false.
        val selected = parcel.readInt()
        this.accountSelected =
            if (selected == -1) null else if (selected == 1) true else false
        // writeBoolean stores each flag as an int of 1 or 0, so readInt() != 0 restores it.
        this.termsAccepted = parcel.readInt() != 0
        this.replaceExisting = parcel.readInt() != 0
        this.shouldNotify = parcel.readInt() != 0
        this.privacyAccepted = parcel.readInt() != 0
        this.emailOptIn = parcel.readInt() != 0
        this.smsOptIn = parcel.readInt() != 0
        this.pushOptIn = parcel.readInt() != 0
        this.dataSharingOptIn = parcel.readInt() != 0
        this.extras = parcel.readBundle(javaClass.classLoader)
        this.firstName = parcel.readString()
        this.lastName = parcel.readString()
    }

    override fun buildResult(): Bundle {
        val appContext = context.applicationContext

        // The account is derived from pregnancyId, so the same user always maps to the same
        // account.
        val account = AccountHelper.createAccount(userInfo.pregnancyId)

        var succeeded = false
        var userSyncState: AccountSyncState? = null

        val accountHelper = AccountHelper.getInstance(appContext)

        var newAccount: Account? = null

        val contentResolver = appContext.contentResolver

        try {
            AccountUtil.lock()
            var oldAccount: Account? = null
            // The previously saved account is remembered only if it differs from the new one; it
            // is removed after the new account has been added.
            if (replaceExisting) {
                val existingAccount = accountHelper.savedAccount
                if ((existingAccount != null) && (account != existingAccount)) {
                    oldAccount = existingAccount
                }
                accountHelper.saveAccount(account)
            }

            val userDataCV = UserCursorHelper.toContentValues(userInfo)

            // Every value is stored as a string, and a null value stays null instead of becoming
            // the text "null".
            val dataBundle = Bundle(userDataCV.size()).apply {
                for ((key, value) in userDataCV.valueSet()) {
                    putString(key.toString(), value?.toString())
                }
            }

            // addAccountExplicitly returns false when the account already exists, so newAccount
            // stays null and sync is not re-enabled below.
            if (accountHelper.accountManager.addAccountExplicitly(
                    account, null, dataBundle
                )) {
                newAccount = account
            }
            if (oldAccount != null) {
                AccountUtil.removeAccount(appContext, accountHelper, oldAccount)
            }

            val syncInsertUser = UserSyncer(appContext, contentResolver).apply {
                this.account = account
                this.user = userInfo
                this.syncEnabled = accountSelected
                this.deleteStaleChildren = termsAccepted
                this.resolveChildren = privacyAccepted
                this.deleteStaleRecords = emailOptIn
                this.resolveRecords = smsOptIn
                this.deleteStaleConceives = pushOptIn
                this.resolveConceives = dataSharingOptIn
                this.syncKey = firstName
                this.syncTag = lastName
                this.snapshot = consentSnapshot
            }
            // Only these two exception types are caught, and they leave succeeded false. Any other
            // exception propagates, but the finally block still releases the lock.
            try {
                userSyncState = syncInsertUser.sync()
                succeeded = userSyncState.isEnabled
            } catch (e: RemoteException) {
                CrashLog.logErrorWithCause(
                    "InsertUserCommand", "Unable to insert user information", e
                )
            } catch (e: OperationApplicationException) {
                CrashLog.logErrorWithCause(
                    "InsertUserCommand", "Unable to insert user information", e
                )
            }
            if (succeeded && (userSyncState != null)) {
                // Let's update the User Profile
                val accountForProfile = userSyncState.linkedAccount
                    ?: userSyncState.account
                val profile = AccountUtil.createProfile(
                    appContext, accountForProfile
                )
                extras?.let {
                    for (key in it.keySet()) {
                        // Bundle.getString returns null for values that are not strings, so such
                        // extras are stored as null.
                        profile.setUserValue(
                            key, it.getString(key)
                        )
                    }
                }
                // For example, if the resource were "US" and the id were "abc-us-7", the check
                // lowercases both and finds "us", so "true" is stored.
                val isUsTestUser = appContext.getString(
                    R.string.country_us
                ).lowercase(Locale.US).let {
                    userInfo.pregnancyId.lowercase(Locale.US).contains(it)
                }
                profile.setUserValue(
                    "test_eh_user",
                    isUsTestUser.toString()
                )
            }
        } finally {
            // Runs on every path, including exceptions, so the lock taken above is always
            // released.
            AccountUtil.unlock()
        }

        if (newAccount != null) {
            SyncSettings.setSyncEnabled(newAccount, true)
        }

        return Bundle().apply {
            if (succeeded && (userSyncState != null)) {
                // When a sync is scheduled, the sync state is not put in the result bundle;
                // callers then get only the account and the status.
                if (shouldNotify) {
                    userSyncState.scheduleSync(appContext)
                } else {
                    // In case we don't want to schedule user sync
                    putParcelable(IntentActions.RESULT_USER_KEY, userSyncState)
                }
                putParcelable(IntentActions.RESULT_ACCOUNT_KEY, account)
                // Success reports 200 and failure reports 500. The account key is set only on
                // success.
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, this)
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, this)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelWebUriUtils.writeNullableParcelable(dest, userInfo, flags)
        // Must mirror the order read by the Parcel constructor; moving or adding a field here
        // without changing it there shifts every later value.
        dest.writeInt(
            if (accountSelected == null) -1 else {
                if (accountSelected == true) 1 else 0
            }
        )
        dest.writeBoolean(termsAccepted)
        dest.writeBoolean(replaceExisting)
        dest.writeBoolean(shouldNotify)
        dest.writeBoolean(privacyAccepted)
        dest.writeBoolean(emailOptIn)
        dest.writeBoolean(smsOptIn)
        dest.writeBoolean(pushOptIn)
        dest.writeBoolean(dataSharingOptIn)
        dest.writeBundle(extras)
        dest.writeString(firstName)
        dest.writeString(lastName)
    }

    /**
     * Compares every field that goes into the parcel; consentSnapshot plays no part in equality.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other == null -> false
        javaClass != other.javaClass -> false
        else -> {
            other as InsertUserCommand
            replaceExisting == other.replaceExisting
                    && shouldNotify == other.shouldNotify
                    && privacyAccepted == other.privacyAccepted
                    && termsAccepted == other.termsAccepted
                    && emailOptIn == other.emailOptIn
                    && smsOptIn == other.smsOptIn
                    && pushOptIn == other.pushOptIn
                    && dataSharingOptIn == other.dataSharingOptIn
                    && userInfo == other.userInfo
                    && firstName == other.firstName
                    && lastName == other.lastName
                    && extras == other.extras
                    && accountSelected == other.accountSelected
        }
    }

    /**
     * Hashes the same fields that equals compares, so equal commands produce equal hashes.
     */
    override fun hashCode(): Int = Objects.hash(
        userInfo,
        replaceExisting,
        shouldNotify,
        privacyAccepted,
        firstName,
        lastName,
        extras,
        accountSelected,
        termsAccepted,
        emailOptIn,
        smsOptIn,
        pushOptIn,
        dataSharingOptIn
    )

    companion object {
        // @JvmField exposes CREATOR as a plain static field, which is where Parcelable lookups
        // expect it.
        @JvmField
        val CREATOR: Parcelable.Creator<InsertUserCommand> = b_2(19)
    }
}
