package app.community

import android.util.JsonReader
import android.util.JsonToken
import app.ads2.Child
import app.ads2.MemoryRecord
import app.sync2.ProviderUtils.readBoolean
import app.sync2.ProviderUtils.readLong
import java.io.IOException

/**
 * The fields of one pregnancy that [ResponseParsers.readUserV2] hands on while the pregnancy's
 * own child is read: its "Children" and "Memories" maps (keyed by id) and its healing settings,
 * which go into [healing] (TimeOfLoss as startTime, HealingDateCreated as endTime,
 * HealingDateModified as lastModified, DisableHealingContent inverted as complete).
 */
class PregnancyFieldParser(
    val memories: MutableList<MemoryRecord>,
    val children: MutableList<Child>,
    val healing: TimeWindow
) : FieldParser {

    @Throws(IOException::class)
    override fun parseField(reader: JsonReader, name: String): Boolean {
        when (name) {
            "Children" -> {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                    return true
                }
                reader.beginObject()
                while (reader.hasNext()) {
                    val childId = reader.nextName()
                    val child = ResponseParsers.readChildV2(reader, FieldParser.DEFAULT_PARSER)
                    // The map key stands for the child's id when the body carries none.
                    if (child.serverUid == null) {
                        child.serverUid = childId
                    }
                    children.add(child)
                }
                reader.endObject()
            }
            "Memories" -> {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                    return true
                }
                reader.beginObject()
                while (reader.hasNext()) {
                    reader.nextName()
                    // Memories without a MemoryId are dropped.
                    ResponseParsers.readMemory(reader)?.let { memories.add(it) }
                }
                reader.endObject()
            }
            "TimeOfLoss" -> healing.startTime = readLong(reader, Long.MIN_VALUE)
            "HealingDateCreated" -> healing.endTime = readLong(reader, Long.MIN_VALUE)
            "HealingDateModified" -> healing.lastModified = readLong(reader, Long.MIN_VALUE)
            "DisableHealingContent" -> healing.complete = !readBoolean(reader, false)
            else -> return false
        }
        return true
    }
}
