/*
 * Loads the groups a user has joined from the joined-groups content URI, in pages of ten rows. It
 * keeps rows whose state is at least 16 and below 32, and sorts them by title, ignoring case.
 */
package com.zennezo.ui.fragment.discover;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.loaders.FeedPagesLoader;
import com.zennezo.content.model.community.Group;
import com.zennezo.utils.restorerecords.GroupsCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;

public class JoinedGroupsLoader extends FeedPagesLoader<Group> {
    public static final int ITEMS_PER_PAGE = 10;

    /**
     * startPage and pageCount choose which pages of ten rows are read.
     */
    public JoinedGroupsLoader(@NonNull Context context, long userId, int startPage, int pageCount) {
        super(
                context,
                WTECommunityContract.JoinedGroups.CONTENT_URI,
                GroupsCursorHelper.COLUMNS,
                "user_id=? AND state>=? AND state<?",
                new String[] {
                        String.valueOf(userId),
                        String.valueOf(16),
                        String.valueOf(32)
                },
                "title COLLATE NOCASE ASC",
                startPage,
                pageCount,
                ITEMS_PER_PAGE
        );
    }

    @NonNull
    @Override
    public RestoreRecord<Group> onCreateRestoreRecord(Cursor cursor) {
        return new JoinedGroupRows(cursor);
    }
}
