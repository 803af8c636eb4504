/*
 * Asks whether pregnancy recap content exists for a week and reduces the answer to a Recap that is
 * either empty or holds one entry. createBody supplies the query for the superclass to send, and
 * parseRecaps reads the response array until some element carries a non-empty cardId.
 */
package app.parcel

import android.accounts.Account
import android.util.JsonReader
import android.util.JsonToken
import app.adapter.Present
import app.adapter.CommandRequest
import app.graphql.operation.PregnancyRecapContentAvailabilityQuery
import app.sync2.JsonReaders
import app.error.MappingUtils
import recap.BasicEntry
import recap.Recap

class CardIdListRequest(
        account: Account,
        type: Int,
        babySize: Int,
        primaryValue: Int,
        enabled: Boolean,
        secondaryValue: String)
    : GetPregnancyRecap2Command(account, type, babySize, primaryValue, enabled, secondaryValue) {
    /**
     * Types 0 and 1 build the same query, with the week taken from primaryValue. Any other type
     * throws before a request is made.
     */
    override fun createBody(): CommandRequest =
        when (type) {
            0,
            1 -> PregnancyRecapContentAvailabilityQuery(week = Present(primaryValue))
            else -> throw UnsupportedOperationException(MappingUtils.concatIntAndString(type, "Not supported uri with type="))
        }

    /**
     * Example: [{"cardId":""}, null, {"cardId":"a"}, {"cardId":"b"}] gives one entry. The empty id
     * leaves the flag false, null is skipped, "a" sets the flag, and "b" is skipped unread.
     */
    override fun parseRecaps(reader: JsonReader): Recap? {
        var hasContent = false
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()
            while (reader.hasNext()) {
                if (!hasContent) {
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginObject()
                        var cardId: String? = null
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "cardId" -> cardId = JsonReaders.readString(reader, null)
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        // This only runs while the flag is false, so once an element has set it,
                        // later elements cannot clear it.
                        hasContent = !cardId.isNullOrEmpty()
                    } else {
                        reader.skipValue()
                    }
                } else {
                    reader.skipValue()
                }
            }
            reader.endArray()
        } else {
            // A null response body is consumed and gives an empty list.
            reader.skipValue()
        }
        return Recap(if (hasContent) listOf(DUMMY_REQUEST) else emptyList())
    }

    companion object {
        /**
         * parseRecaps returns this shared entry when content exists. The cardId read from JSON is
         * not kept, so every non-empty result holds this same instance.
         */
        @JvmField
        val DUMMY_REQUEST = BasicEntry(
                "dummy_id",
                0,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null)
    }
}
