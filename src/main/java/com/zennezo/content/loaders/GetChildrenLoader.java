/*
 * Loads a user's Child rows from the child content URI and converts them into a list, sorted only
 * on request. The static factories build the selection for all of the user's children or only the
 * active ones. setSortEnabled must be called before a load for sorting to apply, and
 * compareByBirth decides the order.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEContract;
import com.zennezo.content.model.Child;
import com.zennezo.net.commands.StoredRecords;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.ChildCursorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetChildrenLoader extends CursorConvertLoader<List<Child>> {
    public static final long THROTTLE_MS = 100L;

    /**
     * The comparator form of compareByBirth, which convertData uses when sorting is on.
     */
    public static final Comparator<? super Child> CHILD_COMPARATOR = (Child lhs, Child rhs) -> compareByBirth(lhs, rhs);

    public final long userLocalId;
    /**
     * Read in convertData on each load; it is false by default, which keeps the cursor order.
     */
    public boolean sortEnabled;

    public GetChildrenLoader(@NonNull Context context, long userLocalId,
                             @NonNull String selection, @NonNull String[] selectionArgs) {
        super(context, WTEContract.Child.CONTENT_URI, ChildCursorHelper.PROJECTION,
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
    public List<Child> convertData(Cursor data) {
        List<Child> childList = new ArrayList<>();

        StoredRecords.ChildRows helper = new StoredRecords.ChildRows(data);
        while (data.moveToNext()) {
            childList.add(helper.fromCursorRow(data));
        }
        if (sortEnabled) {
            Collections.sort(childList, CHILD_COMPARATOR);
        }
        return childList;
    }

    public static GetChildrenLoader getAllChildren(@NonNull Context context, long userLocalId) {
        return new GetChildrenLoader(context, userLocalId, "mUserId=?",
                new String[]{String.valueOf(userLocalId)});
    }

    public static GetChildrenLoader getActiveChildren(@NonNull Context context, long userLocalId) {
        // IsActive is matched against the string "1".
        return new GetChildrenLoader(context, userLocalId, "mUserId=? AND IsActive=?",
                new String[]{String.valueOf(userLocalId), String.valueOf(1)});
    }

    /**
     * Example: A unborn, B born at 2000 and C born at 5000 sort as A, C, B. Children with the same
     * birth status and birthday compare as 0, and because Collections.sort is stable they keep
     * their cursor order.
     */
    public static int compareByBirth(Child lhs, Child rhs) {
        // Unborn children are rendered before other children, on top of the sorted list.
        boolean lhsBorn = lhs.isReportedBirth();
        boolean rhsBorn = rhs.isReportedBirth();
        if (!lhsBorn && rhsBorn) {
            return -1;
        } else if (lhsBorn && !rhsBorn) {
            return +1;
        }
        // Then the latest birthday comes first.
        long lhsBd = lhs.getBirthday();
        long rhsBd = rhs.getBirthday();
        if (lhsBd < rhsBd) {
            // An earlier birthday sorts later, which puts the newest birthday first.
            return +1;
        } else if (lhsBd > rhsBd) {
            return -1;
        } else {
            return 0;
        }
    }
}
