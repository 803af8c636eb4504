package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.analytics.events.DelegatingHandler
import app.bridge.status.ResultStatus
import app.helpers.ConfigHelpers
import app.hooks.Hook
import com.zennezo.R
import com.zennezo.utils.ParcelWebUriUtils
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Deletes a private image that [UploadPrivateImageCommand] stored. The image is named by a media
 * uri whose last path segment is the image id the status endpoint gave at upload.
 */
class DeletePrivateImageCommand : AccountFeed {

    @JvmField
    val uri: Uri

    constructor(account: Account, uri: Uri) : super(account) {
        this.uri = uri
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read after the superclass fields, in the order writeToParcel writes them.
        this.uri = ParcelWebUriUtils.readParcelable(parcel, Uri::class.java.classLoader, Uri::class.java)!!
    }

    override fun getUrlResId() = R.string.url_status_prod

    override fun buildUrl(serverUri: Uri.Builder, requestBuilder: Request.Builder) {
        val url = serverUri.appendPath("images").appendPath(uri.lastPathSegment).build().toString()
        requestBuilder.delete()
        requestBuilder.url(url)
    }

    /**
     * Any 2xx answer means the image is gone; the body is not read.
     */
    override fun processJsonResponse(
        statusCode: Int,
        response: Response,
        entity: ResponseBody,
        bundle: Bundle
    ) {
        ResultStatus.SUCCESS.writeToBundle(statusCode, bundle)
    }

    override fun createHandler(): Hook {
        val handler = DelegatingHandler(this, 16)
        return ConfigHelpers.buildDecoderChain(1, handler)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as DeletePrivateImageCommand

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
        @JvmField
        val CREATOR: Parcelable.Creator<DeletePrivateImageCommand> =
            CommandParcelCreator<DeletePrivateImageCommand>(26)
    }
}
