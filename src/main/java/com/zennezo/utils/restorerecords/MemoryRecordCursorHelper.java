/*
 * Maps memory rows to MemoryRecord objects and writes a MemoryRecord back into ContentValues.
 * fromCursor gives -1 for missing local ids, null for missing texts and uids, and Long.MIN_VALUE
 * for missing times, while the four flags are read without null checks. toContentValues leaves out
 * _id, pregnancy_uid and child_uid, so a write never sets those three columns, and it writes a
 * local child id of -1 as null.
 */
package com.zennezo.utils.restorerecords;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.ads2.MemoryRecord;

import cursors.CursorMapper;

public final class MemoryRecordCursorHelper implements CursorMapper<MemoryRecord> {

    /**
     * The 14 columns the constructor resolves, in the same order.
     */
    public static final String[] COLUMNS = {
            "_id",
            "memory_uid",
            "child_local_id",
            "pregnancy_uid",
            "child_uid",
            "time_of_loss",
            "memory_name",
            "date_to_remember",
            "date_created",
            "date_modified",
            "is_healing_active",
            "is_memory_enabled",
            "is_user_healing_reported",
            "is_user_memory_reported",
    };

    /**
     * The same columns under the name the sync and loader code reads.
     */
    public static final String[] PROJECTION = COLUMNS;

    /**
     * A cursor missing any of these columns throws IllegalArgumentException.
     */
    public MemoryRecordCursorHelper(@NonNull final Cursor cursor) {
        idColumn = cursor.getColumnIndexOrThrow("_id");
        memoryUidColumn = cursor.getColumnIndexOrThrow("memory_uid");
        childLocalIdColumn = cursor.getColumnIndexOrThrow("child_local_id");
        pregnancyUidColumn = cursor.getColumnIndexOrThrow("pregnancy_uid");
        childUidColumn = cursor.getColumnIndexOrThrow("child_uid");
        timeOfLossColumn = cursor.getColumnIndexOrThrow("time_of_loss");
        memoryNameColumn = cursor.getColumnIndexOrThrow("memory_name");
        dateToRememberColumn = cursor.getColumnIndexOrThrow("date_to_remember");
        dateCreatedColumn = cursor.getColumnIndexOrThrow("date_created");
        dateModifiedColumn = cursor.getColumnIndexOrThrow("date_modified");
        isHealingActiveColumn = cursor.getColumnIndexOrThrow("is_healing_active");
        isMemoryEnabledColumn = cursor.getColumnIndexOrThrow("is_memory_enabled");
        isUserHealingReportedColumn = cursor.getColumnIndexOrThrow("is_user_healing_reported");
        isUserMemoryReportedColumn = cursor.getColumnIndexOrThrow("is_user_memory_reported");
    }

    public final int idColumn;
    public final int memoryUidColumn;
    public final int childLocalIdColumn;
    public final int pregnancyUidColumn;
    public final int childUidColumn;
    public final int timeOfLossColumn;
    public final int memoryNameColumn;
    public final int dateToRememberColumn;
    public final int dateCreatedColumn;
    public final int dateModifiedColumn;
    public final int isHealingActiveColumn;
    public final int isMemoryEnabledColumn;
    public final int isUserHealingReportedColumn;
    public final int isUserMemoryReportedColumn;

    @Override
    @NonNull
    public final MemoryRecord fromCursor(@NonNull Cursor cursor) {
        MemoryRecord item;
        item = new MemoryRecord();
        // Missing local ids become -1, which toContentValues turns back into null for
        // child_local_id.
        item.localId = cursor.isNull(this.idColumn) ? -1L : cursor.getLong(this.idColumn);
        item.serverUid = cursor.isNull(this.memoryUidColumn) ? null : cursor.getString(this.memoryUidColumn);
        item.localChildId = cursor.isNull(this.childLocalIdColumn) ? -1L : cursor.getLong(this.childLocalIdColumn);
        item.serverPregnancyUid = cursor.isNull(this.pregnancyUidColumn) ? null : cursor.getString(this.pregnancyUidColumn);
        item.serverChildUid = cursor.isNull(this.childUidColumn) ? null : cursor.getString(this.childUidColumn);
        // The four times fall back to Long.MIN_VALUE when null.
        item.timeOfLoss = cursor.isNull(this.timeOfLossColumn) ? Long.MIN_VALUE : cursor.getLong(this.timeOfLossColumn);
        item.name = cursor.isNull(this.memoryNameColumn) ? null : cursor.getString(this.memoryNameColumn);
        item.dateToRemember = cursor.isNull(this.dateToRememberColumn) ? Long.MIN_VALUE : cursor.getLong(this.dateToRememberColumn);
        item.dateCreated = cursor.isNull(this.dateCreatedColumn) ? Long.MIN_VALUE : cursor.getLong(this.dateCreatedColumn);
        item.dateModified = cursor.isNull(this.dateModifiedColumn) ? Long.MIN_VALUE : cursor.getLong(this.dateModifiedColumn);
        // Flags are true for any value above 0; these columns are read with getInt and no null
        // check.
        item.healingActive = cursor.getInt(this.isHealingActiveColumn) > 0;
        item.memoryEnabled = cursor.getInt(this.isMemoryEnabledColumn) > 0;
        item.userHealingReported = cursor.getInt(this.isUserHealingReportedColumn) > 0;
        item.userMemoryReported = cursor.getInt(this.isUserMemoryReportedColumn) > 0;
        return item;
    }

    @NonNull
    public static ContentValues toContentValues(@NonNull MemoryRecord record) {
        final ContentValues cv = new ContentValues();
        cv.put("memory_uid", record.serverUid);
        final long childId = record.localChildId;
        // Maps -1 back to null, so a record with localChildId -1 stores no child link, while 42 is
        // stored as 42.
        cv.put("child_local_id", childId == -1L ? null : Long.valueOf(childId));
        // The times are written as read, so Long.MIN_VALUE from a null column is stored as that
        // number.
        cv.put("time_of_loss", record.timeOfLoss);
        cv.put("memory_name", record.name);
        cv.put("date_to_remember", record.dateToRemember);
        cv.put("date_created", record.dateCreated);
        cv.put("date_modified", record.dateModified);
        cv.put("is_healing_active", record.healingActive);
        cv.put("is_memory_enabled", record.memoryEnabled);
        cv.put("is_user_healing_reported", record.userHealingReported);
        cv.put("is_user_memory_reported", record.userMemoryReported);
        return cv;
    }
}
