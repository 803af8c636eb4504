/*
 * Changes a user's email through the user service: buildUrl sends a PUT with the new address and
 * an optional password as JSON to user/{userUid}/email. parseBody reads ExpiresIn from the
 * response object and returns it in milliseconds. onSuccess turns that value into a result status,
 * puts it in the bundle under expirationTimeKey and stores the pending email with its deadline in
 * the account profile. The three fields are parceled after the base class state, and they are read
 * back in the same order.
 */
package app.community

import app.account.AccountHelper
import app.account.AccountUtil
import app.account.AccountProfile as Profile
import android.accounts.Account
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import com.zennezo.R
import org.json.JSONException
import org.json.JSONObject
import app.network2.NetworkMonitor
import app.bridge.status.ResultStatus
import app.sync2.ProviderUtils
import app.tracking4.TrackingHelper
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ChangeEmailCommand : UserServiceEntryCommand {
    val userUid: String
    val newEmail: String
    val password: String?

    constructor(account: Account?, userUid: String, newEmail: String, password: String?) : super(
        account
    ) {
        this.userUid = userUid
        this.newEmail = newEmail
        this.password = password
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read order must match writeToParcel: userUid, newEmail, password; the first two must be
        // non-null or !! throws, while password may be null.
        this.userUid = parcel.readString()!!
        this.newEmail = parcel.readString()!!
        this.password = parcel.readString()
    }

    override fun getUrlResId(): Int {
        return R.string.simple_user_entry_url
    }

    @Throws(JSONException::class)
    override fun buildUrl(builder: Uri.Builder, rb: Request.Builder) {
        // userUid goes through appendEncodedPath, so it is inserted exactly as given, with no
        // further escaping.
        builder.appendPath("user")
            .appendEncodedPath(userUid)
            .appendPath("email")
        rb.url(builder.toString())
        val json: JSONObject = JSONObject()
            .put("Email", newEmail)
        ProviderUtils.putStringIfNotEmpty(json, "Password", password)
        TrackingHelper.putLeadSource(json, userKey, userValue);
        rb.put(json.toString().toRequestBody(JsonCommand.JSON_TYPE))
    }

    override fun createFieldParser(): NetworkMonitor {
        return AccountErrorHandler(context, 5)
    }

    @Throws(IOException::class)
    override fun parseBody(reader: JsonReader, result: Bundle): Any {
        // -1 stays the result when ExpiresIn is absent or not positive, and onSuccess reports that
        // as an error. E.g. ExpiresIn 3600 becomes 3600000.
        var expire: Long = (-1).toLong()
        reader.beginObject()
        while (reader.hasNext()) {
            val name: String = reader.nextName()
            if ("ExpiresIn" == name) {
                // The server sends the value in seconds
                val millis: Long = ProviderUtils.readLong(reader, expire)
                if (millis > 0) {
                    expire = 1000L * millis
                }
            } else {
                // Every other field is skipped, so unknown keys do not break parsing.
                reader.skipValue()
            }
        }
        reader.endObject()
        return expire
    }

    override fun writeToParcel(dest: Parcel, id: Int) {
        super.writeToParcel(dest, id)
        dest.writeString(userUid)
        dest.writeString(newEmail)
        dest.writeString(password)
    }

    override fun onSuccess(id: Int, result: Bundle, data: Any?) {
        // data is the Long from parseBody; a missing or non-positive value fails with HTTP 500 and
        // leaves the profile untouched.
        val expire: Long? = data as Long?
        if (expire == null || expire <= 0) {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result)
            return
        }

        ResultStatus.SUCCESS.writeToBundle(id, result)
        result.putLong(expirationTimeKey, expire)
        updateProfile(expire, newEmail, context, account)
    }

    private fun updateProfile(
        expTime: Long,
        newEmail: String,
        context: Context?,
        account: Account?
    ) {
        // The pending email and its absolute deadline are written together under the account lock.
        // E.g. expTime 3600000 stores the current time plus one hour in milliseconds.
        // A null context throws here.
        val profile: Profile = AccountUtil.getAccountInfo(context!!, account)
        try {
            AccountUtil.lock()
            profile.setUserValue(
                "ue_pending_email_et", (System.currentTimeMillis() + expTime).toString()
            )
            profile.setUserValue("ue_pending_new_email", newEmail)
        } finally {
            AccountUtil.unlock()
        }
        AccountHelper.setStoreState(AccountHelper.getInstance(context!!), account, 3)
    }

    companion object {
        /**
         * Bundle key built from the simple class name; onSuccess stores the relative expiry in
         * milliseconds under it.
         */
        @JvmField
        val expirationTimeKey: String = ChangeEmailCommand::class.java.simpleName + ".EXPIRATION_TIME"

        @JvmField
        val CREATOR: Parcelable.Creator<ChangeEmailCommand> = object : Parcelable.Creator<ChangeEmailCommand> {
            override fun createFromParcel(parcel: Parcel): ChangeEmailCommand = ChangeEmailCommand(parcel)

            override fun newArray(size: Int): Array<ChangeEmailCommand?> = arrayOfNulls(size)
        }
    }
}
