/*
 * Looks up the states for a ZIP code: buildUrl sets a URL of user/validate/zipcode with a zipCode
 * query parameter and no body, so OkHttp sends a GET. processJsonResponse reads the JSON with
 * parseStates and passes the array to sendStates, which stores it under ZipToStateCommand.STATES
 * with SUCCESS. Parse failures raised as IllegalStateException or AssertionError are logged and
 * turned into an HTTP 500 error status.
 */
package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import app.helpers.ConfigHelpers
import app.hooks.Hook
import app.bridge.status.ResultStatus
import java.net.HttpURLConnection
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class ZipToStateCommand : AccountFeed {
    val zipCode: String

    constructor(zipCode: String) : super(null as Account?) {
        this.zipCode = zipCode
    }

    constructor(parcel: Parcel) : super(parcel) {
        this.zipCode = parcel.readString()!!
    }

    override fun getUrlResId(): Int {
        return R.string.validate_zipcode_url;
    }

    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(
            2,
            DelegatingCallback(this, 1)
        )
    }

    override fun buildUrl(builder: Uri.Builder, rb: Request.Builder) {
        builder.appendEncodedPath("user/validate/zipcode")
            .appendQueryParameter("zipCode", zipCode)
        rb.url(builder.toString())
    }

    override fun processJsonResponse(
        id: Int,
        response: Response,
        entity: ResponseBody,
        result: Bundle
    ) {
        var reader: JsonReader? = null
        try {
            reader = JsonCommand.openJsonReader(entity)
            sendStates(parseStates(reader), id, result);
        } catch (e: IllegalStateException) {
            logFailure("Unable to parse states response", e)
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result)
        } catch (e: AssertionError) {
            logFailure("Unable to parse states response", e)
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result)
        } finally {
            // closeQuietly is called on every path, including after the handled parse errors.
            CommonUtils.closeQuietly(reader)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as ZipToStateCommand
        if (zipCode != other.zipCode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Combines the base hash and zipCode with the usual multiplier of 31, matching the fields
        // that equals compares.
        result = 31 * result + zipCode.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, id: Int) {
        super.writeToParcel(dest, id)
        dest.writeString(zipCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZipToStateCommand> = CommandParcelCreator2(19)

        @JvmStatic
        fun sendStates(states: Array<String>?, resultCode: Int, result: Bundle) {
            if (states != null) {
                result.putStringArray("ZipToStateCommand.STATES", states)
                ResultStatus.SUCCESS.writeToBundle(resultCode, result)
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result)
            }
        }

        @JvmStatic
        fun parseStates(reader: JsonReader): Array<String>? {
            // Collects every string in each "state" array; if the key repeats, the arrays are
            // concatenated, and other keys are skipped. E.g. {"state":["CA","NV"],"zip":1} yields
            // [CA, NV], and {} yields an empty array, never null.
            val values: MutableList<String> = ArrayList()
            reader.beginObject()
            while (reader.hasNext()) {
                if ("state" == reader.nextName()) {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // A JSON null element makes nextString throw IllegalStateException, which
                        // processJsonResponse turns into an error.
                        val value: String = reader.nextString()
                        values.add(value)
                    }
                    reader.endArray()
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
            return values.toTypedArray()
        }
    }
}
