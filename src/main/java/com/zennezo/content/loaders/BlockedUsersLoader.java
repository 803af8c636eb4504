/*
 * Loads the ignored-user rows of one local user from the community provider into a BlockedUser.
 * The query keeps rows for that user whose state is at least 16 and below 32, in no given order.
 * Each row is read through AuthorCursorHelper and mapped to a community Author by toAuthor before
 * being added to the set.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.Author;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.AuthorCursorHelper;

public class BlockedUsersLoader extends CursorConvertLoader<BlockedUser> {

    public static final String[] PROJECTION = new String[] {
            "author_guid",
            "author_name",
            "author_avatar_url",
    };

    public static final Uri IGNORED_USERS_URI = WTECommunityContract.IgnoredUsers.CONTENT_URI;

    public long userLocalId;
    public Author entry;

    public BlockedUsersLoader(@NonNull Context context, long userLocalId) {
        super(context,
                IGNORED_USERS_URI, PROJECTION,
                "user_id=? AND state>=? AND state<?",
                new String[] {
                        String.valueOf(userLocalId),
                        String.valueOf(16),
                        String.valueOf(32)
                },
                null);
        this.userLocalId = userLocalId;
        setUpdateThrottle(500);
    }

    @Override
    public BlockedUser convertData(Cursor data) {
        // Authors go into a HashSet, so rows giving equal Authors collapse into one entry and
        // cursor order is not kept.
        BlockedUser blockedUser = new BlockedUser(data.getCount());
        AuthorCursorHelper cursorHelper = new AuthorCursorHelper(getContext(), data);
        while (data.moveToNext()) {
            Author rowEntry = toAuthor(cursorHelper.fromCursorRow(data));
            blockedUser.addAuthor(rowEntry);
        }
        return blockedUser;
    }

    /**
     * The community author of an ignored-user row, as AuthorCursorHelper reads it (the author's
     * guid kept in role).
     */
    public static Author toAuthor(app.feed.model.Author row) {
        // Only guid, name and avatar URL are carried over; other fields of the row are dropped.
        return new Author()
                .setGuid(row.role)
                .setName(row.name)
                .setAvatarUrl(row.avatarUrl);
    }

    public Author getEntry() {
        return entry;
    }

    public long getUserLocalId() {
        return userLocalId;
    }
}
