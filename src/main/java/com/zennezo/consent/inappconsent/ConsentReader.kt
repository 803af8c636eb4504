/*
 * Parses a consent configuration from a streaming JsonReader into checkboxes, a submit button and
 * optional legal text. read walks the top-level object and passes the submitButton and checkboxes
 * values to the per-item readers, which use readLinks and readStringArray for nested arrays.
 * buildLegalText lays link ranges over the raw text as URLSpans; for the submit button, each
 * %BUTTON_TEXT% is then replaced with the button label. A missing name, text, valid link range or
 * submit button aborts parsing with IllegalArgumentException.
 */
package com.zennezo.consent.inappconsent

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.util.JsonReader
import android.util.JsonToken
import com.zennezo.content.ContentUtils
import com.zennezo.utils.HtmlUtils
import com.zennezo.utils.UrlUtils
import java.util.LinkedList

/**
 * Consent JSON reader
 */
internal object ConsentReader {

    /**
     * Token in the submit button's legal text that is swapped for the button label; its
     * 13-character length is the step used when scanning and replacing.
     */
    const val BUTTON_NAME_PLACEHOLDER = "%BUTTON_TEXT%"

    /**
     * Character range [start, end) in the raw source text, counted before any placeholder
     * replacement, that becomes a link to url.
     */
    data class LinkInfo(val start: Int, val end: Int, val url: String)

    /**
     * Returns null or empty src unchanged. Link spans are applied to the original text first, so
     * link offsets count the placeholder characters, and the later replacement lets the builder
     * shift the spans that follow. Example: "Tap %BUTTON_TEXT% now" with label "Accept" records
     * index 4, replaces [4, 17) and yields "Tap Accept now".
     */
    fun buildLegalText(src: String?, buttonName: String, links: List<LinkInfo>): CharSequence? {
        if (src == null || src.isEmpty()) {
            return src
        }

        val tokenLen = BUTTON_NAME_PLACEHOLDER.length
        val placeHolderIndexes = LinkedList<Int>()
        var startIndex = 0
        while (true) {
            // Storing the result in startIndex and then adding the token length resumes the search
            // just past each match, so overlapping matches are not counted; a -1 result ends the
            // loop before it is reused.
            val placeHolderIdx = src.indexOf(BUTTON_NAME_PLACEHOLDER, startIndex).also {
                startIndex = it
            }
            if (placeHolderIdx > -1) {
                placeHolderIndexes.add(placeHolderIdx)
                startIndex += tokenLen
            } else {
                break
            }
        }

        val txt = buildLegalText(src, links)
        if (placeHolderIndexes.isEmpty()) {
            return txt
        }

        return when (txt) {
            is Spannable -> {
                val ssb = SpannableStringBuilder(txt)
                // Start replacing from the back, to avoid recalculating spans offsets.
                replacePlaceholders(
                    dest = ssb,
                    idx = placeHolderIndexes,
                    placeholder = BUTTON_NAME_PLACEHOLDER,
                    buttonName = buttonName,
                    replaceOp = { dest, startIdx, endIdx, txt -> dest.replace(startIdx, endIdx, txt) }
                )
                ssb
            }
            else -> {
                val sb = StringBuilder(txt)
                // Start replacing from the back, to avoid recalculating spans offsets.
                replacePlaceholders(
                    dest = sb,
                    idx = placeHolderIndexes,
                    placeholder = BUTTON_NAME_PLACEHOLDER,
                    buttonName = buttonName,
                    replaceOp = { dest, startIdx, endIdx, txt -> dest.replace(startIdx, endIdx, txt) }
                )
                sb
            }
        }
    }

    /**
     * Replaces the recorded placeholders from last to first, so a label longer or shorter than the
     * token only shifts text beyond positions still to be handled. replaceOp lets one routine
     * serve both SpannableStringBuilder and StringBuilder; its return value is ignored.
     */
    private fun <T> replacePlaceholders(
        dest: T,
        idx: List<Int>,
        placeholder: String,
        buttonName: String,
        replaceOp: (T, Int, Int, String) -> Any) {
        val length = placeholder.length
        idx.asReversed().forEach { start ->
            replaceOp(dest, start, start + length, buttonName)
        }
    }

