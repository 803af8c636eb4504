/*
 * Posts a user's consent choice as JSON to user/<key>/consents and treats the call as failed when
 * the response object carries error detail. The key and value are carried in a BannerProperties
 * object's country and state fields, and addConsents adds to the same JSON before it is posted.
 * The parcel holds the superclass fields, then consentKey and consentValue.
 */
package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import app.bridge.status.ResultStatus
import com.zennezo.commons.net.CommandExecutionException
import java.io.IOException
import org.json.JSONException
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class SaveUserConsentCommand : AccountScopedKey {

    val consentKey: String?
    val consentValue: String?

    constructor(
            account: Account?,
            userUid: String,
            consent: ConsentSnapshot,
            consentKey: String?,
            consentValue: String?) : super(2, account, userUid) {
        this.consentKey = consentKey
        this.consentValue = consentValue
        this.consents = consent
    }

    constructor(source: Parcel) : super(source) {
        this.consentKey = source.readString()
        this.consentValue = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(consentKey)
        dest.writeString(consentValue)
    }

    @Throws(JSONException::class)
    override fun buildUrl(builder: Uri.Builder, requestBuilder: Request.Builder) {
        with(builder) {
            appendEncodedPath("user")
                    .appendPath(key)
                    .appendEncodedPath("consents")
            addKeyParam(builder)
        }
        requestBuilder.url(builder.toString())
        // Json
        val properties = BannerProperties(0)
        // consentKey goes into the JSON through country and consentValue through state.
        properties.country = consentKey
        properties.state = consentValue
        val json = properties.toJson()

        addConsents(json)
        requestBuilder.post(json.toString().toRequestBody(JsonCommand.JSON_TYPE))
    }

    override fun onSuccess(resultCode: Int,
                           result: Bundle,
                           bodyContent: Any?) {
        ResultStatus.SUCCESS.writeToBundle(resultCode, result)
    }

    @Throws(IOException::class)
    override fun parseBody(reader: JsonReader, result: Bundle): Any {
        var rv = true
        val fieldParser = createFieldParser()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // Fields the parser does not handle are skipped, so the reader stays positioned on the
            // next name until endObject.
            if (!fieldParser.parseField(reader, name)) {
                reader.skipValue()
            }
        }
        reader.endObject()
        if (fieldParser.hasErrorDetail()) {
            // The message joins tertiary and then secondary directly; a null in either shows up as
            // the text "null".
            throw CommandExecutionException("SaveUserConsentCommandError: 200 - "
                    + (fieldParser.tertiary as String?)
                    + (fieldParser.secondary as String?))
        }
        // This is reached only when no error detail was found.
        return rv
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SaveUserConsentCommand> =
                CommandParcelCreator2<SaveUserConsentCommand>(0)
    }
}
