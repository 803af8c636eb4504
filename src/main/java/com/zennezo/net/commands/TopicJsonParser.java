/*
 * Parses one community topic object from a streaming JsonReader into a Topic, returning null when
 * required fields are missing. parse is readTopic with a name handler that handles nothing.
 * readTopic walks the object's names once and collects values into locals, handing unknown names
 * to the handler. Only after endObject does it check the required fields and build the Topic
 * through chained setters. Titles and group names pass through cleanText, which runs them through
 * HtmlTagsCleaner.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Tag;
import com.zennezo.content.model.community.Topic;
import com.zennezo.utils.HtmlTagsCleaner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Reads a community topic (a discussion) from the server's JSON.
 */
public final class TopicJsonParser {

    @Nullable
    public static Topic parse(@NonNull Context context,
                              @NonNull JsonReader reader,
                              @NonNull SimpleDateFormat dateFormat) throws IOException, JSONException {
        // Passes ReaderNameHandler.EMPTY, so every name readTopic itself does not know is skipped.
        return readTopic(context, reader, dateFormat, ReaderNameHandler.EMPTY);
    }

    /**
     * Returns null without an Id, a GroupId, a Title, a WebUrl or a Creator that AuthorReader
     * accepts. Names this parser doesn't know go to nameHandler first, then are skipped.
     */
    @Nullable
    public static Topic readTopic(@NonNull Context context,
                                  @NonNull JsonReader reader,
                                  @NonNull SimpleDateFormat dateFormat,
                                  @NonNull ReaderNameHandler nameHandler) throws IOException, JSONException {
        // The locals hold the values used for absent fields: null strings, false flags,
        // Long.MIN_VALUE for no last-post date, zero posts and an immutable empty tag list.
        String guid = null;
        String topicUid = null;
        String groupGuid = null;
        String groupTitle = null;
        String title = null;
        String link = null;
        String type = null;
        String contentPreview = null;
        boolean pinned = false;
        boolean archived = false;
        boolean hidden = false;
        long lastPostDate = Long.MIN_VALUE;
        int postsCount = 0;
        Author author = null;
        List<Tag> tags = Collections.emptyList();

        // The whole object, including endObject, is consumed before any check. The reader
        // therefore sits after the topic even when null is returned, and a caller can keep reading
        // an array of topics.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Id":
                    guid = ContentUtils.optString(reader, null);
                    break;
                case "Uid":
                    topicUid = ContentUtils.optString(reader, null);
                    break;
                case "GroupId":
                    groupGuid = ContentUtils.optString(reader, null);
                    break;
                case "GroupName":
                    // Unlike the other strings, GroupName falls back to an empty string rather
                    // than null before cleaning.
                    groupTitle = cleanText(ContentUtils.optString(reader, ""));
                    break;
                case "GroupType":
                    type = ContentUtils.optString(reader, null);
                    break;
                case "Title":
                    // Title is cleaned before the required-field check below, so that check tests
                    // the cleaned text.
                    title = cleanText(ContentUtils.optString(reader, null));
                    break;
                case "WebUrl":
                    link = ContentUtils.optString(reader, null);
                    break;
                case "ContentPreview":
                    contentPreview = ContentUtils.optString(reader, null);
                    break;
                case "IsPinned":
                    pinned = ContentUtils.optBoolean(reader, false);
                    break;
                case "IsArchived":
                    archived = ContentUtils.optBoolean(reader, false);
                    break;
                case "IsHidden":
                    hidden = ContentUtils.optBoolean(reader, false);
                    break;
                case "LastUpdated":
                    lastPostDate = GroupReader.readDate(reader, dateFormat);
                    break;
                case "PostCount":
                    postsCount = ContentUtils.optInt(reader, 0);
                    break;
                case "Creator":
                    // AuthorReader decides whether the creator is usable; a null result makes the
                    // whole topic null below.
                    author = AuthorReader.read(reader);
                    break;
                case "Tags":
                    tags = CommunityTagsReader.read(reader);
                    break;
                default:
                    // The handler gets the first chance at an unknown name. If it returns false,
                    // the value must be skipped here, or the next nextName call would land on an
                    // unread value and fail.
                    if (!nameHandler.handleName(reader, name)) {
                        reader.skipValue();
                    }
            }
        }
        reader.endObject();

        // Uid, GroupName, GroupType and the remaining fields are optional; only these five decide.
        // For example, an object with Id, GroupId, Title and Creator but no WebUrl yields null.
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(groupGuid) || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(link) || author == null) {
            return null;
        }
        // GroupTypeUtils.parseType receives null when GroupType was absent.
        return new Topic(GroupTypeUtils.parseType(type))
                .setGuid(guid)
                .setTopicUid(topicUid)
                .setGroupGuid(groupGuid)
                .setGroupTitle(groupTitle)
                .setTitle(title)
                .setLink(link)
                .setContentPreview(contentPreview)
                .setPinned(pinned)
                .setIsArchived(archived)
                .setHidden(hidden)
                .setLastPostDate(lastPostDate)
                .setPostsCount(postsCount)
                .setAuthor(author)
                .setTags(tags);
    }

    /**
     * Titles may hold HTML (entities, image tags); they are shown as plain text.
     */
    @Nullable
    public static String cleanText(@Nullable String text) {
        // Converts HtmlTagsCleaner's CharSequence result to a String, keeping a null result null.
        CharSequence cleaned = HtmlTagsCleaner.INSTANCE.handle(text);
        return cleaned == null ? null : cleaned.toString();
    }
}
