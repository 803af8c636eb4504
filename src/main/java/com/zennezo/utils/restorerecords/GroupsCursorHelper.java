/*
 * Maps group rows to Group2 objects and writes either a Group2 or a community Group into
 * ContentValues with the same ten columns; computeKey hashes those columns' values. fromCursor and
 * toContentValues(Group2) pair columns and fields the same way, so the link column holds
 * Group2.iconUrl, the icon_url column holds Group2.link, and a Group2 written and read back keeps
 * each stored field. The community writer puts getLink into link and getCoverImageUrl into
 * icon_url.
 */
package com.zennezo.utils.restorerecords;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Group;
import com.zennezo.utils.CommonUtils;

import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;

import app.feed.model.GroupTypeCodec;

import app.sync2.ProviderUtils;

import cursors.CursorMapper;

public final class GroupsCursorHelper implements CursorMapper {

    public static final String[] COLUMNS = {
            "item_type",
            "guid",
            "title",
            "description",
            "link",
            "is_public",
            "icon_url",
            "last_post_date",
            "messages_count",
            "members_count"
    };

    /**
     * Same scheme as the author key: the ten values in COLUMNS order, with "null" for any absent
     * one, concatenated and hashed.
     */
    public static String computeKey(@NonNull final ContentValues cv) {
        String key;
        final StringBuilder sb = new StringBuilder();
        for (String f : COLUMNS) {
            sb.append(cv.getAsString(f));
        }
        key = CommonUtils.hashString(sb.toString());
        return key;
    }

    /**
     * Throws IllegalArgumentException when any of the ten columns is missing.
     */
    public GroupsCursorHelper(@NonNull Cursor cursor) {
        itemTypeColumn = cursor.getColumnIndexOrThrow("item_type");
        guidColumn = cursor.getColumnIndexOrThrow("guid");
        titleColumn = cursor.getColumnIndexOrThrow("title");
        descriptionColumn = cursor.getColumnIndexOrThrow("description");
        linkColumn = cursor.getColumnIndexOrThrow("link");
        isPublicColumn = cursor.getColumnIndexOrThrow("is_public");
        iconUrlColumn = cursor.getColumnIndexOrThrow("icon_url");
        lastPostDateColumn = cursor.getColumnIndexOrThrow("last_post_date");
        messagesCountColumn = cursor.getColumnIndexOrThrow("messages_count");
        membersCountColumn = cursor.getColumnIndexOrThrow("members_count");
    }

    public final int itemTypeColumn;
    public final int guidColumn;
    public final int titleColumn;
    public final int descriptionColumn;
    public final int linkColumn;
    public final int isPublicColumn;
    public final int iconUrlColumn;
    public final int lastPostDateColumn;
    public final int membersCountColumn;
    public final int messagesCountColumn;

    @Override
    public final Object fromCursor(@NonNull Cursor cursor) {
        Group2 item;
        // item_type is the text written by GroupTypeCodec.encode.
        item = new Group2(
                GroupTypeCodec.decode(
                        cursor.getString(this.itemTypeColumn)
                )
        );
        // guid, title, link, is_public, the date and the counts are read without null checks; only
        // description and icon_url may be null.
        item.groupId = cursor.getString(this.guidColumn);
        item.title = cursor.getString(this.titleColumn);
        item.subtitle = cursor.isNull(this.descriptionColumn) ?
                null :
                cursor.getString(this.descriptionColumn);
        item.iconUrl = cursor.getString(this.linkColumn);
        // is_public fills pinned; any value above 0 is true.
        item.pinned = cursor.getInt(this.isPublicColumn) > 0;
        item.link = cursor.isNull(this.iconUrlColumn) ?
                null :
                cursor.getString(this.iconUrlColumn);
        item.updatedAt = cursor.getLong(this.lastPostDateColumn);
        item.count = cursor.getInt(this.messagesCountColumn);
        item.replyCount = cursor.getInt(this.membersCountColumn);
        // The row's position in the cursor, so the item carries its index in the result; it is not
        // written back by either writer.
        item.position = cursor.getPosition();
        return item;
    }

    @NonNull
    public static ContentValues toContentValues(@NonNull Group2 group) {
        ContentValues cv;
        cv = new ContentValues();
        cv.put("item_type", GroupTypeCodec.encode(group.groupType));
        cv.put("guid", group.groupId);
        // title.toString() throws a NullPointerException when the title is null, so a Group2 to be
        // stored needs a title.
        cv.put("title", group.title.toString());
        // description and icon_url use putIfNotEmpty, matching the two columns fromCursor allows
        // to be null.
        ProviderUtils.putIfNotEmpty("description", group.subtitle, cv);
        cv.put("link", group.iconUrl);
        cv.put("is_public", group.pinned);
        ProviderUtils.putIfNotEmpty("icon_url", group.link, cv);
        cv.put("last_post_date", group.updatedAt);
        cv.put("messages_count", group.count);
        cv.put("members_count", group.replyCount);
        return cv;
    }

    /**
     * The same columns from a community Group, each field under its own column; item_type is the
     * group type's name, as the joined-groups commands select it.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull Group group) {
        ContentValues cv = new ContentValues();
        cv.put("item_type", group.getContentType().name());
        cv.put("guid", group.getGuid());
        cv.put("title", group.getTitle().toString());
        ProviderUtils.putIfNotEmpty("description", group.getDescription(), cv);
        cv.put("link", group.getLink());
        cv.put("is_public", group.isPublic());
        ProviderUtils.putIfNotEmpty("icon_url", group.getCoverImageUrl(), cv);
        cv.put("last_post_date", group.getLastPostDate());
        cv.put("messages_count", group.getMessagesCount());
        cv.put("members_count", group.getMembersCount());
        return cv;
    }
}
