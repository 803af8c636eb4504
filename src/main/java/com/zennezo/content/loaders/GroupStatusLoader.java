/*
 * Queries the joined-groups table for a user and collects each row's guid and item_type into a
 * GroupStatus. One constructor covers all of the user's groups, and the other narrows the query to
 * a single group by its guid and content-type name. Both keep only rows whose state is at least 16
 * and below 32.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.Group;
import com.zennezo.utils.CursorConvertLoader;

public class GroupStatusLoader extends CursorConvertLoader<GroupStatus> {
    /**
     * Column order matters: convertData reads guid at index 0 and item_type at index 1.
     */
    public static final String[] PROJECTION = {"guid", "item_type"};

    public static final Uri JOINED_GROUPS_URI = WTECommunityContract.JoinedGroups.CONTENT_URI;

    public long userLocalId;
    public Group entry;

    public GroupStatusLoader(@NonNull Context context, long userLocalId) {
        super(context, JOINED_GROUPS_URI, PROJECTION,
                "user_id=? AND state>=? AND state<?",
                new String[]{String.valueOf(userLocalId),
                        String.valueOf(16),
                        String.valueOf(32)},
                null);
        this.userLocalId = userLocalId;
        // Reloads triggered by content changes are spaced at least 500 ms apart.
        setUpdateThrottle(500);
    }

    public GroupStatusLoader(@NonNull Context context, long userLocalId, @NonNull Group entry) {
        super(context, JOINED_GROUPS_URI, PROJECTION,
                "user_id=? AND guid=? AND item_type=? AND state>=? AND state<?",
                new String[]{String.valueOf(userLocalId),
                        entry.getGuid(), entry.getContentType().name(),
                        String.valueOf(16),
                        String.valueOf(32)},
                null);
        // entry stays null when the all-groups constructor is used, so getEntry returns null in
        // that case.
        this.entry = entry;
        this.userLocalId = userLocalId;
        setUpdateThrottle(500);
    }

    public Group getEntry() {
        return entry;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    @Override
    public GroupStatus convertData(Cursor data) {
        GroupStatus result = new GroupStatus(data.getCount());
        while (data.moveToNext()) {
            result.addGroup(data.getString(0), data.getString(1));
        }
        return result;
    }
}
