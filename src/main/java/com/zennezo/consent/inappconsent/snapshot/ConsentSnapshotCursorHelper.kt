/*
 * Converts consent snapshot rows between a database cursor and ContentValues. The constructor
 * resolves the "snapshot" and "timestamp" column indexes once, and map reuses them for every row.
 * toContentValues wraps the consents in a JSON object under "Consents", and map feeds that stored
 * string back through BootstrapHelper.readSnapshot.
 */
package com.zennezo.consent.inappconsent.snapshot

import android.content.ContentValues
import android.database.Cursor
import android.util.JsonReader
import app.community.JsonCommand
import app.database.CursorMapper
import app.log.CrashLog
import com.zennezo.utils.CommonUtils
import consent.webview.BootstrapHelper
import org.json.JSONArray
import org.json.JSONObject

class ConsentSnapshotCursorHelper(cursor: Cursor) : CursorMapper<ConsentSnapshot> {
    /**
     * getColumnIndexOrThrow throws if the cursor lacks the column, so the query must project
     * COLUMNS.
     */
    private val snapshotColumn = cursor.getColumnIndexOrThrow("snapshot")

    private val timestampColumn = cursor.getColumnIndexOrThrow("timestamp")

    override fun map(cursor: Cursor): ConsentSnapshot {
        // A null timestamp becomes Long.MIN_VALUE rather than 0.
        val timestamp = if (cursor.isNull(timestampColumn)) Long.MIN_VALUE else cursor.getLong(timestampColumn)
        val snapshot = ConsentSnapshot(timestamp)
        var snapshotJson: String? = null
        if (!cursor.isNull(snapshotColumn)) {
            snapshotJson = cursor.getString(snapshotColumn)
        }
        // A null or empty JSON string yields a snapshot that carries only the timestamp.
        if (snapshotJson?.isNotEmpty() == true) {
            var reader: JsonReader? = null
            try {
                reader = JsonCommand.createJsonReader(snapshotJson)
                BootstrapHelper.readSnapshot(reader, snapshot)
            } catch (e: Exception) {
                CrashLog.logErrorWithCause(
                    "ConsentSnapshotCursorHelper",
                    "Unable to restore snapshot",
                    e
                )
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        return snapshot
    }

    companion object {
        val COLUMNS = arrayOf(
            "snapshot",
            "timestamp")

        @JvmStatic
        fun toContentValues(snapshot: ConsentSnapshot): ContentValues {
            val cv = ContentValues(4)
            cv.put("timestamp", snapshot.timestamp)
            // Stored as a string such as {"Consents":[...]}.
            val json = JSONObject()
            val writer = JSONArray()
            BootstrapHelper.writeSnapshotConsents(snapshot, writer)
            json.put("Consents", writer)
            cv.put("snapshot", json.toString())
            return cv
        }
    }
}
