/*
 * Fetches the page properties of one URL and turns the JSON reply into a LinkPreview. buildUrl and
 * createHandler both choose between a public and an account path by whether the account profile
 * has an account and an auth token. processJsonResponse parses the body with parsePreview and
 * stores the result under ENTRY_EXTRA together with a status. baseUrl must be assigned before the
 * request is built, parsed or written to a Parcel.
 */
package app.linkpreview.model

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import app.account.AccountUtil
import app.bridge.status.ResultStatus
import app.community.AccountFeed
import app.community.JsonCommand
import app.helpers.ConfigHelpers
import app.hooks.Hook
import app.holder.ImageTypes
import app.holder.PreviewImageComparator
import app.sync2.ProviderUtils
import app.parcel.TypedParcelCreator
import app.registry.CallbackWrapper
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class LinkPreviewRequest : AccountFeed {

    /**
     * Because this is lateinit, reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var baseUrl: String

    constructor(account: Account) : super(account)

    /**
     * Reads the parent's fields first and then baseUrl, mirroring writeToParcel. A null string
     * becomes empty, which later makes parsePreview return null.
     */
    constructor(parcel: Parcel) : super(parcel) {
        baseUrl = parcel.readString() ?: ""
    }

    override fun getUrlResId(): Int {
        return R.string.url_fragment_link_preview
    }

    /**
     * A parsed body gives SUCCESS with the HTTP status and the preview, which may be null.
     * IllegalStateException, which JsonReader raises on unexpected tokens, and AssertionError both
     * yield ERROR with status 500. Other exception types are not caught here.
     */
    override fun processJsonResponse(
        status: Int,
        request: Response,
        response: ResponseBody,
        results: Bundle
    ) {
        var reader: JsonReader? = null
        try {
            reader = JsonCommand.openJsonReader(response)
            val preview = reader.parsePreview()
            results.putParcelable(ENTRY_EXTRA, preview)
            ResultStatus.SUCCESS.writeToBundle(status, results)
        } catch (err: IllegalStateException) {
            logFailure("Unable to parse link preview response", err)
            ResultStatus.ERROR.writeToBundle(500, results)
        } catch (err: AssertionError) {
            logFailure("Unable to parse link preview response", err)
            ResultStatus.ERROR.writeToBundle(500, results)
        } finally {
            // Runs on every path, and reader is still null if opening it threw.
            CommonUtils.closeQuietly(reader)
        }
    }

    /**
     * Reads only the top-level key Preview and skips all others; if Preview appears twice, the
     * later one wins. A JSON null Preview has no title and so returns null, as does a body without
     * the key.
     */
    fun JsonReader.parsePreview(): LinkPreview? {
        val url = baseUrl
        beginObject()
        var preview: LinkPreview? = null
        while (hasNext()) {
            // Every name read must be followed by reading or skipping its value so the reader
            // stays in step, and each branch below does one or the other.
            if (nextName() == "Preview") {
                var preSiteName: String? = null
                var preTitle: String? = null
                var preDescription: String? = null
                var firstImage: PreviewImage? = null
                if (peek() != JsonToken.NULL) {
                    beginObject()
                    while (hasNext()) {
                        when (nextName()) {
                            "SiteName" -> preSiteName =
                                CommonUtils.stripHtmlImages(ProviderUtils.readString(this, null))

                            "Title" -> preTitle = CommonUtils.stripHtmlImages(ProviderUtils.readString(this, null))
                            "Description" -> preDescription =
                                CommonUtils.stripHtmlImages(ProviderUtils.readString(this, null))

                            "Images" -> if (peek() != JsonToken.NULL) {
                                // Collects every image entry that has a URL before filtering and
                                // sorting.
                                val cache = ArrayList<PreviewImage>()
                                beginArray()
                                while (hasNext()) {
                                    // Each array element must be an object; anything else throws
                                    // IllegalStateException and fails the whole response.
                                    beginObject()
                                    var fileUrl: String? = null
                                    var fileMime: String? = null
                                    var fileAlt: String? = null
                                    var fileWidth = 0
                                    var fileHeight = 0
                                    while (hasNext()) {
                                        when (nextName()) {
                                            "Url" -> {
                                                fileUrl = ProviderUtils.readString(this, null)
                                                // Relative image links are resolved against the page URL
                                                if (!fileUrl.isNullOrEmpty() && url.isNotEmpty()) {
                                                    fileUrl = ParcelWebUriUtils.resolveUrl(url, fileUrl, true)
                                                }
                                            }

                                            "Type" -> fileMime = ProviderUtils.readString(this, null)
                                            "Width" -> fileWidth = try {
                                                // A value that cannot be read as a number becomes 0
                                                // rather than failing the response.
                                                ProviderUtils.readInt(this, 0)
                                            } catch (err: NumberFormatException) {
                                                0
                                            }

                                            "Height" -> fileHeight = try {
                                                ProviderUtils.readInt(this, 0)
                                            } catch (err: NumberFormatException) {
                                                0
                                            }

                                            "Alt" -> fileAlt =
                                                CommonUtils.stripHtmlImages(ProviderUtils.readString(this, null))

                                            else -> skipValue()
                                        }
                                    }
                                    endObject()
                                    // Entries with a missing or empty Url are dropped.
                                    val image = if (fileUrl.isNullOrEmpty()) {
                                        null
                                    } else {
                                        PreviewImage(
                                            fileWidth,
                                            fileHeight,
                                            fileUrl,
                                            fileMime,
                                            fileAlt
                                        )
                                    }
                                    if (image != null) {
                                        cache.add(image)
                                    }
                                }
                                endArray()
                                // Only images (by MIME type or file extension) count. After
                                // sorting by aspect ratio, squarest first, the first is kept, or
                                // null if none remain.
                                firstImage = cache.filter { ImageTypes.isImage(it.mimeType, it.url) }
                                    .sortedWith(PreviewImageComparator())
                                    .firstOrNull()
                            } else {
                                skipValue()
                            }

                            else -> skipValue()
                        }
                    }
                    // Closes the Preview object, and the site-name fallback and checks below run
                    // even when Preview was null.
                    endObject()
                } else {
                    skipValue()
                }
                if (preSiteName.isNullOrEmpty() && url.isNotEmpty()) {
                    preSiteName = Uri.parse(url).authority
                }
                val site = preSiteName
                val name = preTitle
                // A preview needs a site, a title and the page URL
                preview = if (site.isNullOrEmpty() || name.isNullOrEmpty() || url.isEmpty()) {
                    null
                } else {
                    // The image is optional, so a preview with no usable image still succeeds.
                    LinkPreview(site, name, url, preDescription, firstImage)
                }
            } else {
                skipValue()
            }
        }
        endObject()
        return preview
    }

    /**
     * For a signed-out profile the path becomes page-properties/public, otherwise page-properties.
     * baseUrl goes in the url query parameter, which the builder encodes.
     */
    override fun buildUrl(builder: Uri.Builder, request: Request.Builder) {
        builder.appendEncodedPath("page-properties")
        // The profile is rebuilt on each call, so a sign-in between calls changes the path.
        val profile = AccountUtil.createProfile(context, account)
        if (!profile.hasAccount() || !profile.hasAuthToken()) {
            builder.appendEncodedPath("public")
        }
        builder.appendQueryParameter("url", baseUrl)
        request.url(builder.toString())
    }

    override fun buildResult(): Bundle {
        Bundle()
        return super.buildResult()
    }

    /**
     * The mode values 65 and 64 follow the same account-and-token test that buildUrl uses for the
     * public path.
     */
    override fun createHandler(): Hook {
        val parentCallback = CallbackWrapper(this, 2)
        val profile = AccountUtil.createProfile(context, account)
        val mode = if (profile.hasAccount() && profile.hasAuthToken()) {
            65
        } else {
            64
        }
        return ConfigHelpers.buildDecoderChain(mode, parentCallback)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The parent writes first and baseUrl last, which is the order the Parcel constructor reads
     * back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(baseUrl)
    }

    companion object {

        /**
         * Resolves to the class name plus .ENTRY, that is
         * app.linkpreview.model.LinkPreviewRequest.ENTRY.
         */
        @JvmField
        val ENTRY_EXTRA = LinkPreviewRequest::class.java.name + ".ENTRY"

        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<LinkPreviewRequest> =
            TypedParcelCreator<LinkPreviewRequest>(2)
    }
}
