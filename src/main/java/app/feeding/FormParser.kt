/*
 * Builds offer-form pieces from raw input. parseFormFields streams a JSON array of checkbox
 * definitions into a list the caller supplies. createLink turns a text and link pair into a
 * call-to-action, routing the link through fixContentUrl. createTextField returns a text question
 * with a fixed rule set. The constructor is private, so the companion functions are the entry
 * points, and none of them keeps state between calls.
 */
package app.feeding

import android.util.JsonReader
import android.util.JsonToken

import app.forms2.CallToAction
import app.forms2.CheckboxQuestion
import app.forms2.MaxLength
import app.forms2.MinLengthRule
import app.forms2.RegexRule
import app.forms2.RequiredRule
import app.forms2.TextQuestion

import app.sync2.ProviderUtils

import com.zennezo.utils.ParcelWebUriUtils

import java.io.IOException
import java.util.LinkedList
import java.util.regex.Pattern

abstract class FormParser private constructor() {
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun parseFormFields(reader: JsonReader, customFieldsStorage: LinkedList<CheckboxQuestion>) {
            var id: String?
            var label: String?
            var required: Boolean
            var defaultValue: Boolean
            var sortOrder: Int
            if (reader.peek() != JsonToken.NULL) {
                reader.beginArray()
                while (reader.hasNext()) {
                    reader.beginObject()

                    // Reset for every object so a key missing from one entry does not carry over
                    // the previous entry's value; an absent sortOrder ends up as 0.
                    id = null
                    label = null
                    required = false
                    defaultValue = false
                    sortOrder = 0
                    var requiredErrorMessage: String? = null
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "id" -> {
                                id = ProviderUtils.readString(reader, null)
                            }
                            "label" -> {
                                label = ProviderUtils.readString(reader, null)
                            }
                            "defaultValue" -> {
                                defaultValue = ProviderUtils.readBoolean(reader, false)
                            }
                            "required" -> {
                                required = ProviderUtils.readBoolean(reader, false)
                            }
                            "errorMessage" -> {
                                requiredErrorMessage = ProviderUtils.readString(reader, null)
                            }
                            "sortOrder" -> {
                                // Read with nextInt directly, so a non-numeric sortOrder throws
                                // from the reader rather than falling back to 0.
                                sortOrder = reader.nextInt()
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Fields without an id or a label are dropped
                    if (id != null && !id.isEmpty() && label != null && !label.isEmpty()) {
                        // A field that is not required gets an empty rule list. A required one
                        // gets a single RequiredRule carrying errorMessage, which is still null
                        // when that key was absent.
                        val rules = buildList {
                            if (required) {
                                add(RequiredRule(requiredErrorMessage))
                            }
                        }
                        customFieldsStorage.add(CheckboxQuestion(
                                id,
                                sortOrder,
                                label,
                                defaultValue,
                                rules,
                                null))
                    }
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }

        @JvmStatic
        fun createLink(text: String?, link: String?): CallToAction? {
            // Either part being null or empty yields no call-to-action at all.
            if (text == null || text.isEmpty() || link == null || link.isEmpty()) {
                return null
            }
            return CallToAction(
                    text = text,
                    link = ParcelWebUriUtils.fixContentUrl(link)
            )
        }

        @JvmStatic
        fun createTextField(id: String,
                            label: String?,
                            requiredMessage: String?,
                            maxLimitMessage: String?): TextQuestion {
            // Rules keep this order. The minimum-length rule reuses requiredMessage with 2,
            // MaxLength gets 50, and the pattern rule reuses maxLimitMessage. Read with
            // CASE_INSENSITIVE, the pattern admits one or more spaces, apostrophes, hyphens, dots,
            // ASCII letters and digits, so "ab-c.d 1" matches while "ab_c" or an accented letter
            // does not.
            val rules = listOf(
                    RequiredRule(requiredMessage),
                    MinLengthRule(requiredMessage, 2),
                    MaxLength(maxLimitMessage, 50),
                    RegexRule(maxLimitMessage, "^[ '\\-\\.a-z0-9]+\$", Pattern.CASE_INSENSITIVE)
            )
            return TextQuestion(
                    id,
                    0,
                    label,
                    null,
                    null,
                    null,
                    3,
                    rules)
        }
    }
}