    /**
     * Wraps src in a SpannableStringBuilder with one URLSpan per link, clamping the end to the
     * text length, e.g. a link [5, 40) on a 20-character text covers [5, 20). INCLUSIVE_EXCLUSIVE
     * makes text inserted at a span's start join the link, while text inserted at its end does
     * not.
     */
    fun buildLegalText(src: String?, links: List<LinkInfo>): CharSequence? {
        if (src == null || src.isEmpty()) {
            return src
        }
        val length = src.length
        val builder = SpannableStringBuilder(src)
        links.forEach {
            builder.setSpan(URLSpan(it.url), it.start, minOf(it.end, length), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * Appends the array's non-empty strings to out and drops null or empty entries; a JSON null is
     * consumed with skipValue and adds nothing.
     */
    fun readStringArray(reader: JsonReader, out: MutableList<String>) {
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()
            while (reader.hasNext()) {
                val val_ = ContentUtils.optString(reader, null)
                if (!val_.isNullOrEmpty()) {
                    out.add(val_)
                }
            }
            reader.endArray()
        } else {
            reader.skipValue()
        }
    }

    /**
     * Reads one checkbox object and skips unknown keys; absent fields default to unchecked,
     * optional and sortOrder 0. A null entry is consumed but then fails the name check. Links
     * apply to the checkbox text directly, with no placeholder replacement.
     */
    private fun readCheckbox(reader: JsonReader): CheckboxItem {
        val linksInfo = ArrayList<LinkInfo>()
        val consentTypes = ArrayList<String>()
        val consentTypesIfNotChecked = ArrayList<String>()
        // Main attributes.
        var id: String? = null
        var text: String? = null
        var required = false
        var checked = false
        var sortOrder = 0

        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "consentTypes" -> readStringArray(reader, consentTypes)
                    "required" -> required = ContentUtils.optBoolean(reader, false)
                    "sortOrder" -> sortOrder = ContentUtils.optInt(reader, 0)
                    "name" -> id = ContentUtils.optString(reader, null)
                    "text" -> text = ContentUtils.optString(reader, null)
                    "links" -> readLinks(reader, linksInfo, "Checkbox")
                    "checked" -> checked = ContentUtils.optBoolean(reader, false)
                    "consentTypesIfNotChecked" -> readStringArray(reader, consentTypesIfNotChecked)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue()
        }

        if (id.isNullOrEmpty()) {
            throw IllegalArgumentException("Checkbox id must not be null or empty")
        }
        if (text.isNullOrEmpty()) {
            throw IllegalArgumentException("Checkbox text must not be null or empty")
        }

        // The non-null assertion holds because text was checked to be non-empty, and
        // buildLegalText returns null only for null input.
        return CheckboxItem(
            id = id,
            // We don't add button text to checkboxes.
            text = buildLegalText(text, linksInfo)!!,
            consentTypesChecked = consentTypes,
            consentTypesNotChecked = consentTypesIfNotChecked,
            isChecked = checked,
            isRequired = required,
            sortOrder = sortOrder
        )
    }

    /**
     * start and end default to -1, so a missing bound fails the range check, which needs 0 <=
     * start < end; for example, [3, 3] is rejected. The destination passes through
     * UrlUtils.fixContentUrl before the emptiness check, and tag prefixes each error message.
     */
    private fun readLinkInfo(reader: JsonReader, tag: String): LinkInfo {
        var start = -1
        var end = -1
        var url: String? = null
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "start" -> start = ContentUtils.optInt(reader, -1)
                    "end" -> end = ContentUtils.optInt(reader, -1)
                    "destination" -> url = UrlUtils.fixContentUrl(ContentUtils.optString(reader, null))
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue()
        }
        if (start < 0 || start >= end) {
            throw IllegalArgumentException("$tag. Invalid link range [$start, $end]")
        }
        if (url.isNullOrEmpty()) {
            throw IllegalArgumentException("$tag. Url is missing or invalid")
        }

        return LinkInfo(
            start, end, url
        )
    }

    /**
     * The first invalid link object throws and stops the whole parse.
     */
    private fun readLinks(reader: JsonReader, out: MutableList<LinkInfo>, tag: String) {
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()
            while (reader.hasNext()) {
                out.add(readLinkInfo(reader, tag))
            }
            reader.endArray()
        } else {
            reader.skipValue()
        }
    }

    private fun readCheckboxes(reader: JsonReader, out: MutableList<CheckboxItem>) {
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()
            while (reader.hasNext()) {
                val el = readCheckbox(reader)
                out.add(el)
            }
            reader.endArray()
        } else {
            reader.skipValue()
        }
    }

    /**
     * JSON "btnText" becomes the button label after HtmlUtils.toPlainText, while JSON "text"
     * becomes the legal text shown with the button. The label is required; the legal text may be
     * absent, and then the second element of the pair is null.
     */
    private fun readSubmitButton(reader: JsonReader): Pair<ButtonItem, CharSequence?> {
        val linksInfo = ArrayList<LinkInfo>()
        val consentTypes = ArrayList<String>()
        // Plain text.
        var id: String? = null
        var text: String? = null
        // Html text.
        var btnText: String? = null
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "consentTypes" -> readStringArray(reader, consentTypes)
                    "name" -> id = ContentUtils.optString(reader, null)
                    "text" -> btnText = ContentUtils.optString(reader, null)
                    "links" -> readLinks(reader, linksInfo, "Submit button")
                    "btnText" -> text = HtmlUtils
                        .toPlainText(ContentUtils.optString(reader, null))
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue()
        }
        if (id.isNullOrEmpty()) {
            throw IllegalArgumentException("Submit button id must not be null or empty")
        }
        if (text.isNullOrEmpty()) {
            throw IllegalArgumentException("Submit button name must not be null or empty")
        }
        val button = Pair(
            ButtonItem(
                id = id,
                text = text,
                consentTypes = consentTypes
            ),

            buildLegalText(btnText, text, linksInfo)
        )
        return button
    }

    /**
     * Expects the reader to be positioned at a JSON object; a repeated submitButton key keeps the
     * last one read, and the missing-button check runs only after the whole object is consumed.
     */
    fun read(reader: JsonReader): ConsentConfig {
        val checkboxes = ArrayList<CheckboxItem>()
        var button: Pair<ButtonItem, CharSequence?>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "submitButton" -> button = readSubmitButton(reader)
                "checkboxes" -> readCheckboxes(reader, checkboxes)
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        if (button == null) {
            throw IllegalArgumentException("Submit button is missing")
        }

        // sortBy is stable, so checkboxes with equal sortOrder keep their JSON order.
        if (checkboxes.size > 1) {
            checkboxes.sortBy { it.sortOrder }
        }

        return ConsentConfig(
            checkboxes = checkboxes,
            submitButton = button.first,
            // Use button name for legal text as well.
            legalText = button.second,
        )
    }
}
