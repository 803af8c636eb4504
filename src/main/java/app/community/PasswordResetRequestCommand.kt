/*
 * Requests a password reset code for an email with no account attached: buildUrl POSTs Email and a
 * VerificationType of Code as JSON to password/reset-request. The response body is ignored, and
 * onSuccess only writes SUCCESS with the given result code.
 */
package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import com.zennezo.R
import app.analytics.events.DelegatingHandler
import app.helpers.ConfigHelpers
import app.hooks.Hook
import org.json.JSONException
import org.json.JSONObject
import app.bridge.status.ResultStatus
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class PasswordResetRequestCommand : UserServiceEntryCommand {
    val email: String
    val verificationType: String

    constructor(email: String) : super(null as Account?) {
        this.email = email
        // New instances always ask for Code; the value is still parceled, so a restored command
        // sends the same type.
        this.verificationType = "Code"
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read after the base state in the order writeToParcel writes them; both must be non-null.
        this.email = parcel.readString()!!
        this.verificationType = parcel.readString()!!
    }

    override fun getUrlResId(): Int {
        return R.string.simple_user_entry_url;
    }

    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(
            2,
            DelegatingHandler(this, 23)
        )
    }

    @Throws(JSONException::class)
    override fun buildUrl(builder: Uri.Builder, rb: Request.Builder) {
        builder.appendEncodedPath("password/reset-request")
        rb.url(builder.toString())
        val json: JSONObject = JSONObject()
            .put("Email", email)
            .put("VerificationType", verificationType)
        rb.post(json.toString().toRequestBody(JsonCommand.JSON_TYPE))
    }

    override fun parseBody(reader: JsonReader, bundle: Bundle): Any? {
        // No payload is read, and onSuccess does not use data.
        return null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(email)
        dest.writeString(verificationType)
    }

    override fun needsInterceptor(): Boolean {
        return false
    }

    override fun onSuccess(resultCode: Int, result: Bundle, data: Any?) {
        ResultStatus.SUCCESS.writeToBundle(resultCode, result)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PasswordResetRequestCommand> = TypedParcelCreator(25)
    }
}
