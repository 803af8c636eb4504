/*
 * Looks up the saved reading position for one discussion, keyed by the discussion GUID, the local
 * user id and the group type. convertData turns the first matching row into a Position and yields
 * null when no row matches.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Position;
import com.zennezo.utils.CursorConvertLoader;

public class LastDiscussionPositionLoader extends CursorConvertLoader<Position> {
    public static final String[] PROJECTION = {
            "position",
            "root_position",
            "reply_position"
    };

    public long userLocalId;

    public LastDiscussionPositionLoader(@NonNull Context context,
                                     long userLocalId,
                                     @NonNull GroupType groupType,
                                     @NonNull String discussionGuid) {
        // The group type is matched by its enum name, so stored rows must hold exactly the
        // constant's name string to match.
        super(context,
                WTECommunityContract.LastDiscussionPosition.CONTENT_URI,
                PROJECTION,
                "guid=? AND user_id=? AND group_type=?",
                new String[] {
                        discussionGuid,
                        String.valueOf(userLocalId),
                        groupType.name()},
                null);
        this.userLocalId = userLocalId;
    }

    @Override
    public Position convertData(Cursor cursor) {
        Position discussionPosition;
        // Only the first row is read, and columns 0 to 2 follow PROJECTION order. Each getIntOpt
        // call passes its own fallback: 0 for position and -1 for both root_position and
        // reply_position.
        if (cursor.moveToFirst()) {
            int answersNum = ContentUtils.getIntOpt(cursor, 0, 0);
            int lastRootId = ContentUtils.getIntOpt(cursor, 1, -1);
            int lastReplyNum = ContentUtils.getIntOpt(cursor, 2, -1);
            discussionPosition =  new Position(answersNum, lastRootId, lastReplyNum);
        } else {
            discussionPosition = null;
        }

        return discussionPosition;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

}
