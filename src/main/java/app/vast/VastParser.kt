/*
 * Turns a VAST XML string into a tree of ad model objects using a pull parser. It returns them
 * inside a ConfirmClearDialog together with the root's version attribute. parseVast walks the
 * document from the top, with one nested loop per element level. It hands TrackingEvents and
 * AdVerifications subtrees to their own methods, text-only elements to readText, and any
 * unrecognised element to skipElement. All of these share one XmlPullParser cursor: each is
 * entered on a START_TAG and returns on that element's matching END_TAG, so the caller's loop can
 * move on to the next sibling. Unknown elements are ignored, while a structural mismatch raises
 * XmlPullParserException from require.
 */
package app.vast

import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Holds no state of its own; every method works only through the parser passed to it.
 */
object VastParser {


    /**
     * Parses the whole document in one pass. In the returned object, vastAd is null when the root
     * holds no Ad element, and version is null when the root lacks that attribute. IOException or
     * XmlPullParserException escapes on malformed input or on an unexpected element order.
     */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseVast(vast: String): ConfirmClearDialog {
        // A fresh parser is made for each call, so no cursor position carries over from an earlier
        // parse.
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(StringReader(vast))
        // Moves past the document start and any leading whitespace to the root start tag, so the
        // version read next comes from the root element. nextTag throws if the first content is
        // non-whitespace text.
        parser.nextTag()
        // This is read before the require check, but if the root is not VAST the require below
        // throws, so the value never escapes for another element.
        val version = parser.getAttributeValue(null, "version")
        parser.require(XmlPullParser.START_TAG, null, "VAST")
        // Each Ad processed overwrites this, so with several Ad elements only the last one is
        // returned.
        var vastAd: VastAd? = null
        // The loop shape used at every level works like this. next() advances one event, non-tag
        // events such as whitespace text are skipped, and the loop stops at the first END_TAG it
        // sees at this depth. That END_TAG is the parent's closing tag, because every child start
        // tag is consumed up to its own END_TAG before the next iteration.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "Ad" -> {
                    parser.require(XmlPullParser.START_TAG, null, "Ad")
                    // Stays null unless an InLine child is seen; a second InLine in the same Ad
                    // replaces the first.
                    var inlineAd: InlineAd? = null
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.eventType != XmlPullParser.START_TAG) continue
                        when (parser.name) {
                            "InLine" -> {
                                // These are the defaults used when a child element is absent:
                                // empty strings and lists, and null for optional sections.
                                // InlineAd receives them as they stand, and a repeated AdSystem or
                                // AdTitle keeps only its last value.
                                var adSystem = ""
                                var adTitle = AdTitle("")
                                // Every Impression child is appended in document order, and the id
                                // attribute of each may be null.
                                val impressions = mutableListOf<Impression>()
                                // Must be set by a Creatives child before the InLine closes,
                                // because the InlineAd construction below asserts it is non-null.
                                var creatives: Creatives? = null
                                val errors = mutableListOf<String>()
                                var extensions: Extensions? = null
                                var adVerifications: AdVerifications? = null

                                parser.require(XmlPullParser.START_TAG, null, "InLine")

                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.eventType != XmlPullParser.START_TAG) continue
                                    when (parser.name) {
                                        "AdSystem" -> {
                                            adSystem = readText(parser)
                                        }
                                        "AdTitle" -> {
                                            adTitle = AdTitle(readText(parser))
                                        }
                                        "Impression" -> {
                                            parser.require(XmlPullParser.START_TAG, null, "Impression")
                                            // The attribute must be taken while the cursor is
                                            // still on the start tag, before readText advances
                                            // past it.
                                            val id = parser.getAttributeValue(null, "id")
                                            val text = readText(parser)
                                            impressions.add(Impression(text, id))
                                        }
                                        "Creatives" -> {
                                            // Collects only Creative children; any other child of
                                            // Creatives is skipped whole.
                                            val creativeList = mutableListOf<Creative>()
                                            parser.require(XmlPullParser.START_TAG, null, "Creatives")
                                            while (parser.next() != XmlPullParser.END_TAG) {
                                                if (parser.eventType != XmlPullParser.START_TAG) continue
                                                if (parser.name == "Creative") {
                                                    // Both start null. A Creative lacking Linear or
                                                    // CompanionAds keeps null for that part, and a
                                                    // repeated one keeps the last.
                                                    var linear: Linear? = null
                                                    var companionAds: CompanionAds? = null
                                                    parser.require(XmlPullParser.START_TAG, null, "Creative")
                                                    while (parser.next() != XmlPullParser.END_TAG) {
                                                        if (parser.eventType != XmlPullParser.START_TAG) continue
                                                        when (parser.name) {
                                                            "Linear" -> {
                                                                // Duration and VideoClicks default to null, while
                                                                // TrackingEvents and MediaFiles default to empty
                                                                // wrappers. So Linear receives empty lists rather
                                                                // than null for those two.
                                                                var duration: Duration? = null
                                                                var tracker: Tracker? = null
                                                                var trackingEvents = TrackingEvents(emptyList())
                                                                var mediaFiles = MediaFiles(emptyList())
                                                                parser.require(XmlPullParser.START_TAG, null, "Linear")
                                                                while (parser.next() != XmlPullParser.END_TAG) {
                                                                    if (parser.eventType != XmlPullParser.START_TAG) continue
                                                                    when (parser.name) {
                                                                        "Duration" -> {
                                                                            val text = readText(parser)
                                                                            // The text is wrapped as a raw string without
                                                                            // parsing; for example, 00:00:30 stays a string.
                                                                            duration = Duration(text)
                                                                        }
                                                                        "TrackingEvents" -> {
                                                                            trackingEvents = parseTrackingEvents(parser)
                                                                        }
                                                                        "VideoClicks" -> {
                                                                            // Each stays empty if its child is missing. A second
                                                                            // ClickThrough or ClickTracking overwrites the
                                                                            // first, so only one of each reaches Tracker.
                                                                            var clickThrough = ""
                                                                            var clickTracking = ""
                                                                            parser.require(XmlPullParser.START_TAG, null, "VideoClicks")
                                                                            while (parser.next() != XmlPullParser.END_TAG) {
                                                                                if (parser.eventType != XmlPullParser.START_TAG) continue
                                                                                when (parser.name) {
                                                                                    "ClickThrough" -> {
                                                                                        clickThrough = readText(parser)
                                                                                    }
                                                                                    "ClickTracking" -> {
                                                                                        clickTracking = readText(parser)
                                                                                    }
                                                                                    else -> {
                                                                                        skipElement(parser)
                                                                                    }
                                                                                }
                                                                            }
                                                                            parser.require(XmlPullParser.END_TAG, null, "VideoClicks")
                                                                            tracker = Tracker(clickThrough, clickTracking)
                                                                        }
                                                                        "MediaFiles" -> {
                                                                            val mediaFileList = mutableListOf<MediaFile>()
                                                                            parser.require(XmlPullParser.START_TAG, null, "MediaFiles")
                                                                            while (parser.next() != XmlPullParser.END_TAG) {
                                                                                if (parser.eventType != XmlPullParser.START_TAG) continue
                                                                                if (parser.name == "MediaFile") {
                                                                                    // All attributes are captured while still on the
                                                                                    // MediaFile start tag, because readText then moves
                                                                                    // the cursor to its end tag. Any of them is null
                                                                                    // when absent.
                                                                                    val delivery = parser.getAttributeValue(null, "delivery")
                                                                                    val type = parser.getAttributeValue(null, "type")
                                                                                    val bitrate = parser.getAttributeValue(null, "bitrate")
                                                                                    val width = parser.getAttributeValue(null, "width")
                                                                                    val height = parser.getAttributeValue(null, "height")
                                                                                    val maintainAspectRatio = parser.getAttributeValue(null, "maintainAspectRatio")
                                                                                    val scalable = parser.getAttributeValue(null, "scalable")
                                                                                    val text = readText(parser)

                                                                                    // Numeric attributes go through toIntOrNull. A
                                                                                    // missing or non-numeric bitrate becomes null, while
                                                                                    // width and height fall back to 0; for example,
                                                                                    // width="640" gives 640 and width="auto" gives 0.
                                                                                    // The two flags use toBoolean, which is true only
                                                                                    // for a case-insensitive "true", so "1" gives false
                                                                                    // and an absent attribute gives null.
                                                                                    mediaFileList.add(
                                                                                        MediaFile(
                                                                                            text,
                                                                                            bitrate?.toIntOrNull(),
                                                                                            height?.toIntOrNull() ?: 0,
                                                                                            width?.toIntOrNull() ?: 0,
                                                                                            delivery,
                                                                                            maintainAspectRatio?.toBoolean(),
                                                                                            scalable?.toBoolean(),
                                                                                            type
                                                                                        )
                                                                                    )
                                                                                } else {
                                                                                    skipElement(parser)
                                                                                }
                                                                            }
                                                                            parser.require(XmlPullParser.END_TAG, null, "MediaFiles")
                                                                            mediaFiles = MediaFiles(mediaFileList)
                                                                        }
                                                                        else -> {
                                                                            skipElement(parser)
                                                                        }
                                                                    }
                                                                }
                                                                // Throws XmlPullParserException if the loop stopped
                                                                // on any closing tag other than Linear's, so a
                                                                // cursor that has drifted surfaces here rather than
                                                                // later.
                                                                parser.require(XmlPullParser.END_TAG, null, "Linear")
                                                                linear = Linear(duration, trackingEvents, tracker, mediaFiles)
                                                            }
                                                            "CompanionAds" -> {
                                                                // Gathers Companion children; anything else inside
                                                                // CompanionAds is skipped.
                                                                val companionList = mutableListOf<CompanionAd>()
                                                                parser.require(XmlPullParser.START_TAG, null, "CompanionAds")
                                                                while (parser.next() != XmlPullParser.END_TAG) {
                                                                    if (parser.eventType != XmlPullParser.START_TAG) continue
                                                                    if (parser.name == "Companion") {
                                                                        val id = parser.getAttributeValue(null, "id")
                                                                        val width = parser.getAttributeValue(null, "width")
                                                                        val height = parser.getAttributeValue(null, "height")
                                                                        // These are per-companion defaults. The resource
                                                                        // kinds are independent, so one Companion may carry
                                                                        // a StaticResource, IFrameResource and HTMLResource
                                                                        // at once, each keeping its last value.
                                                                        var trackingEvents = TrackingEvents(emptyList())
                                                                        var staticResource: StaticResource? = null
                                                                        var iframeResource: String? = null
                                                                        var htmlResource: String? = null
                                                                        var companionClickThrough: String? = null
                                                                        val companionClickTracking = mutableListOf<String>()

                                                                        parser.require(XmlPullParser.START_TAG, null, "Companion")
                                                                        while (parser.next() != XmlPullParser.END_TAG) {
                                                                            if (parser.eventType != XmlPullParser.START_TAG) continue
                                                                            when (parser.name) {
                                                                                "TrackingEvents" -> {
                                                                                    trackingEvents = parseTrackingEvents(parser)
                                                                                }
                                                                                "StaticResource" -> {
                                                                                    // creativeType is read before readText leaves the
                                                                                    // start tag, and it is null when absent.
                                                                                    val creativeType = parser.getAttributeValue(null, "creativeType")
                                                                                    val uri = readText(parser)
                                                                                    staticResource = StaticResource(uri, creativeType)
                                                                                }
                                                                                "IFrameResource" -> {
                                                                                    iframeResource = readText(parser)
                                                                                }
                                                                                "HTMLResource" -> {
                                                                                    htmlResource = readText(parser)
                                                                                }
                                                                                "CompanionClickThrough" -> {
                                                                                    companionClickThrough = readText(parser)
                                                                                }
                                                                                "CompanionClickTracking" -> {
                                                                                    // Unlike the click-through, every click-tracking
                                                                                    // entry is kept, in document order.
                                                                                    companionClickTracking.add(readText(parser))
                                                                                }
                                                                                else -> {
                                                                                    skipElement(parser)
                                                                                }
                                                                            }
                                                                        }
                                                                        parser.require(XmlPullParser.END_TAG, null, "Companion")
                                                                        // Width and height use the same fallback as media
                                                                        // files, so an absent or non-numeric value becomes
                                                                        // 0. The id may be null.
                                                                        companionList.add(
                                                                            CompanionAd(
                                                                                id,
                                                                                trackingEvents,
                                                                                companionClickThrough,
                                                                                companionClickTracking,
                                                                                staticResource,
                                                                                iframeResource,
                                                                                htmlResource,
                                                                                width?.toIntOrNull() ?: 0,
                                                                                height?.toIntOrNull() ?: 0
                                                                            )
                                                                        )
                                                                    } else {
                                                                        skipElement(parser)
                                                                    }
                                                                }
                                                                parser.require(XmlPullParser.END_TAG, null, "CompanionAds")
                                                                companionAds = CompanionAds(companionList)
                                                            }
                                                            else -> {
                                                                skipElement(parser)
                                                            }
                                                        }
                                                    }
                                                    parser.require(XmlPullParser.END_TAG, null, "Creative")
                                                    // Added even when both parts are null, so a Creative
                                                    // with only unknown children still yields an entry.
                                                    creativeList.add(Creative(linear, companionAds))
                                                } else {
                                                    skipElement(parser)
                                                }
                                            }
                                            parser.require(XmlPullParser.END_TAG, null, "Creatives")
                                            creatives = Creatives(creativeList)
                                        }
                                        "Error" -> {
                                            // Each Error element adds its text, so repeated Error
                                            // elements are all kept in order.
                                            val errorText = readText(parser)
                                            errors.add(errorText)
                                        }
                                        "Extensions" -> {
                                            val extensionList = mutableListOf<Extension>()
                                            parser.require(XmlPullParser.START_TAG, null, "Extensions")
                                            while (parser.next() != XmlPullParser.END_TAG) {
                                                if (parser.eventType != XmlPullParser.START_TAG) continue
                                                // Each Extension contributes one entry with its type
                                                // attribute, which may be null. Only an
                                                // AdVerifications child is read from it, and a
                                                // second one replaces the first.
                                                if (parser.name == "Extension") {
                                                    val type = parser.getAttributeValue(null, "type")
                                                    var extensionAdVerifications: AdVerifications? = null
                                                    parser.require(XmlPullParser.START_TAG, null, "Extension")
                                                    while (parser.next() != XmlPullParser.END_TAG) {
                                                        if (parser.eventType != XmlPullParser.START_TAG) continue
                                                        if (parser.name == "AdVerifications") {
                                                            extensionAdVerifications = parseAdVerifications(parser)
                                                        } else {
                                                            skipElement(parser)
                                                        }
                                                    }
                                                    parser.require(XmlPullParser.END_TAG, null, "Extension")
                                                    // Added with null verifications when the Extension
                                                    // holds none.
                                                    extensionList.add(Extension(type, extensionAdVerifications))
                                                } else {
                                                    skipElement(parser)
                                                }
                                            }
                                            parser.require(XmlPullParser.END_TAG, null, "Extensions")
                                            extensions = Extensions(extensionList)
                                        }
                                        "AdVerifications" -> {
                                            // AdVerifications directly under InLine is stored
                                            // apart from any found inside Extensions. A repeated
                                            // one keeps the last.
                                            adVerifications = parseAdVerifications(parser)
                                        }
                                        else -> {
                                            skipElement(parser)
                                        }
                                    }
                                }
                                parser.require(XmlPullParser.END_TAG, null, "InLine")
                                // An InLine without a Creatives child reaches here with creatives
                                // null, so the !! throws NullPointerException, which propagates
                                // out of parseVast.
                                inlineAd = InlineAd(adSystem, adTitle, impressions, creatives!!, adVerifications, errors, extensions)
                            }
                            else -> {
                                skipElement(parser)
                            }
                        }
                    }
                    parser.require(XmlPullParser.END_TAG, null, "Ad")
                    // An Ad with no InLine child, for example one holding only a Wrapper, which
                    // gets skipped, makes this throw XmlPullParserException.
                    vastAd = VastAd(inlineAd ?: throw XmlPullParserException("Ad has no InLine element", parser, null))
                }
                else -> {
                    skipElement(parser)
                }
            }
        }
        // Confirms that the loop ended on the root's closing tag. Nothing after that tag is read.
        parser.require(XmlPullParser.END_TAG, null, "VAST")

        // version and vastAd are assigned after construction, and either may be null as described
        // above.
        val confirmClearDialog = ConfirmClearDialog()
        confirmClearDialog.version=version
        confirmClearDialog.vastAd=vastAd

        return confirmClearDialog
    }

    /**
     * Expects the cursor on an AdVerifications start tag and leaves it on the matching end tag.
     * Each Verification child yields one AdVerification, and other children are skipped. It is
     * called both for InLine's own AdVerifications and for those nested in an Extension.
     */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseAdVerifications(parser: org.xmlpull.v1.XmlPullParser): AdVerifications {
        val adVerificationsList = mutableListOf<AdVerification>()
        parser.require(XmlPullParser.START_TAG, null, "AdVerifications")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "Verification") {
                // vendor is null when the attribute is absent. It is captured before the child
                // loop moves off the start tag.
                var vendor = parser.getAttributeValue(null, "vendor")
                var verificationParameters: String? = null
                // Stays null when no TrackingEvents child appears, rather than becoming an empty
                // wrapper as Linear and Companion do.
                var trackingEvents: TrackingEvents? = null
                // Every JavaScriptResource child is kept in order, while VerificationParameters
                // and TrackingEvents keep only their last occurrence.
                val javascriptResourceList = mutableListOf<JavascriptResource>()

                parser.require(XmlPullParser.START_TAG, null, "Verification")

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    when (parser.name) {
                        "JavaScriptResource" -> {
                            val apiFramework = parser.getAttributeValue(null, "apiFramework")
                            val browserOptional = parser.getAttributeValue(null, "browserOptional")
                            val text = readText(parser)
                            // browserOptional defaults to false when absent. With toBoolean, only
                            // a case-insensitive "true" gives true, so "yes" gives false.
                            javascriptResourceList.add(JavascriptResource(apiFramework, browserOptional?.toBoolean() ?: false, text))
                        }
                        "VerificationParameters" -> {
                            verificationParameters = readText(parser)
                        }
                        "TrackingEvents" -> {
                            trackingEvents = parseTrackingEvents(parser)
                        }
                        else -> {
                            skipElement(parser)
                        }
                    }
                }
                parser.require(XmlPullParser.END_TAG, null, "Verification")
                adVerificationsList.add(AdVerification(javascriptResourceList, trackingEvents, vendor, verificationParameters))

            } else {
                skipElement(parser)
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "AdVerifications")
        return AdVerifications(adVerificationsList)
    }

    /** Reads the trimmed text content of the current element, or "" if it has no text. */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun readText(parser: org.xmlpull.v1.XmlPullParser):String {
        var result = ""
        // If the element is empty, next() returns its END_TAG, and the cursor stays there with ""
        // as the result. Otherwise the text is taken and nextTag moves on to the end tag. Either
        // way, callers resume on the element's END_TAG. XmlPullParser.next() reports CDATA
        // sections as TEXT, so CDATA-wrapped content is read the same way.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            // Drops the surrounding whitespace and newlines, so "  abc \n" becomes "abc".
            result = result.trim()
            parser.nextTag()
        }
        return result
    }

    /**
     * Expects the cursor on a TrackingEvents start tag and returns with it on the matching end
     * tag. Each Tracking child yields a TrackingEvent from its trimmed text and its event
     * attribute, which is null if absent, in document order. Other children are skipped. Linear,
     * Companion and Verification parsing all share this method.
     */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseTrackingEvents(parser: org.xmlpull.v1.XmlPullParser): TrackingEvents{
        val trackingEvents = mutableListOf<TrackingEvent>()
        parser.require(XmlPullParser.START_TAG, null, "TrackingEvents")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "Tracking") {
                parser.require(XmlPullParser.START_TAG, null, "Tracking")
                // Read before readText moves past the start tag.
                val event = parser.getAttributeValue(null, "event")
                trackingEvents.add(TrackingEvent(readText(parser), event))
            } else {
                skipElement(parser)
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "TrackingEvents")
        return TrackingEvents(trackingEvents)
    }

    /** Skips the current start tag together with all of its nested elements. */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun skipElement(parser: org.xmlpull.v1.XmlPullParser) {
        // The depth counting below assumes the current event is the start tag being skipped. Any
        // other position throws IllegalStateException.
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        // Depth counts open elements, starting at 1 for the current one. For <a><b/><c>x</c></a>
        // starting on a: b's start makes 2, b's end makes 1, c's start makes 2, the text is
        // ignored, c's end makes 1, and a's end makes 0. The loop then stops with the cursor on
        // a's end tag, as callers expect.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }


}
