/*
 * Reads registry builder content from a JsonReader positioned at a value; a JSON null is skipped
 * and yields null. parseContent turns one object into a RegistryBuilderContent. parsePregnancyList
 * reads an array of pregnancy schedules through ScheduleJsonParser, collecting the registry
 * override cards found inside each entry.
 */
package app.registry

import android.util.JsonReader
import android.util.JsonToken
import app.sync2.ProviderUtils
import com.zennezo.utils.ParcelWebUriUtils
import schedule.ScheduleJsonParser

internal object RegistryBuilderParser {
    /**
     * A JSON null yields null, while an array in which no entry passes the filter yields an empty
     * list.
     */
    fun parsePregnancyList(reader: JsonReader): ArrayList<PregnancyRegistryData>? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        val ret = ArrayList<PregnancyRegistryData>()
        reader.beginArray()
        while ( reader.hasNext() ) {
            // Reset for each array entry and filled in by the callback below.
            var notEngaged: RegistryBuilderContent? = null
            var engaged: RegistryBuilderContent? = null
            var linked: RegistryBuilderContent? = null

            // The callback parses the three registry keys itself and returns true; for any other
            // key it returns false.
            val readPregnancy = ScheduleJsonParser.readPregnancy(
                reader
            ) { _, e ->
                when (e) {
                    "RegistryProviderNotEngaged" -> {
                        notEngaged = parseContent(reader)
                        return@readPregnancy true
                    }
                    "RegistryProviderEngaged" -> {
                        engaged = parseContent(reader)
                        return@readPregnancy true
                    }
                    "RegistryProviderLinked" -> {
                        linked = parseContent(reader)
                        return@readPregnancy true
                    }
                }
                return@readPregnancy false
            }
            // An entry is kept only when its schedule parsed and at least one override card was
            // present. For example, a schedule with only RegistryProviderLinked yields an override
            // whose notEngaged and engaged are null.
            val data = if ( readPregnancy != null && (
                    notEngaged != null || engaged != null || linked != null
            ) ) {
                PregnancyRegistryData(
                    readPregnancy,
                    RegistryBuilderOverride(
                        notEngaged = notEngaged,
                        engaged = engaged,
                        linked = linked
                    )
                )
            } else {
                null
            }
            if ( data != null ) {
                ret.add( data )
            }
        }
        reader.endArray()
        return ret
    }

    /**
     * Keys absent from the object stay null, unknown keys are skipped, and a repeated key keeps
     * its last value.
     */
    fun parseContent(reader: JsonReader): RegistryBuilderContent?
        = if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()

            var registryProviderCtaPrimaryUrl: String? = null
            var registryProviderCtaPrimary: String? = null
            var registryProviderCtaSecondaryUrl: String? = null
            var registryProviderCtaSecondary: String? = null
            var registryProviderDisclaimer: String? = null
            var registryProviderDesc: String? = null
            var registryProviderHeadline: String? = null

            while (reader.hasNext()) {
                val name = reader.nextName()
                when (name) {
                    "CtaPrimaryUrl" -> registryProviderCtaPrimaryUrl =
                        ProviderUtils.readString(reader, null)
                    "CtaSecondary" -> registryProviderCtaSecondary =
                        ProviderUtils.readString(reader, null)
                    "CtaSecondaryUrl" -> registryProviderCtaSecondaryUrl =
                        ProviderUtils.readString(reader, null)
                    "Disclaimer" -> registryProviderDisclaimer =
                        ProviderUtils.readString(reader, null)
                    "Desc" -> registryProviderDesc = ProviderUtils.readString(reader, null)
                    "CtaPrimary" -> registryProviderCtaPrimary =
                        ProviderUtils.readString(reader, null)
                    "Headline" -> registryProviderHeadline =
                        ProviderUtils.readString(reader, null)
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            // Only the two URL fields pass through ParcelWebUriUtils.normalizeUrl; the text fields
            // are stored as read.
            registryProviderCtaPrimaryUrl = if (registryProviderCtaPrimaryUrl != null) {
                ParcelWebUriUtils.normalizeUrl(
                    registryProviderCtaPrimaryUrl
                )
            } else {
                null
            }
            registryProviderCtaSecondaryUrl = if (registryProviderCtaSecondaryUrl != null) {
                ParcelWebUriUtils.normalizeUrl(
                    registryProviderCtaSecondaryUrl
                )
            } else {
                null
            }

            RegistryBuilderContent(
                headline = registryProviderHeadline,
                description = registryProviderDesc,
                ctaPrimaryText = registryProviderCtaPrimary,
                ctaPrimaryUrl = registryProviderCtaPrimaryUrl,
                ctaSecondaryText = registryProviderCtaSecondary,
                ctaSecondaryUrl = registryProviderCtaSecondaryUrl,
                disclaimer = registryProviderDisclaimer
            )
        } else {
            reader.skipValue()
            null
        }
}
