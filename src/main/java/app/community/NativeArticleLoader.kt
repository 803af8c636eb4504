/*
 * Fetches one article as JSON over HTTP and turns it into an Article that is stored in a result
 * Bundle. The request object supplies the URL and client settings, and processJsonResponse streams
 * the body through readArticle. readArticle fills a ProfileDraft from the JSON keys it knows, then
 * derives the template code, decides which optional parts to keep, spreads the tracking flag and
 * builds the Article. A 301 or 302 with a Location header is recorded in the Bundle, and
 * buildResult follows it with up to three new loaders. Instances are Parcelable: the referrer, the
 * redirect settings and the request travel, but the cached date format does not.
 */
package app.community

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.bridge.status.ResultStatus
import app.community.ResponseParsers.readImage
import app.community.ContentJsonParser.readDisplayName
import app.community.ContentJsonParser.readItemInto
import app.community.ContentJsonParser.readName
import app.community.ContentJsonParser.readPage
import app.community.ContentJsonParser.readValues
import app.community.ContentJsonParser.readVideoIds
import app.community.ContentJsonParser.readWidgets
import app.community.ContentJsonParser.setAllFlags
import app.helpers.ConfigHelpers
import app.sync2.ProviderUtils.readString
import compat.BundleUtils
import app.log.CrashLog
import com.zennezo.R
import com.zennezo.net.commands.UnsupportedArticleException
import com.zennezo.ui.DeepWeeklyFeedActivity
import com.zennezo.utils.CommonUtils.closeQuietly
import com.zennezo.utils.CommonUtils.isTrackingAllowed
import com.zennezo.utils.CommonUtils.parseDateOrMin
import com.zennezo.utils.CommonUtils.stripHtmlImages
import com.zennezo.utils.ParcelWebUriUtils.readNullableParcelable
import com.zennezo.utils.ParcelWebUriUtils.toZenneZoUrl
import com.zennezo.utils.ParcelWebUriUtils.writeNullableParcelable
import content.articles.AdSettings
import content.articles.Article
import content.articles.ArticleEyebrow
import content.articles.ArticleImage
import content.articles.Playlist
import content.articles.SlideItem
import content.articles.SocialEmbed
import java.io.IOException
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.Objects
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Each loader handles one article request; buildResult may spawn more loaders of the same kind for
 * redirects, and each of them runs a single request.
 */
open class NativeArticleLoader : JsonCommand {
    /**
     * Created on first use by processJsonResponse and reused after that; never written to a
     * Parcel, so an unparcelled loader builds its own.
     */
    @JvmField
    var dateFormat: SimpleDateFormat? = null

    /**
     * Set only on loaders made to follow a redirect, to the URL of the first request;
     * deliverResult then uses it in place of the article summary.
     */
    @JvmField
    var referrer: String? = null
    /**
     * True by default so the first loader follows redirects; buildResult sets it to false on each
     * follow-up loader so they do not start their own redirect loops.
     */
    @JvmField
    var followRedirects: Boolean = true
    /**
     * Counts follow-up loaders in the current buildResult call; reset to zero each time that call
     * starts.
     */
    @JvmField
    var redirectCount: Int = 0
    /**
     * Declared nullable, but configureClient, appendJsonParams, buildResult and readArticle all
     * dereference it with !!, so those calls throw on a null request.
     */
    @JvmField
    val request: ArticleRequestParams?

