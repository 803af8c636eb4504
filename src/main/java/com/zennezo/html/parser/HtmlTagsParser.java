/*
 * Converts an HTML string into a Spannable whose text is the document's visible characters and
 * whose spans are Marker objects for blocks, inline styles, links, images and inline widgets. A
 * TagSoup SAX reader streams tags and text into the start/end handlers, which open a zero-length
 * marker span at the current end of the shared output builder and later close it over the text
 * appended since. Block (root) markers never nest: opening one closes the open one and schedules a
 * copy to reopen afterwards. When the document ends, a fixed chain of passes wraps loose text in
 * paragraphs, turns embed tags into embed blocks, cleans links and images, collapses inline
 * widgets and removes deleted text.
 */
package com.zennezo.html.parser;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.ZenneZoConfig;
import com.zennezo.html.HTMLSchemaWithNestedBlocks;
import com.zennezo.html.HtmlSplitter;
import com.zennezo.html.marker.Bold;
import com.zennezo.html.marker.DeleteText;
import com.zennezo.html.marker.EmbedSocial;
import com.zennezo.html.marker.Emphasized;
import com.zennezo.html.marker.Header;
import com.zennezo.html.marker.Image;
import com.zennezo.html.marker.InlineCarousel;
import com.zennezo.html.marker.InlineHtmlMarker;
import com.zennezo.html.marker.InlineVideo;
import com.zennezo.html.marker.Link;
import com.zennezo.html.marker.ListItem;
import com.zennezo.html.marker.Marker;
import com.zennezo.html.marker.OrderedList;
import com.zennezo.html.marker.Paragraph;
import com.zennezo.html.marker.RootMarker;
import com.zennezo.html.marker.UnorderedList;
import com.zennezo.html.marker.UnsupportedInlineHtml;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.io.StringReader;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HtmlTagsParser extends DefaultHandler {

    public static final String LOG_TAG = HtmlTagsParser.class.getName();

    public static final String INGORED_CLASS_HTML_CONTAINER = "inlineHtmlContainer";

    /**
     * Tags listed here are rejected by checkTagSupported even when soft rejection is enabled.
     */
    public static final String[] UNSUPPORTED_TAGS = {
            "iframe",
            "script",
            "table",
            "tbody",
            "tr",
            "td"
    };

    /**
     * Each spec gives the literal text that opens and closes an embed inside a block's text and
     * the root marker type that processEmbeds builds from it.
     */
    public static final EmbedSpec[] EMBED_SPECS = {
            new EmbedSpec("<socialembed:", "/>", RootMarker.Type.EMBED_SOCIAL)
    };

    @NonNull
    public final String html;

    /**
     * The single builder that every SAX callback appends to and every post-processing pass edits;
     * parse returns this same instance.
     */
    @NonNull
    public final SpannableStringBuilder output;

    /**
     * A TagSoup parser, which accepts malformed HTML, configured in the constructor with a custom
     * schema.
     */
    @NonNull
    public final XMLReader xmlReader;

    /**
     * When true, tags the parser does not handle are skipped and their text is kept; when false,
     * any such tag aborts parsing with UnsupportedTagException.
     */
    public boolean tagSoftRejectEnabled;

    public HtmlTagsParser(@NonNull String html) {
        // Null or empty input is rejected up front, so the reader always has content to parse.
        if (TextUtils.isEmpty(html)) {
            throw new IllegalArgumentException("Html is null or empty");
        }
        this.html = html;
        output = new SpannableStringBuilder();
        xmlReader = new Parser();
        try {
            // A SAXException from setting the schema becomes an unchecked RuntimeException, so the
            // constructor declares no checked exception.
            xmlReader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", new HTMLSchemaWithNestedBlocks());
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    public void setTagSoftRejectEnabled(boolean enabled) {
        tagSoftRejectEnabled = enabled;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            char c = ch[i + start];
            if ((c == ' ') || (c == '\n')) {
                char pred;
                final int size = sb.length();
                if (size == 0) {
                    final int len = output.length();
                    pred = len == 0 ? '\n' : output.charAt(len - 1);
                } else {
                    pred = sb.charAt(size - 1);
                }
                if ((pred != ' ') && (pred != '\n')) {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }

        output.append(sb);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        handleEndTag(localName);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        handleStartTag(localName, attributes);
    }

    @Override
    public void endDocument() throws SAXException {
        // Only the last two passes change the text itself; all earlier ones adjust spans. Loose
        // text must be wrapped first because processEmbeds walks root marker blocks only.
        wrapTextInParagraphs(output);

        processEmbeds(output);

        removeEmptyLinks(output);

        fixImageUrls(output);

        unwrapImageLinks(output);

        processInlineHtml(output);

        removeDeletedText(output);
    }

    /**
     * Registers this handler and runs the reader synchronously, so output is complete when it
     * returns. Each call appends to the same output builder.
     */
    public Spannable parse() throws HtmlParserException {
        xmlReader.setContentHandler(this);

        try {
            xmlReader.parse(new InputSource(new StringReader(html)));
        } catch (IOException e) {
            throw new HtmlParserException("Cannot read source HTML", e);
        } catch (SAXException e) {
            throw new HtmlParserException("Cannot parse source HTML", e);
        }

        return output;
    }

    /**
     * Returns null instead of throwing when parsing fails or an unsupported tag is met, and logs
     * the failure.
     */
    public Spannable parseSafe() {
        try {
            return parse();
        } catch (HtmlParserException | UnsupportedTagException e) {
            Log.e(LOG_TAG, "Cannot parse source HTML", e);
        }
        return null;
    }

    /**
     * Dispatch is case-insensitive. h1 to h4 all close the innermost open Header, whatever its
     * level. An unknown closing tag is checked the same way as an unknown opening tag.
     */
    public final void handleEndTag(@NonNull String localName) throws HtmlParserException {
        if (localName.equalsIgnoreCase("br")) {
            endBreak(output);
        } else if (localName.equalsIgnoreCase("p")) {
            endParagraph(output);
        } else if (localName.equalsIgnoreCase("h1")
                || localName.equalsIgnoreCase("h2")
                || localName.equalsIgnoreCase("h3")
                || localName.equalsIgnoreCase("h4")) {
            endHeader(output);
        } else if (localName.equalsIgnoreCase("b")
                || localName.equalsIgnoreCase("strong")) {
            endBold(output);
        } else if (localName.equalsIgnoreCase("em")) {
            endEmphasized(output);
        } else if (localName.equalsIgnoreCase("a")) {
            endLink(output);
        } else if (localName.equalsIgnoreCase("ol")) {
            endOrderedList(output);
        } else if (localName.equalsIgnoreCase("ul")) {
            endUnorderedList(output);
        } else if (localName.equalsIgnoreCase("li")) {
            endListItem(output);
        } else if (localName.equalsIgnoreCase("img")) {
            endImage(output);
        } else if (localName.equalsIgnoreCase("inlinehtml")) {
            endInlineHtml(output);
        } else {
            checkTagSupported(localName);
        }
    }

    /**
     * Mirrors handleEndTag; heading tags pass their level, 1 to 4, to the Header marker.
     */
    public final void handleStartTag(@NonNull String localName, @NonNull Attributes attributes) throws HtmlParserException {
        if (localName.equalsIgnoreCase("br")) {
            startBreak(output);
        } else if (localName.equalsIgnoreCase("p")) {
            startParagraph(output, attributes);
        } else if (localName.equalsIgnoreCase("h1")) {
            startHeader(output, 1, attributes);
        } else if (localName.equalsIgnoreCase("h2")) {
            startHeader(output, 2, attributes);
        } else if (localName.equalsIgnoreCase("h3")) {
            startHeader(output, 3, attributes);
        } else if (localName.equalsIgnoreCase("h4")) {
            startHeader(output, 4, attributes);
        } else if (localName.equalsIgnoreCase("b")
                || localName.equalsIgnoreCase("strong")) {
            startBold(output, attributes);
        } else if (localName.equalsIgnoreCase("em")) {
            startEmphasized(output, attributes);
        } else if (localName.equalsIgnoreCase("a")) {
            startLink(output, attributes);
        } else if (localName.equalsIgnoreCase("ol")) {
            startOrderedList(output, attributes);
        } else if (localName.equalsIgnoreCase("ul")) {
            startUnorderedList(output, attributes);
        } else if (localName.equalsIgnoreCase("li")) {
            startListItem(output, attributes);
        } else if (localName.equalsIgnoreCase("img")) {
            startImage(output, attributes);
        } else if (localName.equalsIgnoreCase("inlinehtml")) {
            startInlineHtml(output, attributes);
        } else {
            checkTagSupported(localName);
        }
    }

    public final void startBreak(@NonNull Editable text) {
        // Ignore
    }

    /**
     * A break only adds a newline on its end event, so the newline lands in whatever marker is
     * open at that point.
     */
    public final void endBreak(@NonNull Editable text) {
        text.append('\n');
    }

    /**
     * The element's id attribute becomes the paragraph's anchor.
     */
    public final void startParagraph(@NonNull Editable text, @NonNull Attributes attributes) {
        String anchorId = attributes.getValue("", "id");
        appendRootMarker(text, new Paragraph(anchorId));
    }

    public final void endParagraph(@NonNull Editable text) {
        endOpenMarker(text, Paragraph.class);
    }

    public final void startHeader(@NonNull Editable text, int level, @NonNull Attributes attributes) {
        String anchorId = attributes.getValue("", "id");
        appendRootMarker(text, new Header(level, anchorId));
    }

    public final void endHeader(@NonNull Editable text) {
        endOpenMarker(text, Header.class);
    }

    public final void startBold(@NonNull Editable text, @NonNull Attributes attributes) {
        appendMarker(text, attributes, new Bold());
    }

    public final void endBold(@NonNull Editable text) {
        endOpenMarker(text, Bold.class);
    }

    public final void startEmphasized(@NonNull Editable text, @NonNull Attributes attributes) {
        appendMarker(text, attributes, new Emphasized());
    }

    public final void endEmphasized(@NonNull Editable text) {
        endOpenMarker(text, Emphasized.class);
    }

    /**
     * The href may be null; removeEmptyLinks later drops links with a null or empty URL.
     */
    public final void startLink(@NonNull Editable text, @NonNull Attributes attributes) {
        String url = attributes.getValue("", "href");

        final Link m = new Link(url);
        appendMarker(text, attributes, m);

        // A DeleteText bound to this link is opened at the same position; endMarker closes it
        // together with the link, and removeDeletedText then deletes the link's text.
        if (hasInlineContainerClass("a", attributes)) {
            // Treat like deleted text.
            startDeleteText(output, attributes, m);
        }
    }

    public final void endLink(@NonNull Editable text) {
        endOpenMarker(text, Link.class);
    }

    public final void startOrderedList(@NonNull Editable text, @NonNull Attributes attributes) {
        // Close an open list item before the nested list starts
        endOpenMarker(text, ListItem.class);

        String anchorId = attributes.getValue("", "id");
        appendRootMarker(text, new OrderedList(anchorId));
    }

    public final void endOrderedList(@NonNull Editable text) {
        endOpenMarker(text, OrderedList.class);
    }

    public final void startUnorderedList(@NonNull Editable text, @NonNull Attributes attributes) {
        // Close an open list item before the nested list starts
        endOpenMarker(text, ListItem.class);

        String anchorId = attributes.getValue("", "id");
        appendRootMarker(text, new UnorderedList(anchorId));
    }

    public final void endUnorderedList(@NonNull Editable text) {
        endOpenMarker(text, UnorderedList.class);
    }

    /**
     * When both list kinds are open, the one whose span starts later is the innermost. Example:
     * <ol><li><ul><li> gives an ordered start of 0 and a later unordered start, so the inner item
     * gets no number. A numbered item takes the list's current count and then bumps it, so sibling
     * items get consecutive values.
     */
    public final void startListItem(@NonNull Editable text, @NonNull Attributes attributes) {
        // Number the item only when the innermost open list is an ordered one
        OrderedList orderedList = findOpenMarker(text, OrderedList.class);
        int orderedListPosition = orderedList == null ? -1 : text.getSpanStart(orderedList);
        UnorderedList unorderedList = findOpenMarker(text, UnorderedList.class);
        int unorderedListPosition = text.getSpanStart(unorderedList);
        if (orderedListPosition >= 0 && orderedListPosition > unorderedListPosition) {
            appendMarker(text, attributes, new ListItem(orderedList.getListItemsCount()));
            orderedList.incrementListItemCount();
        } else {
            appendMarker(text, attributes, new ListItem());
        }
    }

    public final void endListItem(@NonNull Editable text) {
        // The newline is appended before closing so that it falls inside the item's span.
        text.append('\n');
        endOpenMarker(text, ListItem.class);
    }

    public final void startImage(@NonNull Editable text, @NonNull Attributes attributes) {
        // Image attributes are read by unqualified name. A missing or non-numeric width or height
        // becomes 0.
        String url = attributes.getValue("src");
        int width = getIntAttribute(attributes, "width", 0);
        int height = getIntAttribute(attributes, "height", 0);
        String credit = attributes.getValue("data-credit");
        String creditLink = attributes.getValue("data-crediturl");
        String caption = attributes.getValue("data-caption");
        // An image inside an open link takes the link's URL as its content link.
        Link linkMarker = findOpenMarker(text, Link.class);
        String link = linkMarker == null ? null : linkMarker.getLink();
        Image image = new Image(url, caption, width, height);
        image.setContentLink(link);
        image.setCredit(credit);
        image.setCreditLink(creditLink);
        appendRootMarker(text, image);
    }

    /**
     * The data-name attribute selects the widget. A carousel needs a non-empty URL after UrlUtils
     * fixes it, and a video needs a non-empty id from a provider that ZenneZoConfig accepts.
     * Anything else becomes UnsupportedInlineHtml, whose text processInlineHtml deletes.
     */
    public final void startInlineHtml(@NonNull Editable text, @NonNull Attributes attributes) {
        Marker m;
        String dataName = attributes.getValue("", "data-name");
        switch (dataName == null ? "" : dataName) {
            case "PRODUCTCAROUSEL": {
                String title = attributes.getValue("", "data-title");
                String url = UrlUtils.fixContentUrl(attributes.getValue("", "data-url"));

                m = TextUtils.isEmpty(url) ? null : new InlineCarousel(url, title);
                break;
            }
            case "INLINEVIDEO": {
                String id = attributes.getValue("", "data-videoid");
                String provider = attributes.getValue("", "data-providername");

                final boolean supported = !TextUtils.isEmpty(id)
                        && ZenneZoConfig.Video.isSupportedProvider(provider);

                m = supported ? new InlineVideo(id, provider) : null;
                break;
            }
            default:
                m = null;
        }
        if (m == null) {
            m = new UnsupportedInlineHtml();
        }
        // Root markers go through appendRootMarker so that an open block is split around them;
        // other markers open inline.
        if (m instanceof RootMarker) {
            appendRootMarker(text, (RootMarker) m);
        } else {
            appendMarker(text, attributes, m);
        }
    }

    /**
     * The lookup is by InlineHtmlMarker, so whichever widget marker startInlineHtml opened is the
     * one closed here.
     */
    public final void endInlineHtml(@NonNull Editable text) {
        Marker m = findOpenMarkerByClass(text, InlineHtmlMarker.class);
        if (m != null) {
            endMarker(text, m);
        }
    }

    public final void endImage(@NonNull Editable text) {
        endOpenMarker(text, Image.class);
    }

    /**
     * The marker is set as a zero-length inclusive span at the end of the text, so each later
     * append grows it until closeMarker fixes its range.
     */
    public final void appendMarker(@NonNull Editable text, @NonNull Attributes attributes, @NonNull Marker marker) {
        // Apply ID anchor if any
        applyAnchorId(text, attributes);

        int length = text.length();
        text.setSpan(marker, length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Example: <p>a<img>b</p>. The paragraph opens at 0. At the image, a copy of the paragraph is
     * stored on the Image and the original is closed over "a". When the image ends, endMarker
     * reopens the copy, so "b" gets a second paragraph.
     */
    public final void appendRootMarker(@NonNull Editable text, @NonNull RootMarker marker) {
        Marker openRootMarker = findOpenMarker(text, RootMarker.class);
        if (openRootMarker != null) {
            // Split open block marker
            marker.setSplitMarker(openRootMarker.copy());
            closeMarker(text, openRootMarker);
        }
        int length = text.length();
        text.setSpan(marker, length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Re-sets the span from its original start to the current end as exclusive-exclusive, so later
     * appends no longer extend it.
     */
    public final void closeMarker(@NonNull Editable text, @NonNull Marker m) {
        int where = text.getSpanStart(m);

        // Remove the marker
        text.removeSpan(m);

        int len = text.length();
        // SpannableStringBuilder ignores zero-length exclusive-exclusive spans, so an empty block
        // such as an image gets a space to cover. Inline markers get no such space.
        if (where == len && m instanceof RootMarker) {
            // Add empty space so the marker will not be lost.
            text.append(' ');
            len++;
        }
        // Add span now
        text.setSpan(m, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        m.close();
    }

    /**
     * Closing, then reopening the split block, then closing the bound DeleteText must happen in
     * this order. The DeleteText search uses the marker's final range, which closeMarker has just
     * set.
     */
    public final void endMarker(@NonNull Editable text, @NonNull Marker marker) {
        closeMarker(text, marker);

        // Start block marker if any
        Marker splitMarker = marker.getSplitMarker();
        if (splitMarker != null) {
            appendRootMarker(text, (RootMarker) splitMarker);
            marker.setSplitMarker(null);
        }

        // Check if we have a deleted text marker and close if needed.
        DeleteText[] deleteText = text.getSpans(
                text.getSpanStart(marker),
                text.getSpanEnd(marker),
                DeleteText.class);
        if (deleteText.length > 0) {
            for(DeleteText deleteTextMarker : deleteText) {
                // Only the DeleteText created for this very marker is closed; other deleted ranges
                // inside it stay open.
                if (deleteTextMarker.getMarker() == marker) {
                    closeMarker(text, deleteTextMarker);
                    break;
                }
            }
        }

    }

    /**
     * Does nothing when no marker of the class is open, so unmatched closing tags are harmless.
     */
    public final void endOpenMarker(@NonNull Editable text, @NonNull Class<? extends Marker> markerClass) {
        Marker m = findOpenMarker(text, markerClass);
        if (m != null) {
            endMarker(text, m);
        }
    }

    public final void startDeleteText(@NonNull Editable text, @NonNull Attributes attributes, @NonNull Marker marker) {
        appendMarker(text, attributes, new DeleteText(marker));
    }

    /**
     * Listed tags throw first, with the listed spelling in the message. Example: "script" always
     * throws, while "div" throws only when soft rejection is off.
     */
    public final void checkTagSupported(@NonNull String localName) throws HtmlParserException {
        rejectUnsupportedTags(localName, UNSUPPORTED_TAGS);
        if (!tagSoftRejectEnabled) {
            throw new UnsupportedTagException("Unsupported HTML tag: <" + localName + ">");
        }
    }

    /**
     * Walks links left to right. A link whose text is only whitespace and that contains exactly
     * one Image is dropped, and its URL moves to that image as the content link. The next search
     * starts at the end of the current link.
     */
    public static void unwrapImageLinks(@NonNull Spannable buffer) {
        int i = 0;
        Link link;
        while (true) {
            link = HtmlSplitter.getFirstSpan(buffer, Link.class, i, buffer.length());
            if (link == null) {
                break;
            }
            i = buffer.getSpanStart(link);
            final int linkEnd = buffer.getSpanEnd(link);
            Image[] imageSpans = HtmlSplitter.getSpansRange(buffer, Image.class, i, linkEnd);
            if (imageSpans != null && imageSpans.length == 1) {
                CharSequence linkText =
                        buffer.subSequence(i, linkEnd).toString().trim();
                if (TextUtils.isEmpty(linkText)) {
                    Image image = imageSpans[0];
                    image.setContentLink(link.getLink());

                    buffer.removeSpan(link);
                }
            }
            i = linkEnd;
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static void removeDeletedText(@NonNull Editable text) {
        final int length = text.length();
        DeleteText[] spans = text.getSpans(0, length, DeleteText.class);
        for (DeleteText span : spans) {
            final int start = text.getSpanStart(span);
            if (start > -1) {
                final int end = text.getSpanEnd(span);

                // Cleanup text
                text.delete(start, end);
            }
            // Cleanup span
            text.removeSpan(span);
        }
    }

    @Nullable
    public static <T extends Marker> T findOpenMarker(@NonNull Spanned text, @NonNull Class<T> kind) {
        final int len = text.length();
        T[] spans = text.getSpans(0, len, kind);
        for (int i = spans.length - 1; i >= 0; --i) {
            T m = spans[i];
            if (m.isOpened()) {
                return m;
            }
        }
        return null;
    }

    @Nullable
    public static Marker findOpenMarkerByClass(@NonNull Spanned text, @NonNull Class<?> kind) {
        final int len = text.length();
        Object[] spans = text.getSpans(0, len, kind);
        for (int i = spans.length - 1; i >= 0; --i) {
            Object span = spans[i];
            if (span instanceof Marker) {
                Marker m = (Marker) span;
                if (m.isOpened()) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * The whole class attribute must equal the container class name, ignoring case. A class list
     * such as "x inlineHtmlContainer" does not match.
     */
    public static boolean hasInlineContainerClass(@NonNull String localName, @NonNull Attributes attributes) {
        boolean result;
        String classValue = attributes.getValue("", "class");
        if (TextUtils.isEmpty(classValue)) {
            result = false;
        } else {
            result = classValue.equalsIgnoreCase(INGORED_CLASS_HTML_CONTAINER);
        }
        return result;
    }

    public static void rejectUnsupportedTags(@NonNull String localName, @NonNull String[] tags)
            throws HtmlParserException {
        for (String tag: tags) {
            if (localName.equalsIgnoreCase(tag)) {
                throw new UnsupportedTagException("Unsupported HTML tag: <" + tag + ">");
            }
        }
    }

    /**
     * Text with no root markers at all becomes one paragraph. Otherwise each gap in front of a
     * block is wrapped. Example: "ab" followed by a paragraph starting at 2 gives a Paragraph over
     * 0 to 2. After each block, the search continues from its end.
     */
    public static void wrapTextInParagraphs(@Nullable Spannable buffer) {
        if (TextUtils.isEmpty(buffer)) {
            return;
        }
        final int len = buffer.length();
        RootMarker[] spans = buffer.getSpans(0, len, RootMarker.class);
        if (spans.length == 0) {
            addParagraph(buffer, 0, buffer.length());
            return;
        }
        int paragraphLastPosition = 0;
        while(true) {
            RootMarker basicBlock = HtmlSplitter.getFirstBlockSpan(buffer, paragraphLastPosition, buffer.length());
            if (basicBlock == null) {
                break;
            }
            int blockStart = buffer.getSpanStart(basicBlock);
            int blockEnd = buffer.getSpanEnd(basicBlock);
            if (blockStart > paragraphLastPosition) {
                addParagraph(buffer, paragraphLastPosition, blockStart);
            }
            paragraphLastPosition = blockEnd;
        }
    }

    public static void removeEmptyLinks(@NonNull Spannable buffer) {
        final int len = buffer.length();
        Link[] spans = buffer.getSpans(0, len, Link.class);
        for (Link link : spans) {
            if (TextUtils.isEmpty(link.getLink())) {
                buffer.removeSpan(link);
            }
        }
    }

    /**
     * The paragraph is closed at once so findOpenMarker never returns it.
     */
    public static void addParagraph(@NonNull Spannable buffer, int start, int end) {
        Marker paragraph = new Paragraph(null);
        buffer.setSpan(paragraph, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        paragraph.close();
    }
    /**
     * Images with an empty source are dropped. Both the image URL and the content link taken from
     * an enclosing link go through UrlUtils.
     */
    public static void fixImageUrls(@NonNull Spannable buffer) {
        final int len = buffer.length();
        Image[] spans = buffer.getSpans(0, len, Image.class);
        for (Image image : spans) {
            String src = image.getLink();
            if (TextUtils.isEmpty(src)) {
                buffer.removeSpan(image);
            } else {
                image.setLink(UrlUtils.fixImageUrl(src));
                image.setContentLink(UrlUtils.fixContentUrl(image.getContentLink()));
            }
        }
    }

    /**
     * A missing attribute makes Integer.parseInt receive null, which throws NumberFormatException,
     * so absent and malformed values both yield the default.
     */
    public static int getIntAttribute(@NonNull Attributes attributes, @NonNull String name, int defaultValue) {
        String value = attributes.getValue(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {}
        return defaultValue;
    }

    /**
     * Assigns the id of an inline element to the enclosing open block, but only when that block
     * has no anchor yet, so the first id wins.
     */
    public static void applyAnchorId(@NonNull Editable text, @NonNull Attributes attributes) {
        String anchor = attributes.getValue("", "id");
        if (TextUtils.isEmpty(anchor)) {
            return;
        }
        RootMarker root = findOpenMarker(text, RootMarker.class);
        if (root == null || !TextUtils.isEmpty(root.getAnchorId())) {
            return;
        }
        root.setAnchorId(anchor);
    }

    /**
     * For each root block, looks for an embed spec's start and end text inside the block. On a
     * match, the whole block span is replaced by a closed embed marker that holds the text between
     * the tags. Example: a paragraph whose text is "<socialembed:abc/>" becomes an EmbedSocial
     * with content "abc". The text itself stays in the buffer.
     */
    public static void processEmbeds(@NonNull SpannableStringBuilder text) throws HtmlParserException {
        int spanStart = 0;
        while(true) {
            RootMarker basicBlock = HtmlSplitter.getFirstBlockSpan(text, spanStart, text.length());
            if (basicBlock == null) {
                break;
            }
            int blockStart = text.getSpanStart(basicBlock);
            int blockEnd = text.getSpanEnd(basicBlock);
            boolean foundEmbed = false;
            for(EmbedSpec embedSpec : EMBED_SPECS) {
                int embedStart = TextUtils.indexOf(text, EmbedSpec.getStartTag(embedSpec), blockStart, blockEnd);
                int embedEnd = TextUtils.indexOf(text, EmbedSpec.getEndTag(embedSpec), blockStart, blockEnd);
                if (embedStart == -1 || embedEnd == -1) {
                    continue;
                }
                // indexOf gives the position where the end tag starts, so its length is added to
                // reach the end of the embed.
                embedEnd += EmbedSpec.getEndTag(embedSpec).length();
                if (embedStart < blockStart || embedEnd > blockEnd) {
                    continue;
                }
                String content = text.subSequence(
                        embedStart + EmbedSpec.getStartTag(embedSpec).length(),
                        embedEnd - EmbedSpec.getEndTag(embedSpec).length()).toString();

                RootMarker embedMarker;
                switch (EmbedSpec.getType(embedSpec)) {
                    case EMBED_SOCIAL:
                        embedMarker = new EmbedSocial(content);
                        embedMarker.close();
                        text.removeSpan(basicBlock);
                        text.setSpan(embedMarker, blockStart, blockEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Embed marker is found, move on to the next block
                        foundEmbed = true;
                        break;
                    default:
                        throw new IllegalStateException("Unsupported embed type: " + EmbedSpec.getType(embedSpec));
                }
                if (foundEmbed) {
                    break;
                }
            }
            // Scanning resumes after this block whether or not an embed was found.
            spanStart = blockEnd;
        }
    }

    /**
     * Unsupported inline HTML loses its text entirely, and the scan resumes at the same index
     * because the following text has shifted left. A supported widget's text is replaced by one
     * placeholder character, and the span is set again over that single character.
     */
    public static void processInlineHtml(@NonNull Editable text) {
        int i = 0;
        while(true) {
            InlineHtmlMarker inlineHtml = HtmlSplitter.getFirstSpan(text, InlineHtmlMarker.class, i, text.length());
            if (inlineHtml == null) {
                break;
            }
            int start = text.getSpanStart(inlineHtml);
            int end = text.getSpanEnd(inlineHtml);
            text.removeSpan(inlineHtml);
            if (inlineHtml.getClass() == UnsupportedInlineHtml.class) {
                text.delete(start, end);
                i = start;
            } else {
                text.replace(start, end, "\u2612");
                end = start + 1;
                text.setSpan(inlineHtml, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                i = end;
            }
        }
    }

    /**
     * Describes one embed form by its literal start text, end text and the root marker type to
     * build from it.
     */
    public static class EmbedSpec {
        @NonNull
        public final String startTag;
        @NonNull
        public final String endTag;
        @NonNull
        public final RootMarker.Type type;

        public EmbedSpec(@NonNull String startTag, @NonNull String endTag, @NonNull RootMarker.Type type) {
            this.startTag = startTag;
            this.endTag = endTag;
            this.type = type;
        }

        public static String getStartTag(EmbedSpec spec) {
            return spec.startTag;
        }

        public static String getEndTag(EmbedSpec spec) {
            return spec.endTag;
        }

        public static RootMarker.Type getType(EmbedSpec spec) {
            return spec.type;
        }
    }

}
