/*
 * Turns a ConsentSnapshot into JSON and back. writeDbJson builds a root object whose Consents key
 * holds an array, and write fills that array with one object per item carrying Type, ConsentTypes
 * and Text. readDbJson walks the same shape with a streaming JsonReader: it hands the Consents
 * array to readItems, which calls readItem for each element and appends the accepted items to the
 * given snapshot. Unknown keys are skipped on read, and write throws for an item whose type has no
 * string name.
 */
package com.zennezo.consent.inappconsent.snapshot

import android.text.Spanned
import android.util.JsonReader
import android.util.JsonToken
import com.zennezo.consent.inappconsent.ConsentReader
import com.zennezo.content.ContentUtils
import com.zennezo.utils.HtmlUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Container for all JSON serialization and parse functions for [ConsentSnapshot]
 * Example (reading):
 * ```
 * val jsonString = "<consent json>"
 *
 * //Json parsing example:
 *
 * val consentSnapshot = ConsentSnapshot()
 * val jsonReader = JsonReader(StringReader(jsonString))
 * ConsentSnapshotWriter.readDbJson(jsonReader, consentSnapshot)
 *
 * //We can now iterate over consent snapshot items:
 * for (item in consentSnapshot.all) {
 *   // ...
 * }
 * ```
 * Example (writing):
 *
 * ```
 * val consentSnapshot: ConsentSnapshot = ...
 *
 * //Json serialization example:
 * val consentJsonObject = ConsentSnapshotWriter.writeDbJson(consentSnapshot)
 * val serializedConsentString = consentJsonObject.toString()
 * ```
 */
object ConsentSnapshotWriter {

    /**
     * Expects the reader to be positioned at the root object. A null Consents value adds nothing,
     * and the target snapshot is only appended to, never cleared first.
     */
    @JvmStatic
    fun readDbJson(reader: JsonReader, out: ConsentSnapshot) {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                KEY_CONSENTS -> readItems(reader, out)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
    }

    @JvmStatic
    fun write(snapshot: ConsentSnapshot, out: JSONArray) {
        // Example: a checkbox item with consent types [a] and texts [Hi] becomes {Type:
        // "checkbox", ConsentTypes: ["a"], Text: ["Hi"]}, appended to out.
        for (item in snapshot.all) {
            val itemJson = JSONObject()

            // Throws UnsupportedOperationException for TYPE_UNKNOWN or any other unnamed type, and
            // any items written before it stay in out.
            itemJson.put(KEY_TYPE, typeToString(item.type))

            val consentTypesArray = JSONArray()
            putStrings(item.consentTypes, consentTypesArray)
            itemJson.put(KEY_CONSENT_TYPES, consentTypesArray)

            val textsArray = JSONArray()
            putStrings(textsToHtml(item.texts), textsArray)
            itemJson.put(KEY_TEXT, textsArray)

            out.put(itemJson)
        }
    }

    @JvmStatic
    fun writeDbJson(snapshot: ConsentSnapshot): JSONObject {
        val rootObject = JSONObject()
        val consentsArray = JSONArray()

        write(snapshot, consentsArray)

        rootObject.put(KEY_CONSENTS, consentsArray)

        return rootObject
    }

    /**
     * Any other string, including null, maps to TYPE_UNKNOWN.
     */
    private fun parseType(type: String?): Int {
        return when (type) {
            "checkbox" -> SnapshotItem.TYPE_CHECKBOX
            "button" -> SnapshotItem.TYPE_BUTTON
            else -> SnapshotItem.TYPE_UNKNOWN
        }
    }

    private fun readItem(
        reader: JsonReader,
        out: ConsentSnapshot
    ) {
        // Starts as TYPE_UNKNOWN, so an object with no Type key is dropped below.
        var type = SnapshotItem.TYPE_UNKNOWN
        val consentTypes: MutableList<String> = ArrayList<String>()
        val texts: MutableList<String> = ArrayList<String>()

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                KEY_TYPE -> type =
                    parseType(
                        ContentUtils.optString(
                            reader,
                            null
                        )
                    )

                KEY_TEXT -> ConsentReader.readStringArray(
                    reader,
                    texts
                )

                KEY_CONSENT_TYPES -> ConsentReader.readStringArray(
                    reader,
                    consentTypes
                )

                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // Items with an unknown type or no texts are silently dropped, while an empty ConsentTypes
        // list is kept. Texts read here are the stored strings, so a Spanned text that write
        // turned into HTML comes back as that HTML String, not as a Spanned.
        if (type != SnapshotItem.TYPE_UNKNOWN && texts.isNotEmpty()) {
            out.add(SnapshotItem(type, consentTypes, texts))
        }
    }

    private fun readItems(reader: JsonReader, out: ConsentSnapshot) {
        // A null array is consumed with skipValue so that the caller's loop can move on to the
        // next key.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()
            while (reader.hasNext()) {
                readItem(reader, out)
            }
            reader.endArray()
        } else {
            reader.skipValue()
        }
    }

    private fun textsToHtml(texts: List<CharSequence>): List<String> {
        val htmlTexts = ArrayList<String>(texts.size)
        for (sequence in texts) {
            // Only Spanned texts go through HTML conversion; any other CharSequence is written
            // with toString.
            val text: String = if (sequence is Spanned) {
                HtmlUtils.toHtml(sequence)
            } else {
                sequence.toString()
            }
            htmlTexts.add(text)
        }
        return htmlTexts
    }

    private fun typeToString(@SnapshotItem.SnapshotType type: Int): String {
        return when (type) {
            SnapshotItem.TYPE_CHECKBOX -> "checkbox"
            SnapshotItem.TYPE_BUTTON -> "button"
            else -> throw UnsupportedOperationException("Unsupported snapshot type: $type")
        }
    }

    private fun putStrings(values: List<String>, out: JSONArray) {
        for (value in values) {
            out.put(value)
        }
    }

    private const val KEY_TEXT = "Text"
    private const val KEY_CONSENTS = "Consents"
    private const val KEY_CONSENT_TYPES = "ConsentTypes"
    private const val KEY_TYPE = "Type"

}
