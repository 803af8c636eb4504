/*
 * Loads one user's bookmarked topics from the community provider into a single FeedPage. Rows are
 * filtered by local user id and by a state from 16 up to, but not including, 32, and sorted by
 * title ignoring case. The whole result is one page, so it is numbered 1 and marked complete.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.RestoreRecord;
import com.zennezo.utils.restorerecords.TopicsCursorHelper;

public class BookmarkedTopicsLoader extends CursorConvertLoader<FeedPage<Topic>> {

    public BookmarkedTopicsLoader(@NonNull Context context, long userLocalId) {
        super(context,
                WTECommunityContract.BookmarkedTopics.CONTENT_URI, TopicsCursorHelper.columnNames,
                "user_id=? AND state>=? AND state<?",
                new String[] {
                        String.valueOf(userLocalId),
                        String.valueOf(16),
                        String.valueOf(32)
                },
                "title COLLATE NOCASE ASC");
        setUpdateThrottle(500);
    }

    @Override
    public FeedPage<Topic> convertData(Cursor data) {
        FeedPage<Topic> page = new FeedPage<>();
        page.setPage(1);
        page.setComplete(true);
        RestoreRecord<Topic> helper = new TopicsCursorHelper(getContext(), data);
        while (data.moveToNext()) {
            Topic t = helper.fromCursorRow(data);
            // Rows the helper returns as null are skipped, so the page can hold fewer topics than
            // the cursor has rows.
            if (t != null) {
                page.add(t);
            }
        }
        return page;
    }
}
