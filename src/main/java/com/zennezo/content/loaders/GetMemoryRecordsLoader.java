/*
 * Loads a user's memory records from the memory-records view URI into a list, sorted only on
 * request. getAllRecords builds the user_id selection. setSortEnabled must be set before a load
 * for sorting to apply, and compareByHealingAndDate decides the order.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEContract;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.net.commands.StoredRecords;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetMemoryRecordsLoader extends CursorConvertLoader<List<MemoryRecord>> {
    public static final long THROTTLE_MS = 100L;

    /**
     * The comparator form of compareByHealingAndDate, which convertData uses when sorting is on.
     */
    public static final Comparator<? super MemoryRecord> MEMORY_RECORD_COMPARATOR = (MemoryRecord lhs, MemoryRecord rhs) -> compareByHealingAndDate(lhs, rhs);

    public final long userLocalId;
    /**
     * Read in convertData on each load; it is false by default, which keeps the cursor order.
     */
    public boolean sortEnabled;

    public GetMemoryRecordsLoader(@NonNull Context context, long userLocalId,
                                  @NonNull String selection, @NonNull String[] selectionArgs) {
        super(context, WTEContract.MemoryRecordsView.CONTENT_URI, MemoryRecordCursorHelper.PROJECTION,
                selection, selectionArgs, null);
        this.userLocalId = userLocalId;
        // Reloads triggered by content changes are spaced at least 100 ms apart.
        setUpdateThrottle(THROTTLE_MS);
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    @Override
    public List<MemoryRecord> convertData(Cursor data) {
        List<MemoryRecord> memoryRecordList = new ArrayList<>();

        StoredRecords.MemoryRecordRows helper = new StoredRecords.MemoryRecordRows(data);
        while (data.moveToNext()) {
            memoryRecordList.add(helper.fromCursorRow(data));
        }
        if (sortEnabled) {
            Collections.sort(memoryRecordList, MEMORY_RECORD_COMPARATOR);
        }
        return memoryRecordList;
    }

    public static GetMemoryRecordsLoader getAllRecords(@NonNull Context context, long userLocalId) {
        return new GetMemoryRecordsLoader(context, userLocalId, "user_id=?",
                new String[]{String.valueOf(userLocalId)});
    }

    /**
     * Example: A has active healing and was created at 9000, B has none and was created at 1000, C
     * has none and was created at 5000; they sort as C, B, A. Ties return 0, and because
     * Collections.sort is stable they keep their cursor order.
     */
    public static int compareByHealingAndDate(MemoryRecord lhs, MemoryRecord rhs) {
        // Records without active healing come first, on top of the sorted list.
        boolean lhsHealing = lhs.isHealingActive();
        boolean rhsHealing = rhs.isHealingActive();
        if (!lhsHealing && rhsHealing) {
            return -1;
        } else if (lhsHealing && !rhsHealing) {
            return +1;
        }
        // Then the newest record comes first.
        long lhsCd = lhs.getDateCreated();
        long rhsCd = rhs.getDateCreated();
        if (lhsCd < rhsCd) {
            // An earlier creation date sorts later, which puts the newest record first.
            return +1;
        } else if (lhsCd > rhsCd) {
            return -1;
        } else {
            return 0;
        }
    }
}
