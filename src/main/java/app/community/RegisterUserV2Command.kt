/*
 * Registers credentials for the user identified by key and then brings the device account up to
 * date. buildUrl POSTs either a password alone or a username and password, together with lead
 * source and consents, to user/{key}/password or user/{key}/username-password. parseBody reads the
 * returned user and fails on any field error. onSuccess then fetches and stores an auth token,
 * merges the local profile, and records the screen name and status flags; success depends on
 * whether sync could be enabled. buildResult runs the base result under the account lock and, when
 * updateProfile is set, schedules the sync state that onSuccess left in the bundle.
 */
package app.community

import app.account.AccountUtil
import app.account.AuthTokenProvider
import app.account.AccountProfile as Profile
import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.JsonReader
import com.zennezo.content.commands.UpdateCommand
import com.zennezo.net.commands.GetWteAuthTokenCommand
import com.zennezo.utils.ParcelWebUriUtils
import app.helpers.AppHelpers
import app.consent.util.IntentActions
import app.log.CrashLog
import app.ads2.Pregnancy
import org.json.JSONException
import org.json.JSONObject
import app.network2.NetworkMonitor
import app.bridge.status.ResultStatus
import app.sync2.AccountUriUtils
import app.sync2.Users
import app.deeplink.CheckBoxTint
import java.util.Objects
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class RegisterUserV2Command : AccountScopedKey {
    val username: String?
    val password: String?
    var profile: Pregnancy? = null
    /**
     * When true, a successful buildResult schedules the sync state found in the result bundle.
     */
    var updateProfile: Boolean = false

    constructor(account: Account?, key: String?, username: String?, password: String?) : super(
        2,
        account,
        key
    ) {
        this.username = username
        this.password = password
    }

    /**
     * Fields are read in the order writeToParcel writes them; updateProfile is read as an int
     * because writeBoolean stores it as 1 or 0.
     */
    constructor(parcel: Parcel) : super(parcel) {
        this.username = parcel.readString()
        this.password = parcel.readString()
        this.profile = ParcelWebUriUtils.readNullableParcelable(
            parcel, Pregnancy::class.java.classLoader,
            Pregnancy::class.java
        )
        this.updateProfile = parcel.readInt() != 0
    }

    @Throws(JSONException::class)
    override fun buildUrl(builder: Uri.Builder, rb: Request.Builder) {
        // key goes through appendPath, so it is percent-encoded, unlike the fixed suffixes added
        // below.
        builder.appendPath("user")
            .appendPath(key)
        // If username is empty or null then send password only.
        if (TextUtils.isEmpty(username)) {
            builder.appendEncodedPath("password")
        } else {
            builder.appendEncodedPath("username-password")
        }
        rb.url(builder.toString())
        val json = JSONObject()
        // Username is sent only for the username-password endpoint; Password is always put, and a
        // null password leaves the key out because JSONObject.put with null removes the mapping.
        if (!TextUtils.isEmpty(username)) {
            json.put("Username", username);
        }
        json.put("Password", password)
        addLeadSource(json)
        addConsents(json)
        rb.post(json.toString().toRequestBody(JsonCommand.JSON_TYPE))
        CrashLog.getClassName(javaClass)
    }

    override fun createFieldParser(): NetworkMonitor {
        return AccountErrorHandler(context, 4)
    }

    override fun parseBody(reader: JsonReader, result: Bundle): Any? {
        // A fresh handler is created for each parse, so errors from earlier responses cannot leak
        // into this check.
        val errorLogger = createFieldParser()
        val user: Pregnancy? = ResponseParsers.readUserV2(
            reader, errorLogger,
            LinkedHashMap<String, String?>()
        )
        // Fail on any error.
        if (errorLogger.hasErrorDetail()) {
            // A parse with any error detail never returns a user: throwParseError reports it, and
            // the NullPointerException ends the call if that method returns.
            throwParseError("RegisterUserV2Command", errorLogger)
            throw NullPointerException();
        } else {
            return user
        }
    }

    override fun writeToParcel(dest: Parcel, id: Int) {
        super.writeToParcel(dest, id)
        dest.writeString(username)
        dest.writeString(password)
        ParcelWebUriUtils.writeNullableParcelable(dest, profile, id)
        dest.writeBoolean(updateProfile)
    }

    override fun buildResult(): Bundle {
        // Only the base result is built under AccountUtil's lock; sync is scheduled after the lock
        // is released.
        val json = try {
            AccountUtil.lock()
            super.buildResult()
        } finally {
            AccountUtil.unlock()
        }
        if (updateProfile && ResultStatus.fromBundle(json) == ResultStatus.SUCCESS) {
            val syncState = AppHelpers.getParcelableCompat(
                json, IntentActions.EXTRA_SYNC_STATE,
                AccountSyncState::class.java
            )
            if (syncState != null) {
                syncState.scheduleSync(context)
            }
        }
        return json
    }

    override fun onSuccess(id: Int, result: Bundle, data: Any?) {
        val user: Pregnancy? = data as Pregnancy?
        val context = this.context
        val account = this.account
        val syncState = AccountSyncState(account)
        if (user != null) {
            val password = password
            // The account must be non-null here or !! throws; the token is requested with this
            // command's own password, and the returned Bundle is read right away.
            val token = GetWteAuthTokenCommand(account!!.name, password, null)
                .execute(context, null)
                .getString(AccountManager.KEY_AUTHTOKEN)
            // An empty or missing token means nothing is saved, so forceSync and enabled are both
            // false and the result becomes ERROR.
            val authTokenStored = if (token.isNullOrEmpty()) false
            else AuthTokenProvider.saveToken(context, account, token)

            // Enable the sync
            syncState.forceSync = authTokenStored
            syncState.enabled = authTokenStored
            if (authTokenStored) {
                // Merge profile information
                profile?.let {
                    // Merging happens before the status check, so the Gender fallback applies only
                    // if user.status is still empty after the merge.
                    user.mergeFrom(it)
                }

                val profile: Profile = AccountUtil.getAccountInfo(context, account)
                if (TextUtils.isEmpty(user.status)) {
                    // Fall back to the stored "Gender" value
                    val status: String? = profile.userDataStore.getUserData(
                        profile.account, "Gender"
                    )
                    if (!TextUtils.isEmpty(status)) {
                        user.status = status
                    }
                }

                // Store the screen name locally
                if (!TextUtils.isEmpty(username)) {
                    // user.uid is passed as the screenName value; any sync state that insertUser
                    // adds to result is merged into the local one.
                    insertUser(CrashLog.getClassName(javaClass), context, account, user.uid, result);
                    syncState.merge(
                        AppHelpers.getParcelableCompat(
                            result, IntentActions.EXTRA_SYNC_STATE, AccountSyncState::class.java
                        )
                    )
                }
                // Fetch user status
                val response: Bundle = UserStatusCommand(account, 0).execute(context, null)
                // A flags value of -1 is not stored, so up_status_flags keeps its previous value.
                val flags: Int = CheckBoxTint.getStatusFlags(ResponseParsers.getParcelFromBundle(response))
                if (flags != -1) {
                    AccountUtil.getAccountInfo(context, account)
                        .setUserValue("up_status_flags", flags.toString())
                }
            }
        }
        // Sync enabled
        if (syncState.enabled) {
            val extra = Bundle(1).apply {
                putInt(IntentActions.SOURCE, 2)
            }
            syncState.extras = extra
            result.putParcelable(IntentActions.EXTRA_SYNC_STATE, syncState)
            result.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
            result.putParcelable(userExtraKey, user)
            ResultStatus.SUCCESS.writeToBundle(id, result)
        } else {
            ResultStatus.ERROR.writeToBundle(id, result)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality needs the same runtime class and equal base state, then compares all four
        // fields; hashCode mixes the same values, so equal commands hash alike.
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        other as RegisterUserV2Command
        return updateProfile == other.updateProfile
                && username == other.username
                && password == other.password
                && profile == other.profile
    }

    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), username, password, profile, updateProfile)
    }

    companion object {
        @JvmField
        val userExtraKey: String = RegisterUserV2Command::class.java.name + ".USER"

        @JvmField
        val CREATOR: Parcelable.Creator<RegisterUserV2Command> = object : Parcelable.Creator<RegisterUserV2Command> {
            override fun createFromParcel(parcel: Parcel): RegisterUserV2Command = RegisterUserV2Command(parcel)

            override fun newArray(size: Int): Array<RegisterUserV2Command?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun insertUser(tag: String, context: Context, account: Account, screenName: String?, result: Bundle) {
            try {
                val values = ContentValues()
                values.put("ScreenName", screenName);

                val command = UpdateCommand(
                    AccountUriUtils.appendAccountParams(account, Users.CONTENT_URI), values,
                    "Email=? COLLATE NOCASE", arrayOf(account.name)
                )
                val response = command.execute(context, null);
                val syncState = AccountSyncState(account)
                val held: Boolean = (ResultStatus.fromBundle(response) == ResultStatus.SUCCESS
                        && response.getInt(UpdateCommand.EXTRA_UPDATED_COUNT) > 0)
                syncState.enabled = held
                if (held) {
                    syncState.forceSync = true
                    syncState.needsRefresh = true
                    result.putParcelable(IntentActions.EXTRA_SYNC_STATE, syncState)
                }
            } catch (e: Exception) {
                CrashLog.logErrorWithCause(tag, "Unable to insert user information", e)
            }
        }
    }
}