    constructor(request: ArticleRequestParams?) {
        this.request = request
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: referrer, redirect flag,
     * redirect count, request. The boolean goes back in as an int, with any non-zero value meaning
     * true.
     */
    constructor(parcel: Parcel) {
        referrer = parcel.readString()
        followRedirects = parcel.readInt() != 0
        redirectCount = parcel.readInt()
        request = readNullableParcelable(
            parcel,
            ArticleRequestParams::class.java.classLoader,
            ArticleRequestParams::class.java
        )
    }

    /**
     * Convenience path used by createForUrl: wraps the bare URL in a SimpleFeedItem so redirect
     * targets get a request object like any other.
     */
    constructor(articleUrl: String) : this(SimpleFeedItem(articleUrl))

    final override fun getUrlResId() = R.string.articles_entry_template

    /**
     * Client setup is left to the request object, which receives this loader and the client.
     */
    final override fun configureClient(payload: OkHttpClient) = request!!.stripCacheFlags(this, payload)

    /**
     * Turns a 301 or 302 into a redirect record that buildResult can follow; every other error
     * code, and a redirect with no usable Location, goes to the parent class.
     */
    @Throws(IOException::class)
    final override fun handleError(
        errorCode: Int, urlString: Response, responsePayload: ResponseBody, out: Bundle
    ) {
        if (errorCode == HttpURLConnection.HTTP_MOVED_PERM ||
                errorCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            val urlHeader = urlString.header("Location")
            // An empty Location gives buildResult nothing to follow, so that case counts as an
            // ordinary error.
            if (!TextUtils.isEmpty(urlHeader)) {
                // buildResult looks for this key to decide whether to run another loader.
                out.putString(REDIRECT_URL_KEY, urlHeader)
                // Both redirect codes are reported as 301
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_MOVED_PERM, out)
            } else {
                super.handleError(errorCode, urlString, responsePayload, out)
            }
        } else {
            super.handleError(errorCode, urlString, responsePayload, out)
        }
    }

    /**
     * URL and header parameters come from the request object; the class-name lookup before it has
     * a return value that is not used.
     */
    override fun appendJsonParams(b: Uri.Builder, payload: Request.Builder) {
        CrashLog.getClassName(javaClass)
        request!!.appendVideoUrl(this, b, payload)
    }

    /**
     * Parses a successful response and stores either the article or an error status in the Bundle.
     * Parse failures from the reader or from ContentJsonParser become status 500 rather than
     * exceptions, while IOException still propagates to the caller.
     */
    @Throws(IOException::class)
    override fun processJsonResponse(
        statusCode: Int, urlString: Response, responsePayload: ResponseBody, out: Bundle
    ) {
        // The pattern has no time zone suffix, so parsed dates use the default zone of the
        // SimpleDateFormat; the instance is kept so later responses on this loader reuse it.
        var dateFormat = this.dateFormat
        if (dateFormat == null) {
            dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            this.dateFormat = dateFormat
        }

        var reader: JsonReader? = null
        try {
            reader = JsonCommand.openJsonReader(responsePayload)
            // A null result from readArticle is not an exception; deliverResult turns it into a
            // 415 status.
            deliverResult(readArticle(reader, dateFormat), statusCode, out)
        } catch (ise: IllegalStateException) {
            logFailure("Unable to parse native article response", ise)
            ResultStatus.ERROR.writeToBundle(500, out)
        } catch (re: AssertionError) {
            logFailure("Unable to parse native article response", re)
            ResultStatus.ERROR.writeToBundle(500, out)
        } catch (rae: UnsupportedArticleException) {
            logFailure(null, rae)
            out.putSerializable(ResultStatus.EXCEPTION_KEY, rae)
            ResultStatus.ERROR.writeToBundle(500, out)
        } finally {
            // Runs on every path, including when opening the reader failed and reader is still
            // null.
            closeQuietly(reader)
        }
    }

    /**
     * Open so subclasses can change how a parsed article is reported. A non-null entry gets
     * SUCCESS with the HTTP status code; a null entry gets ERROR with 415.
     */
    open fun deliverResult(entry: Article?, statusCode: Int, bundle: Bundle) {
        if (entry != null) {
            ResultStatus.SUCCESS.writeToBundle(statusCode, bundle)
            // For a redirected load this replaces the URL that readArticle put into summary with
            // the URL the user first asked for.
            if (!TextUtils.isEmpty(referrer)) {
                entry.summary = referrer
            }
            bundle.putParcelable(ENTRY_KEY, entry)
            return
        }
        ResultStatus.ERROR.writeToBundle(415, bundle)
    }

    /**
     * Subclasses override this so redirect follow-ups use the subclass and its readArticle and
     * deliverResult.
     */
    open fun createForUrl(url: String): NativeArticleLoader = NativeArticleLoader(url)

