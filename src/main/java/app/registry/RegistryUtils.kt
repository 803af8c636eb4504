/*
 * Parses registry-builder JSON with android.util.JsonReader and chooses which feed URL to show.
 * readSummary and readRegistry each consume one value at the reader's position, using countArray
 * as a helper. selectTarget picks a live child, an active conception attempt or neither from
 * synced data, and buildFeedUrl maps that target and a feed state onto a UrlStates from
 * RegistryFeedConfig, falling back to the config's default URL.
 */
package app.registry

import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.sync2.ProviderUtils
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek

object RegistryUtils {

    /**
     * Newest birthday first, so the first live record after sorting has the largest birthday
     * value.
     */
    val RECORD_ORDER = compareByDescending<Child> { it.birthday }

    /**
     * Counts by skipping each element; a JSON null counts as 0 and is consumed too, so the reader
     * stays in step either way.
     */
    fun countArray(reader: JsonReader): Int {
        if (reader.peek() != JsonToken.NULL) {
            var count = 0
            reader.beginArray()
            while (reader.hasNext()) {
                count++
                reader.skipValue()
            }
            reader.endArray()
            return count
        }
        reader.skipValue()
        return 0
    }

    fun createUpdater(context: Context): RegistryBuilderStore {
        return RegistryBuilderStore(context.applicationContext)
    }

    /**
     * Only Registry.Vendors, LinkedRegistries and ChecklistProgress are used; a missing key keeps
     * its default (false, 0, 0.0). Example: Vendors [a, b] and LinkedRegistries [x] give
     * hasVendors true and a count of 1.
     */
    fun readSummary(reader: JsonReader): RegistrySummary {
        var hasVendors = false
        var registryCount = 0
        var progress: Double = 0.0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "Registry" -> {
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            if (reader.nextName() == "Vendors") {
                                hasVendors = countArray(reader) > 0
                            } else {
                                reader.skipValue()
                            }
                        }
                        reader.endObject()
                    } else {
                        reader.skipValue()
                    }
                }
                "LinkedRegistries" -> {
                    registryCount = countArray(reader)
                }
                "ChecklistProgress" -> {
                    progress = ProviderUtils.readDouble(reader)
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return RegistrySummary(
            hasVendors = hasVendors,
            linkedRegistriesCount = registryCount,
            checklistProgress = progress
        )
    }

    /**
     * Returns null for a JSON null or when no entry has a listed Type with a non-empty Url;
     * entries of other types are dropped. UrlStates is created on the first usable entry.
     */
    fun readRegistry(reader: JsonReader): UrlStates? {
        if (reader.peek() != JsonToken.NULL) {
            var registry: UrlStates? = null
            reader.beginArray()
            while (reader.hasNext()) {
                var registryType: String? = null
                var registryUrl: String? = null

                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "Type" -> registryType = ProviderUtils.readString(reader, null)
                        "Url" -> registryUrl = ProviderUtils.readString(reader, null)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                if (!registryType.isNullOrEmpty()) {
                    when (registryType) {
                        "TTC",
                        "Preg",
                        "Tri1",
                        "Tri2",
                        "Tri3",
                        "Parent" -> {
                            if (!registryUrl.isNullOrEmpty()) {
                                if (registry == null) {
                                    registry = UrlStates()
                                }
                                registry.putUrl(registryType, ParcelWebUriUtils.toZenneZoUrl(registryUrl))
                            }
                        }
                    }
                }
            }
            reader.endArray()
            return registry
        }
        reader.skipValue()
        return null
    }

    /**
     * Prefers the live child with the latest birthday, then an active attempt. Otherwise, if the
     * newest MemoryRecord has healingActive true, it returns null; if not, or if there are no
     * records, it returns a Target with both fields null.
     */
    fun selectTarget(
        children: Array<out Child>,
        memoryRecords: Array<out MemoryRecord>,
        attempt: ConceptionAttempt?
    ): Target? {
        val liveChildren = children
            .filter { it.isLive }
            .sortedWith(RECORD_ORDER)

        val targetRecord = liveChildren.firstOrNull()

        if (targetRecord != null) {
            return Target(targetRecord, null)
        }

        if (attempt != null && attempt.active) {
            return Target(null, attempt)
        }

        val targetAttempt = memoryRecords.maxByOrNull { it.dateCreated }
        if (targetAttempt?.healingActive != true) {
            return Target(null, null)
        } else {
            return null
        }
    }

    /**
     * An unknown feedState, or a null config entry, gives an empty UrlStates. A born child uses
     * Parent, an unborn one uses a trimester URL that falls back to Preg and then to defaultUrl,
     * and a TTC target uses TTC. Anything still null becomes defaultUrl.
     */
    fun buildFeedUrl(target: Target, config: RegistryFeedConfig, feedState: Int): String {

        val record = target.child
        // Feed states: 0 - no registry, 1 - clicked without linked registry, 2 - linked registry
        val urlStates = when (feedState) {
            0 ->
                config.noRegistry

            1 ->
                config.clickedNoLinked

            2 ->
                config.linked

            else ->
                null
        } ?: UrlStates()

        val defaultUrl = config.defaultUrl

        var feedUrl = if (record != null) {
            if (record.hasReportedBirth) {
                urlStates.getUrl("Parent", defaultUrl)
            } else {
                val states = urlStates.getUrl("Preg", defaultUrl)

                val birth = record.birthday
                // A birthday of Long.MIN_VALUE is treated as no birthday, so
                // PhotoTransform.TYPE_ONE is used instead of a computed timeline.
                val pregnancyTimeline =
                    if (birth != Long.MIN_VALUE) PregnancyTimeline(
                        birth,
                        System.currentTimeMillis()
                    ) else PhotoTransform.TYPE_ONE


                // A clamped week in trimester 1, 2 or 3 picks that URL; any other trimester keeps
                // the Preg result.
                val pregnancyWeek = PregnancyWeek.clampWeek(pregnancyTimeline.getCurrentWeek() / 7)
                when (PregnancyWeek.getTrimester(pregnancyWeek)) {
                    1 -> urlStates.getUrl("Tri1", states)
                    2 -> urlStates.getUrl("Tri2", states)
                    3 -> urlStates.getUrl("Tri3", states)
                    else -> states
                }
            }
        } else if (target.ttc != null) {
            urlStates.getUrl("TTC", defaultUrl)
        } else {
            null
        }
        if (feedUrl == null) {
            feedUrl = defaultUrl
        }
        return feedUrl
    }
}
