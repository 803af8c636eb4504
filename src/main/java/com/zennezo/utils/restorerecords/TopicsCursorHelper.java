/*
 * Converts community topics to and from rows of the topics table under the fifteen names in
 * columnNames. Two toContentValues overloads write either a Topic2 or a community Topic. map reads
 * a row back into a Topic2 with an Author, and hashValues condenses a ContentValues into one hash
 * string. The constructor resolves every column index once, so map needs a cursor that has all of
 * columnNames. A Topic2 written and read here round-trips field for field; for example, featured
 * goes to is_pinned and comes back.
 */
package com.zennezo.utils.restorerecords;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Topic;
import com.zennezo.utils.CommonUtils;

import mapping.CursorMapper;

import app.feed.model.Author;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Topic2;

public final class TopicsCursorHelper implements CursorMapper {

    /**
     * Appends each column's text in columnNames order and hashes the result, so reordering
     * columnNames changes every hash. StringBuilder appends a null or absent value as the text
     * "null", so a missing key and a null value hash alike.
     */
    public static String hashValues(ContentValues values) {
        StringBuilder builder = new StringBuilder();
        for (String column : columnNames) {
            builder.append(values.getAsString(column));
        }
        return CommonUtils.hashString(builder.toString());
    }

    /**
     * Stores each Topic2 field under the column that map reads it back from; topic.content must be
     * non-null because its fields are read without a check.
     */
    public static ContentValues toContentValues(Topic2 topic) {
        ContentValues values = new ContentValues();
        // This is the codec form of the group type; map also accepts the GroupType name that the
        // other overload writes.
        values.put("item_type", GroupTypeCodec.encode(topic.groupType));
        values.put("guid", topic.subtitle);
        values.put("uid", topic.shortTitle);
        values.put("group_guid", topic.slug);
        values.put("title", topic.title);
        values.put("group_title", topic.category);
        values.put("link", topic.ctaText);
        values.put("is_pinned", topic.featured);
        values.put("is_archived", topic.pinned);
        values.put("last_updated_date", topic.updatedAt);
        values.put("posts_count", topic.position);
        Author author = topic.content;
        values.put("author_guid", author.role);
        values.put("author_name", author.name);
        values.put("author_avatar_url", author.avatarUrl);
        values.put("author_role", author.rank);
        return values;
    }

    /**
     * The same columns from a community Topic, each field under its own column; item_type is the
     * group type's name, as the topic commands select it. The topic's author must be non-null.
     */
    public static ContentValues toContentValues(Topic topic) {
        ContentValues values = new ContentValues();
        values.put("item_type", topic.getContentType().name());
        values.put("guid", topic.getGuid());
        values.put("uid", topic.getTopicUid());
        values.put("group_guid", topic.getGroupGuid());
        values.put("title", topic.getTitle());
        values.put("group_title", topic.getGroupTitle());
        values.put("link", topic.getLink());
        values.put("is_pinned", topic.isPinned());
        values.put("is_archived", topic.isArchived());
        values.put("last_updated_date", topic.getLastPostDate());
        values.put("posts_count", topic.getPostsCount());
        values.put("author_guid", topic.getAuthor().getGuid());
        values.put("author_name", topic.getAuthor().getName());
        values.put("author_avatar_url", topic.getAuthor().getAvatarUrl());
        values.put("author_role", topic.getAuthor().getRoleId());
        return values;
    }

    /**
     * Resolved once per cursor; they are valid only for cursors with the same column layout.
     */
    public final int itemTypeIndex, guidIndex, uidIndex, groupGuidIndex, titleIndex,
            groupTitleIndex, linkIndex, isPinnedIndex,
            isArchivedIndex, lastUpdatedDateIndex, postsCountIndex, authorGuidIndex, authorNameIndex,
            authorAvatarUrlIndex, authorRoleIndex;

    /**
     * Each getColumnIndexOrThrow throws IllegalArgumentException for an absent column, so a wrong
     * cursor fails at construction rather than in map.
     */
    public TopicsCursorHelper(@NonNull Context context, Cursor c) {
        itemTypeIndex = c.getColumnIndexOrThrow("item_type");
        guidIndex = c.getColumnIndexOrThrow("guid");
        uidIndex = c.getColumnIndexOrThrow("uid");
        groupGuidIndex = c.getColumnIndexOrThrow("group_guid");
        titleIndex = c.getColumnIndexOrThrow("title");
        groupTitleIndex = c.getColumnIndexOrThrow("group_title");
        linkIndex = c.getColumnIndexOrThrow("link");
        isPinnedIndex = c.getColumnIndexOrThrow("is_pinned");
        isArchivedIndex = c.getColumnIndexOrThrow("is_archived");
        lastUpdatedDateIndex = c.getColumnIndexOrThrow("last_updated_date");
        postsCountIndex = c.getColumnIndexOrThrow("posts_count");
        authorGuidIndex = c.getColumnIndexOrThrow("author_guid");
        authorNameIndex = c.getColumnIndexOrThrow("author_name");
        authorAvatarUrlIndex = c.getColumnIndexOrThrow("author_avatar_url");
        authorRoleIndex = c.getColumnIndexOrThrow("author_role");
    }

    /**
     * Returns Object because the mapper is raw; the value is always a Topic2.
     */
    @Override
    public final Object map(Cursor c) {
        // item_type is stored through GroupTypeCodec.encode, or as the community GroupType's name by
        // the other overload, whose GROUP_OLD is the codec's ruby group (3); both are parsed here.
        String itemType = c.getString(itemTypeIndex);
        // "GROUP_OLD" gives group 3; any other stored text, including the codec's own form, is
        // handed to parseIntOrDefault.
        Topic2 topic = new Topic2(GroupType.GROUP_OLD.name().equals(itemType)
                ? 3 : app.consent2.CommonUtils.parseIntOrDefault(itemType));
        topic.subtitle = c.getString(guidIndex);
        topic.shortTitle = c.getString(uidIndex);
        topic.slug = c.getString(groupGuidIndex);
        topic.title = c.getString(titleIndex);
        // A null group_title becomes an empty string, while a null avatar URL below stays null.
        topic.category = c.isNull(groupTitleIndex) ? "" : c.getString(groupTitleIndex);
        topic.ctaText = c.getString(linkIndex);
        // Booleans put into ContentValues are stored as 1 or 0, so any positive value reads back
        // as true.
        topic.featured = c.getInt(isPinnedIndex) > 0;
        topic.pinned = c.getInt(isArchivedIndex) > 0;
        topic.updatedAt = c.getLong(lastUpdatedDateIndex);
        topic.position = c.getInt(postsCountIndex);
        Author author = new Author();
        author.role = c.getString(authorGuidIndex);
        author.name = c.getString(authorNameIndex);
        author.avatarUrl = c.isNull(authorAvatarUrlIndex) ? null : c.getString(authorAvatarUrlIndex);
        author.rank = c.getInt(authorRoleIndex);
        topic.content = author;
        return topic;
    }

    /**
     * Order matters to hashValues; the constructor and map look columns up by name.
     */
    public static final String[] columnNames = {
            "item_type",
            "guid",
            "uid",
            "group_guid",
            "title",
            "group_title",
            "link",
            "is_pinned",
            "is_archived",
            "last_updated_date",
            "posts_count",
            "author_guid",
            "author_name",
            "author_avatar_url",
            "author_role",
    };
}