    /**
     * Only instances of the exact same runtime class can be equal, and every field takes part,
     * including the cached date format.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other != null && javaClass == other.javaClass) {
            val reader = other as NativeArticleLoader
            return followRedirects == reader.followRedirects &&
                    redirectCount == reader.redirectCount &&
                    dateFormat == reader.dateFormat &&
                    referrer == reader.referrer &&
                    request == reader.request
        }
        return false
    }

    override fun hashCode() = Objects.hash(
        dateFormat, referrer, followRedirects, redirectCount, null, request
    )

    /**
     * Runs the request through the parent class and then, if allowed, follows redirects by running
     * new loaders. The final Bundle returned is the one from the last loader that ran.
     */
    override fun buildResult(): Bundle {
        var results = super.buildResult()
        if (followRedirects) {
            // Trace: with a redirect key present the check sees 0, 1 and 2 and runs a loader each
            // time; at 3 the loop stops, so at most three follow-ups run and the last Bundle may
            // still hold a redirect key.
            redirectCount = 0
            while (true) {
                val redirectUrl = results.getString(REDIRECT_URL_KEY)
                // The empty check comes first, so the count only rises when a redirect URL is
                // actually present.
                if (TextUtils.isEmpty(redirectUrl) || redirectCount++ >= 3) {
                    break
                }
                // Built through createForUrl, so the follow-up has a fresh SimpleFeedItem request
                // with only the redirect URL in it.
                val command = createForUrl(redirectUrl!!)
                command.followRedirects = false
                val request = this.request!!
                command.referrer = request.url
                // Copies the enabled setting of the first request onto the follow-up's request.
                command.request!!.enabled = request.enabled

                // Replaces results, so the next loop pass checks the follow-up's Bundle for
                // another redirect.
                results = command.execute(context, null)
            }
        }
        return results
    }

