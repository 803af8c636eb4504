/*
 * Uploads a private image in two steps. First, a POST with an empty body to the images path asks
 * the server for an image id and an upload URL. Then handleUploadResult runs an ImageUploadCommand
 * that sends the local uri to that URL. The reply flows from processJsonResponse through
 * parseUploadResponse into handleUploadResult, which copies the upload's result bundle into this
 * command's result. The uri is the only field added to the account feed state, and it is parceled,
 * compared and hashed after the parent's fields.
 */
package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import app.analytics.events.DelegatingHandler
import app.bridge.status.ResultStatus
import app.helpers.ConfigHelpers
import app.hooks.Hook
import app.sync2.ProviderUtils
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.EMPTY_REQUEST

class UploadPrivateImageCommand : AccountFeed {

    @JvmField
    val uri: Uri

    constructor(account: Account, uri: Uri) : super(account) {
        this.uri = uri
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The !! makes a parcel holding a null uri fail here with NullPointerException;
        // writeToParcel always writes the non-null field.
        this.uri = ParcelWebUriUtils.readParcelable(parcel, Uri::class.java.classLoader, Uri::class.java)!!
    }

    override fun getUrlResId() = R.string.url_status_prod

    override fun buildUrl(serverUri: Uri.Builder, requestBuilder: Request.Builder) {
        val url = serverUri.appendPath("images").build().toString()
        requestBuilder.post(EMPTY_REQUEST)
        requestBuilder.url(url)
    }

    override fun processJsonResponse(
        statusCode: Int,
        response: Response,
        entity: ResponseBody,
        bundle: Bundle
    ) {
        var reader: JsonReader? = null
        try {
            // Parsing and the follow-up upload both run inside this try, so an
            // IllegalStateException or AssertionError from either is written as ERROR with code
            // 500. The reader is closed in the finally in every case.
            reader = JsonCommand.openJsonReader(entity)
            handleUploadResult(parseUploadResponse(reader), bundle)
        } catch (ise: IllegalStateException) {
            logFailure("Unable to parse secure image response", ise)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } catch (e: AssertionError) {
            logFailure("Unable to parse secure image response", e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } finally {
            CommonUtils.closeQuietly(reader)
        }
    }

    override fun createHandler(): Hook {
        val handler = DelegatingHandler(this, 28)
        return ConfigHelpers.buildDecoderChain(1, handler)
    }

    /**
     * A null info, which means the reply lacked a non-empty id or upload URL, leaves the bundle
     * untouched. Otherwise every key of the upload's result is copied in. On SUCCESS, the uri and
     * the server's imageId are then added under the two UploadPrivateImageCommand keys; any other
     * status leaves only the copied keys.
     */
    fun handleUploadResult(info: ImageUploadInfo?, result: Bundle) {
        if (info != null) {
            val command = ImageUploadCommand(info.uploadUrl, uri)
            val commandResult = command.execute(context, null)
            result.putAll(commandResult)
            if (ResultStatus.fromBundle(commandResult) == ResultStatus.SUCCESS) {
                result.putParcelable(
                    "UploadPrivateImageCommand.URI",
                    uri
                )
                result.putString(
                    "UploadPrivateImageCommand.URL",
                    info.imageId
                )
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as UploadPrivateImageCommand

        return this.uri == other.uri
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + uri.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        ParcelWebUriUtils.writeParcelable(dest, uri, flags)
    }

    companion object {

        @JvmStatic
        fun parseUploadResponse(reader: JsonReader): ImageUploadInfo? {
            var id: String? = null
            var uploadUrl: String? = null
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    when (name) {
                        "image_id" ->
                            id = ProviderUtils.readString(reader, null)
                        "upload_url" ->
                            uploadUrl = ProviderUtils.readString(reader, null)
                        else ->
                            reader.skipValue()
                    }
                }
                reader.endObject()
            } else {
                reader.skipValue()
            }
            return if (!id.isNullOrEmpty() && !uploadUrl.isNullOrEmpty()) ImageUploadInfo(
                id,
                uploadUrl
            ) else null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UploadPrivateImageCommand> =
            CommandParcelCreator2<UploadPrivateImageCommand>(16)
    }
}
