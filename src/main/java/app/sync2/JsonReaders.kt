package app.sync2

import android.util.JsonReader

/**
 * The JSON reading helpers of ProviderUtils under the name the request parsers use.
 */
object JsonReaders {

    /**
     * The next string, or defaultValue for a JSON null or an empty string.
     */
    @JvmStatic
    fun readString(reader: JsonReader, defaultValue: String?): String? =
        ProviderUtils.readString(reader, defaultValue)
}
