/*
 * Parses a skin tone picker configuration out of a CMS config response and delivers it in the
 * result bundle. parseBody scans the top-level object for TonePicker and collects its tones and
 * default tone id. It returns null when there is nothing usable. deliverResult then stores a
 * non-null picker under DATA_KEY with SUCCESS 200 and turns null into ERROR 500.
 */
package app.community

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import app.bridge.status.ResultStatus
import app.skintone.picker.SkinToneItem
import app.skintone.picker.TonePicker
import app.sync2.ProviderUtils

class TonePickerCommand : CmsConfigRequest {
    constructor(url: String) : super(url)

    constructor(source: Parcel) : super(source)

    override fun deliverResult(out: Bundle, data: Any?) {
        // A non-null value of another type throws ClassCastException here instead of taking the
        // error path.
        val r = data as TonePicker?
        if (r == null) {
            ResultStatus.ERROR.writeToBundle(500, out)
            return
        }
        out.putParcelable(DATA_KEY, r)
        ResultStatus.SUCCESS.writeToBundle(200, out)
    }

    override fun parseBody(reader: JsonReader): TonePicker? {
        var result: TonePicker? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (name == "TonePicker") {
                // A null TonePicker resets the result, so a later null entry cancels an earlier
                // parsed one; with repeated keys the last one wins.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                    result = null
                    continue
                }
                var defaultId: String? = null
                // 12 is only the initial capacity; any number of tones is still accepted.
                val ar = ArrayList<SkinToneItem>(12)
                reader.beginObject()
                while (reader.hasNext()) {
                    val n = reader.nextName()
                    when {
                        n == "DefaultToneId" -> {
                            defaultId = ProviderUtils.readString(reader, null)
                        }
                        n == "Tones" -> {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                reader.beginObject()

                                var id: String? = null
                                var color: String? = null
                                var thumbnailUrl: String? = null
                                while (reader.hasNext()) {
                                    when (reader.nextName()) {
                                        "Color" -> {
                                            color = ProviderUtils.readString(reader, null)
                                        }
                                        "Id" -> {
                                            id = ProviderUtils.readString(reader, null)
                                        }
                                        "ThumbnailUrl" -> {
                                            thumbnailUrl = ProviderUtils.readString(reader, null)
                                        }
                                        else -> {
                                            reader.skipValue()
                                        }
                                    }
                                }

                                // Tones without an Id or Color, or with either one empty, are
                                // dropped, while ThumbnailUrl may be null. For example, tones {Id
                                // a, Color c} and {Id b} yield a single item.
                                if (!id.isNullOrEmpty() && !color.isNullOrEmpty()) {
                                    ar.add(SkinToneItem(id, color, thumbnailUrl))
                                }

                                reader.endObject()
                            }
                            reader.endArray()
                        }
                        else -> {
                            reader.skipValue()
                        }
                    }
                }
                reader.endObject()

                // A missing or empty DefaultToneId becomes an empty string, so TonePicker never
                // gets a null default.
                if (defaultId.isNullOrEmpty()) {
                    defaultId = ""
                }
                // A picker with no valid tones comes back as null, which deliverResult reports as
                // ERROR 500.
                result = if (ar.isNotEmpty()) TonePicker(defaultId, ar) else null
            } else {
                // Every other top-level key is skipped, so only TonePicker affects the result.
                reader.skipValue()
            }
        }
        reader.endObject()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TonePickerCommand?> =
            CommandParcelCreator2(8)

        @JvmField
        val DATA_KEY = TonePickerCommand::class.java.name + ".DATA"
    }
}
