/*
 * Asks whether a user's consent status is valid. buildUrl targets user/<uid>/consents, and
 * parseBody pulls the Valid boolean out of the JSON object. onSuccess stores that boolean under
 * RESULT with a SUCCESS status, and buildResult adds the account. The uid travels through the
 * Parcel after the superclass data.
 */
package app.consent4

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import app.bridge.status.ResultStatus
import app.community.UserServiceEntryCommand
import app.consent.util.IntentActions
import okhttp3.Request
import app.parcel.TypedParcelCreator

class GetConsentStatusCommand : UserServiceEntryCommand {

    val userUid: String

    constructor(
        account: Account,
        userUid: String
    ) : super(account) {
        this.userUid = userUid
    }

    constructor(parcel: Parcel) : super(parcel) {
        userUid = parcel.readString()!!
    }

    override fun parseBody(json: JsonReader, result: Bundle): Any? {
        try {
            // The default is false, so a reply without a Valid key reads as invalid rather than as
            // a parse failure. Example: {"Valid":true,"n":1} gives true and {} gives false. If the
            // key repeats, the last value wins.
            var valid = false
            json.beginObject()
            while (json.hasNext()) {
                val name = json.nextName()
                if (name == USER_CONSENT_STATUS_VALID) {
                    valid = json.nextBoolean()
                } else {
                    json.skipValue()
                }
            }
            json.endObject()
            return valid
        } catch (e: IllegalArgumentException) {
            logFailure("Unable to parse user consent status", e)
            return null
        }
    }

    override fun buildUrl(builder: Uri.Builder, requestBuilder: Request.Builder) {
        // appendPath encodes the uid, so characters such as slashes or spaces stay inside one path
        // segment. The fixed segments are added as already encoded.
        builder.appendEncodedPath("user").appendPath(userUid)
        builder.appendEncodedPath(CONSENTS)
        requestBuilder.url(builder.build().toString())
    }

    override fun onSuccess(requestId: Int, result: Bundle, data: Any?) {
        data as Boolean?
        if (data != null) {
            ResultStatus.SUCCESS.writeToBundle(requestId, result)
            result.putBoolean(RESULT, data)
        } else {
            ResultStatus.ERROR.writeToBundle(requestId, result)
        }
    }

    override fun buildResult(): Bundle {
        return super.buildResult().apply {
            // The account is added to every result Bundle this command builds, alongside what the
            // superclass puts there.
            putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as GetConsentStatusCommand

        return userUid == other.userUid
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + userUid.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(userUid)
    }

    companion object {

        private const val CONSENTS = "consents"
        private const val USER_CONSENT_STATUS_VALID = "Valid"

        private const val RESULT = "GetConsentStatusCommand.RESULT"

        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR = TypedParcelCreator<GetConsentStatusCommand>(8)
    }

}
