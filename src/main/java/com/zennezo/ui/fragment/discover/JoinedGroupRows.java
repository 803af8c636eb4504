package com.zennezo.ui.fragment.discover;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.utils.restorerecords.GroupsCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;

import app.feed.model.Group2;

/**
 * Joined-group rows as the discover list's groups. The rows are read as GroupsCursorHelper reads
 * them (a Group2, as SaveGroupsCommand wrote it) and handed on field by field: the Group2's
 * iconUrl is the group's web link and its link the icon, pinned is the public flag, count the
 * messages and replyCount the members (as the group reader of ResponseParsers fills them).
 */
public final class JoinedGroupRows implements RestoreRecord<Group> {
    public final GroupsCursorHelper helper;

    public JoinedGroupRows(@NonNull Cursor cursor) {
        helper = new GroupsCursorHelper(cursor);
    }

    @Override
    public Group fromCursorRow(Cursor c) {
        Group2 row = (Group2) helper.fromCursor(c);
        // Group2's type codes 1-4 name the same types, in the same order, as GroupType.
        GroupType type = row.groupType > 0 ? GroupType.values()[row.groupType - 1] : GroupType.UNKNOWN;
        Group group = new Group(type)
                .setGuid(row.groupId)
                .setTitle(row.title)
                .setDescription(row.subtitle)
                .setCoverImageUrl(row.link)
                .setPublic(row.pinned)
                .setLastPostDate(row.updatedAt)
                .setMessagesCount(row.count)
                .setMembersCount(row.replyCount)
                .setPosition(row.position);
        if (row.iconUrl != null) {
            group.setLink(row.iconUrl);
        }
        return group;
    }
}
