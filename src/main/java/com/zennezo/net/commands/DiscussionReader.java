/*
 * Turns one JSON object from the community search results into a Discussion. Each known field is
 * read into a local as it streams by, and every other field is skipped. Message id and link are
 * resolved only after the whole object is consumed, so a TopicId or TopicUrl that arrives after
 * MessageId or Url still serves as the fallback. The date is read through GroupReader.readDate
 * with the caller's formatter, and page becomes the discussion's position.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.Discussion;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.utils.HtmlTagsCleaner;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONException;

/**
 * Reads one discussion of the community search results from the server's JSON.
 */
public final class DiscussionReader {

    /**
     * Returns null when the item has neither a Url nor a TopicUrl, or no Title. The message id
     * falls back to the topic id, and the link to TopicUrl. Titles, bodies and group titles may
     * hold HTML; cleaner turns them into plain text.
     */
    @Nullable
    public static Discussion readDiscussion(@NonNull Context context,
                                            @NonNull JsonReader reader,
                                            @NonNull SimpleDateFormat dateFormat,
                                            @NonNull HtmlTagsCleaner cleaner,
                                            int page) throws IOException, JSONException {
        // Each local keeps its default when its key is absent. A missing GroupType reaches
        // GroupTypeUtils.parseType as null.
        String type = null;
        String groupId = null;
        CharSequence groupTitle = null;
        String topicId = null;
        String messageId = null;
        String link = null;
        String topicUrl = null;
        CharSequence title = null;
        CharSequence description = null;
        Author author = null;
        boolean archived = false;
        int kudos = 0;
        int repliesCount = 0;
        // An absent key leaves 0 here, but a present key with an empty or unparseable date gets
        // Long.MIN_VALUE from readDate, so the two cases stay distinct.
        long lastUpdatedDate = 0;

        // The reader must be positioned at the start of the object; beginObject fails on any other
        // token.
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "GroupType":
                    type = ContentUtils.optString(reader, null);
                    break;
                case "GroupId":
                    groupId = ContentUtils.optString(reader, null);
                    break;
                case "GroupTitle":
                    groupTitle = cleaner.handle(ContentUtils.optString(reader, null));
                    break;
                case "TopicId":
                    topicId = ContentUtils.optString(reader, null);
                    break;
                case "MessageId":
                    messageId = ContentUtils.optString(reader, null);
                    break;
                case "Url":
                    link = ContentUtils.optString(reader, null);
                    break;
                case "TopicUrl":
                    topicUrl = ContentUtils.optString(reader, null);
                    break;
                case "Title":
                    title = cleaner.handle(ContentUtils.optString(reader, null));
                    break;
                case "Body":
                    description = cleaner.handle(ContentUtils.optString(reader, null));
                    break;
                case "Author":
                    author = AuthorReader.read(reader);
                    break;
                case "IsArchived":
                    archived = ContentUtils.optBoolean(reader, false);
                    break;
                case "Kudos":
                    kudos = ContentUtils.optInt(reader, 0);
                    break;
                case "RepliesCount":
                    repliesCount = ContentUtils.optInt(reader, 0);
                    break;
                case "LastUpdatedDate":
                    lastUpdatedDate = GroupReader.readDate(reader, dateFormat);
                    break;
                default:
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the next nextName lands on a real key.
                    reader.skipValue();
            }
        }
        // The object is consumed fully before any early return below, so a caller walking an array
        // can go on to the next item even when this one is dropped.
        reader.endObject();

        // isEmpty covers both null and "", so an empty MessageId also falls back. When TopicId is
        // missing as well, messageId stays null and its setter is skipped below.
        if (TextUtils.isEmpty(messageId)) {
            messageId = topicId;
        }
        if (TextUtils.isEmpty(link)) {
            link = topicUrl;
        }
        // Checked after the fallbacks: Url "" with TopicUrl "/t/5" keeps the item with link
        // "/t/5". The title is checked after cleaning, so markup that cleans down to nothing also
        // drops the item.
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(title)) {
            return null;
        }
        // Description, group title and author may still be null at this point; only link and title
        // are guaranteed non-empty.
        Discussion discussion = new Discussion(GroupTypeUtils.parseType(type))
                .setLink(link)
                .setTitle(title)
                .setDescription(description)
                .setGroupTitle(groupTitle)
                .setAuthor(author)
                .setIsArchived(archived)
                .setKudos(kudos)
                .setRepliesCount(repliesCount)
                .setLastUpdatedDate(lastUpdatedDate)
                .setPosition(page);
        // The id setters take non-null values only.
        if (groupId != null) {
            discussion.setGroupId(groupId);
        }
        // Only null is filtered here, so an empty TopicId string still reaches setTopicId.
        if (topicId != null) {
            discussion.setTopicId(topicId);
        }
        if (messageId != null) {
            discussion.setMessageId(messageId);
        }
        return discussion;
    }
}