    /**
     * Must stay in the same order as the Parcel constructor; the date format is left out.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(referrer)
        dest.writeBoolean(followRedirects)
        dest.writeInt(redirectCount)
        writeNullableParcelable(dest, request, flags)
    }

    /**
     * Reads one top-level JSON object key by key into a ProfileDraft and its lists, then assembles
     * the Article. Keys it does not know are skipped with skipValue so the reader stays at the
     * right nesting level. It returns null when the BABY_WIDGET_FACTORIES check rejects the
     * result.
     */
    @Throws(IOException::class)
    open fun readArticle(reader: JsonReader, dateFormat: SimpleDateFormat): Article? {
        // The request URL is later used as the article summary, as the alt text of each video and
        // for the week lookup of template code 262145.
        val url = request!!.url

        val widgets = ContentJsonParser.BABY_WIDGET_FACTORIES

        // The locals below are aliases of mutable collections held by the draft, so adding to them
        // fills the draft; the local names do not match the draft field names, and the JSON key
        // that fills each one is the guide.
        val setters = ProfileDraft()
        val tags = setters.sections
        val comments = setters.comments
        val images = setters.images
        val imageList = setters.links
        val links = setters.tags
        val thumbnail = setters.categories
        val authors = setters.items
        val videos = setters.notes
        val cta = setters.counters
        val events = setters.events
        val details = setters.addresses
        val zones = setters.attachments

        // Each branch that checks peek for NULL and skips handles a JSON null in place of an
        // object or array; branches without that check expect the value to be present.
        reader.beginObject()
        while (reader.hasNext()) {
            val arrayName = reader.nextName()
            when (arrayName) {
                "Images" -> {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val image = readImage(reader)
                            if (image != null) {
                                imageList.add(image)
                            }
                        }
                        reader.endArray()
                    }
                }
                "PageId" -> setters.subtitle = readString(reader, null)
                "Attributes" -> {
                    if (reader.peek() != JsonToken.NULL) {
                        if (setters.gradientParser == null) {
                            val gradientParser = GradientColorParser()
                            gradientParser.colorCount = -1
                            setters.gradientParser = gradientParser
                        }
                        reader.beginArray()
                        while (reader.hasNext()) {
                            reader.beginObject()
                            // Defaults to an empty string, so an attribute with no Name never
                            // matches Week.
                            var attrName = ""
                            var attrValue: String? = null
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "Name" -> attrName = readString(reader, "")
                                    "Value" -> attrValue = readString(reader, null)
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()
                            if ("Week" == attrName && !TextUtils.isEmpty(attrValue)) {
                                try {
                                    // A value such as "12" sets colorCount to 12; a value such as
                                    // "twelve" throws NumberFormatException, which is ignored,
                                    // leaving the previous value.
                                    setters.gradientParser!!.colorCount = Integer.parseInt(attrValue!!)
                                } catch (e: NumberFormatException) {
                                    // Ignore
                                }

                            }
                        }
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }
                "Videos" -> readVideoIds(reader, videos)
                "Content" -> if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                } else {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val key = reader.nextName()
                        when {
                            "Content" == key -> if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue()
                            } else {
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    when (reader.nextName()) {
                                        "Disclaimer" -> setters.pageLink = readString(reader, "")
                                        "Slides" -> if (reader.peek() == JsonToken.NULL) {
                                            reader.skipValue()
                                        } else {
                                            reader.beginArray()
                                            while (reader.hasNext()) {
                                                reader.beginObject()
                                                var caption = ""
                                                var desc = ""
                                                var slideImage: ArticleImage? = null
                                                while (reader.hasNext()) {
                                                    when (reader.nextName()) {
                                                        "Headline" -> caption = readString(reader, "")
                                                        "Body" -> desc = readString(reader, "")
                                                        "Image" -> slideImage = readImage(reader)
                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                reader.endObject()
                                                val item = SlideItem()
                                                // Only the title goes through stripHtmlImages; the
                                                // body is stored as received.
                                                item.title = stripHtmlImages(caption)
                                                item.body = desc
                                                item.image = slideImage
                                                images.add(item)
                                            }
                                            reader.endArray()
                                        }
                                        "Headline" -> setters.pageTitle = readString(reader, "")
                                        "LastUpdated" -> {
                                            val lastUpdatedStr = readString(reader, null)
                                            if (lastUpdatedStr != null) {
                                                setters.syncedAt = parseDateOrMin(
                                                    "NativeArticleReader",
                                                    dateFormat, lastUpdatedStr)
                                            }
                                        }
                                        "Body" -> setters.pageImage = readString(reader, "")
                                        "Deck" -> setters.pageBody = readString(reader, "")
                                        "Intro" -> setters.pageHint = readString(reader, "")
                                        "Eyebrow" -> {
                                            var title: String? = null
                                            var link: String? = null
                                            if (reader.peek() == JsonToken.NULL) {
                                                reader.skipValue()
                                            } else {
                                                reader.beginObject()
                                                while (reader.hasNext()) {
                                                    when (reader.nextName()) {
                                                        "Title" -> title = readString(reader, null)
                                                        "TitleLink" -> link = readString(reader, null)
                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                reader.endObject()
                                            }
                                            setters.linkInfo = if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(link)) {
                                                ArticleEyebrow(title!!, toZenneZoUrl(link!!))
                                            } else {
                                                null
                                            }
                                        }
                                        "ParsedContent" -> readPage(reader, setters)
                                        "SourceText" -> setters.sourceText = readString(reader, "")
                                        "ContentJson" ->
                                            if (reader.peek() == JsonToken.NULL) {
                                                reader.skipValue()
                                            } else {
                                                reader.beginObject()
                                                while (reader.hasNext()) {
                                                    when (reader.nextName()) {
                                                        "Widgets" -> readWidgets(reader, 2, setters)
                                                        "Locations" -> {
                                                            reader.beginArray()
                                                            while (reader.hasNext()) {
                                                                reader.beginObject()
                                                                while (reader.hasNext()) {
                                                                    if (reader.nextName() == "Sections") {
                                                                        reader.beginArray()
                                                                        // Declared once per Sections array, so it keeps the
                                                                        // playlist from the last Properties object read in
                                                                        // that array until another one replaces it.
                                                                        var playlist: Playlist? = null
                                                                        while (reader.hasNext()) {
                                                                            reader.beginObject()
                                                                            var name: String? = null
                                                                            while (reader.hasNext()) {
                                                                                when (reader.nextName()) {
                                                                                    "Name" -> name = readString(reader, null)
                                                                                    "Properties" -> {
                                                                                        reader.beginObject()
                                                                                        var playlistUrl: String? = null
                                                                                        var playlistCta: String? = null
                                                                                        while (reader.hasNext()) {
                                                                                            when (reader.nextName()) {
                                                                                                "PlaylistCta" -> playlistCta = readString(reader, null)
                                                                                                "PlaylistUrl" -> playlistUrl = readString(reader, null)
                                                                                                else -> reader.skipValue()
                                                                                            }
                                                                                        }
                                                                                        // A playlist exists only with a non-empty
                                                                                        // PlaylistUrl; the URL goes through toZenneZoUrl and
                                                                                        // the call-to-action text may stay null.
                                                                                        playlist = if (!TextUtils.isEmpty(playlistUrl)) {
                                                                                            val p = Playlist()
                                                                                            p.url = toZenneZoUrl(playlistUrl!!)
                                                                                            p.cta = playlistCta
                                                                                            p
                                                                                        } else {
                                                                                            null
                                                                                        }
                                                                                        reader.endObject()
                                                                                    }
                                                                                    else -> reader.skipValue()
                                                                                }
                                                                            }
                                                                            reader.endObject()
                                                                            if (name != null) {
                                                                                // Only a section named Playlist can set contentInfo;
                                                                                // a later such section overwrites an earlier one.
                                                                                if (name == "Playlist" && playlist != null) {
                                                                                    setters.contentInfo = playlist
                                                                                }
                                                                            }
                                                                        }
                                                                        reader.endArray()
                                                                    } else {
                                                                        reader.skipValue()
                                                                    }
                                                                }
                                                                reader.endObject()
                                                            }
                                                            reader.endArray()
                                                        }
                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                reader.endObject()
                                            }
                                        else -> reader.skipValue()
                                    }
                                }
                                reader.endObject()
                            }
                            "ContentType" == key -> setters.description = readString(reader, null)
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                }
                "Subcategory" -> readDisplayName(reader, cta)
                "Widgets" -> readWidgets(reader, 0, setters)
                "Template" -> {
                    // Starts from the current footer, so a Template object with no Name keeps the
                    // earlier value.
                    var templateName = setters.footer
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "Name" -> templateName = readString(reader, null)
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    setters.footer = templateName
                }
                "ContentIdentifiers" -> readValues(reader, cta)
                "Id" -> setters.title = readString(reader, null)
                "Category" -> readName(reader, cta)
                "MetaDataDictionary" -> {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "FactCheckDate" -> {
                                val factCheckDate = readString(reader, null)
                                if (!TextUtils.isEmpty(factCheckDate)) {
                                    setters.updatedAt = parseDateOrMin("NativeArticleReader", dateFormat, factCheckDate)
                                }
                            }
                            "MedicalReviewDate" -> {
                                val str = readString(reader, null)
                                if (!TextUtils.isEmpty(str)) {
                                    setters.createdAt = parseDateOrMin("NativeArticleReader", dateFormat, str)
                                }
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                }
                "AdvertisementSettings" -> {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        val ads = AdSettings()
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "PrebidRequestId" -> ads.prebidRequestId = readString(reader, null)
                                "Zone" -> ads.zone = readString(reader, null)
                                "Tiles" -> {
                                    reader.beginArray()
                                    while (reader.hasNext()) {
                                        reader.beginObject()
                                        // Defaults let a tile with no Id be dropped by the range
                                        // check, and let a tile with no Disabled count as
                                        // disabled.
                                        var id = -1
                                        var disabled = true
                                        while (reader.hasNext()) {
                                            when (reader.nextName()) {
                                                "Id" -> id = reader.nextInt()
                                                "Disabled" -> disabled = reader.nextBoolean()
                                                else -> reader.skipValue()
                                            }
                                        }
                                        reader.endObject()
                                        // Only ids 1 to 3 are kept. Ids 1 and 2 always map to
                                        // true; id 3 maps to true only when Disabled is false. For
                                        // example Id 2 with Disabled true gives true, Id 3 with
                                        // Disabled missing gives false, and Id 4 is dropped.
                                        if (id in 1..3) {
                                            ads.tiles.put(id, id != 3 || !disabled)
                                        }
                                    }
                                    reader.endArray()
                                }
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        setters.badgeInfo = ads
                    }
                }
                "MedicalReviewer" -> readItemInto(reader, links)
                "FactChecker" -> readItemInto(reader, thumbnail)
                "Author" -> readItemInto(reader, authors)
                "ContextSegmentsInfo" -> if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                } else {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        if (reader.nextName() == "ContextSegments") {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue()
                            } else {
                                reader.beginArray()
                                while (reader.hasNext()) {
                                    // Each element is read with nextString, so a null element
                                    // makes JsonReader throw and the whole response is reported as
                                    // status 500.
                                    tags.contextSegments.add(reader.nextString())
                                }
                                reader.endArray()
                            }
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                }
                "SocialEmbeds" -> {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            reader.beginObject()
                            // Type 1 is the default when Type is missing, or when it is neither
                            // Facebook nor Instagram.
                            var type = 1
                            var uid: String? = null
                            var script: String? = null
                            var name: String? = null
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "UID" -> uid = reader.nextString()
                                    "Script" -> script = readString(reader, null)
                                    "Name" -> name = readString(reader, null)
                                    "Type" -> {
                                        // Unknown types keep the previous value
                                        when (readString(reader, "")) {
                                            "Facebook" -> type = 2
                                            "Instagram" -> type = 3
                                        }
                                    }
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()
                            // An embed needs both a non-empty UID and a non-empty Script; the
                            // script text is stored as the embed URL, and incomplete embeds are
                            // dropped.
                            val e: SocialEmbed? = if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(script)) {
                                val socialEmbed = SocialEmbed(uid!!, type)
                                socialEmbed.name = name
                                socialEmbed.url = script!!
                                socialEmbed
                            } else {
                                null
                            }
                            e?.let { embed -> comments.add(embed) }
                        }
                        reader.endArray()
                    }
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // The code depends on the Template name and on ContentType, both read above; the switch
        // below and the category checks use it.
        val flags = ConfigHelpers.mapTemplateToCode(setters.footer, setters.description)
        val profile = setters.profile

        when (flags) {
            // When Deck is empty, the Intro text is used in its place, which then becomes
            // article.category.
            196609 -> if (TextUtils.isEmpty(setters.pageBody)) {
                setters.pageBody = setters.pageHint
            }

            262145 -> if (profile != null) {
                // The week comes from the request URL first; only when that gives -1 does the Week
                // attribute's colorCount take over, and it can still be -1 if no numeric Week was
                // read.
                var week = DeepWeeklyFeedActivity.parseWeek(Uri.parse(toZenneZoUrl(url)))
                if (week == -1 && setters.gradientParser != null) {
                    week = setters.gradientParser!!.colorCount
                }
                profile.id = week
            }
            // Fills empty section titles from the draft's extras map. The lead and trail items get
            // fixed names first, and those names are the keys looked up.
            262146 -> if (profile != null && setters.extras != null) {
                val primarySection = profile.primarySection
                if (primarySection != null && TextUtils.isEmpty(primarySection.subtitle)) {
                    primarySection.subtitle = setters.extras.get(primarySection.header)
                }
                val leadItem = profile.leadItem
                leadItem.name = "section-baby"
                if (TextUtils.isEmpty(leadItem.title)) {
                    leadItem.title = setters.extras.get(leadItem.name)
                }
                val trailItem = profile.trailItem
                trailItem.name = "section-body"
                if (TextUtils.isEmpty(trailItem.title)) {
                    trailItem.title = setters.extras.get(trailItem.name)
                }
            }
        }
        // Upper 16 bits of the template code select the category
        val category = flags and 0xffff.inv()
        // Worked number: 196609 clears to 196608, which is not 65536, so headerThree is dropped;
        // 65537 clears to 65536 and keeps it.
        if (category != 65536) {
            setters.headerThree = null
        }
        // imageInfo survives only for the four listed categories; for example 262145 clears to
        // 262144 and loses it.
        if (category != 65536
            && category != 393216
            && category != 458752
            && category != 327680) {
            setters.imageInfo = null
        }

        // Sorted in place; the result order is the order of article.items.
        Collections.sort(imageList, ContentJsonParser.EMPTY_FACTORY)
        // Every video gets the page headline as caption and the request URL as alt text, before
        // the tracking flag below is applied to it.
        for (item in videos) {
            item.caption = setters.pageTitle
            item.altText = url
        }
        // Kotlin string concatenation writes null as the text "null", so a missing template name
        // or content type shows up in the header that way.
        cta.header = setters.footer + ": " + setters.description
        cta.footer = setters.footer
        if (setters.headerTwo != null) {
            // Converts every hero header item value with toZenneZoUrl before the flags are set.
            for (item in setters.headerTwo!!.items) {
                item.value = toZenneZoUrl(item.value)
            }
        }
        // One tracking decision, made from the content identifiers, is spread over all parts
        // below; most of them keep their own flag only when tracking is also allowed.
        val enabled = isTrackingAllowed(cta.items)
        cta.enabled = enabled
        for (option in events) {
            option.enabled = option.enabled && enabled
        }
        for (item in videos) {
            item.enabled = item.enabled && enabled
        }
        if (profile != null) {
            val sections = profile.itemsById
            var i = 0
            val count = sections.size()
            while (i < count) {
                val section = sections.valueAt(i)
                // Unlike the other parts, a section's previous flag is replaced: it is enabled
                // only when displayable and tracking is allowed.
                if (section != null) {
                    section.enabled = section.isDisplayable && enabled
                }
                i++
            }
        }
        for (group in details) {
            for (item in group.items) {
                item.enabled = item.enabled && enabled
            }
        }
        setAllFlags(setters.headerOne, enabled)
        setAllFlags(setters.headerTwo, enabled)
        setAllFlags(setters.headerThree, enabled)

        // Fields are copied from the draft under the Article's own names; for example the Headline
        // becomes body, the Deck becomes category and the Body becomes url.
        val article = Article(flags)
        article.title = setters.title
        article.subtitle = setters.subtitle
        // Holds the request URL; deliverResult later replaces it with the referrer on redirected
        // loads.
        article.summary = url
        article.body = stripHtmlImages(setters.pageTitle)
        article.author = stripHtmlImages(setters.pageSubtitle)
        article.category = stripHtmlImages(setters.pageBody)
        article.url = setters.pageImage
        article.slug = stripHtmlImages(setters.pageLink)
        article.canonicalUrl = setters.sourceText
        article.createdAt = setters.createdAt
        article.updatedAt = setters.updatedAt
        article.lastSyncTime = setters.syncedAt
        article.header = setters.linkInfo
        article.items = imageList.toTypedArray()
        // Empty lists give null; otherwise only the first author, fact checker and medical
        // reviewer are used.
        article.photo = if (authors.isEmpty()) null else authors[0]
        article.thumbnail = if (thumbnail.isEmpty()) null else thumbnail[0]
        article.banner = if (links.isEmpty()) null else links[0]
        article.video = setters.badgeInfo
        article.detail = cta
        article.links = videos.toTypedArray()
        article.images = images.toTypedArray()
        article.embeds = comments.toTypedArray()
        article.sponsor = setters.imageInfo
        article.options = events.toTypedArray()
        article.leadImage = setters.headerOne
        article.heroImage = setters.headerTwo
        article.footerImage = setters.headerThree
        article.groups = details.toTypedArray()
        article.related = zones.toTypedArray()
        article.settings = profile
        article.ctaLabel = setters.pageCaption
        article.ctaUrl = setters.pageLabel
        article.cover = setters.sections
        article.metadata = setters.contentInfo
        article.enabled = enabled

        // Only the result of the first check decides whether the article is returned; the second
        // check's return value is ignored, and null here becomes a 415 status in deliverResult.
        return if (widgets.validateEntry(article, true, ContentJsonParser.SPONSORED_WIDGET_FACTORY)) {
            ContentJsonParser.EXTRA_WIDGET_FACTORIES
                .validateEntry(article, false, ContentJsonParser.NO_WIDGET_FACTORY)
            article
        } else {
            null
        }
    }

    @Suppress("UNCHECKED_CAST")
    companion object {
        /**
         * Bundle keys are prefixed with the class name from CrashLog, so they do not collide with
         * keys written by other commands in the same Bundle.
         */
        @JvmField
        val ENTRY_KEY: String
        @JvmField
        val REDIRECT_URL_KEY: String

        /**
         * Both keys are built once when the companion is first used, and handleError, buildResult,
         * deliverResult and getArticle all read them.
         */
        init {
            val className = CrashLog.getClassName(NativeArticleLoader::class.java)
            ENTRY_KEY = className + ".ENTRY"
            REDIRECT_URL_KEY = className + ".REDIRECT_URL"
        }

        @JvmField
        val CREATOR: Parcelable.Creator<NativeArticleLoader> =
            ParcelCreator(2) as Parcelable.Creator<NativeArticleLoader>

        /**
         * Reads back the article stored under ENTRY_KEY by deliverResult.
         */
        @JvmStatic
        fun getArticle(res: Bundle): Article? =
            BundleUtils.getParcelableCompat(res, ENTRY_KEY, Article::class.java)
    }
}
