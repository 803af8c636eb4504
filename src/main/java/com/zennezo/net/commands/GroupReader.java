/*
 * Streams one group JSON object into a Group, optionally keeping only the categories tied to one
 * category id. It also provides readDate, which DiscussionReader uses too. Nested values are
 * handed to CategoryReader and CommunityUserReader, and each consumes its own value from the same
 * reader before the loop continues. The Group is built only once the object is fully consumed, and
 * null is returned when a required field is missing.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.CommunityUser;
import com.zennezo.content.model.community.Category;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.utils.HtmlTagsHandler;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads a community group from the server's JSON.
 */
public final class GroupReader {

    /**
     * Reads a group with all its categories.
     */
    @Nullable
    public static Group readGroup(@NonNull JsonReader reader,
                                  @NonNull SimpleDateFormat dateFormat,
                                  @NonNull HtmlTagsHandler cleaner,
                                  int position) throws IOException {
        // A null categoryId disables the category filter, so every category that CategoryReader
        // returns is kept.
        return readGroup(reader, dateFormat, cleaner, position, null);
    }

    /**
     * Returns null without an Id, a Title or a WebUrl. With a categoryId, only the categories whose
     * Id or ParentId equals it are kept.
     */
    @Nullable
    public static Group readGroup(@NonNull JsonReader reader,
                                  @NonNull SimpleDateFormat dateFormat,
                                  @NonNull HtmlTagsHandler cleaner,
                                  int position,
                                  @Nullable String categoryId) throws IOException {
        String guid = null;
        CharSequence title = null;
        String description = null;
        String link = null;
        String coverImageUrl = null;
        String type = null;
        boolean isPublic = false;
        // The default matches readDate's sentinel, so a missing LastPostDate and an unreadable one
        // both give Long.MIN_VALUE.
        long lastPostDate = Long.MIN_VALUE;
        int messagesCount = 0;
        int membersCount = 0;
        CommunityUser owner = null;
        // An immutable empty list, so an absent or null GroupLeaders passes an empty list rather
        // than null to setGroupLeaders.
        List<CommunityUser> leaders = Collections.emptyList();
        // Filled while the array is read and turned into an array at the end. With no matching
        // categories the Group gets a zero-length array, not null.
        List<Category> categories = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Id":
                    guid = ContentUtils.optString(reader, null);
                    break;
                case "Title":
                    String rawTitle = ContentUtils.optString(reader, null);
                    // A null or empty raw title becomes null without calling the cleaner. A
                    // non-empty title can still come out empty after handling, and the check below
                    // then rejects the group.
                    title = TextUtils.isEmpty(rawTitle) ? null : cleaner.handle(rawTitle);
                    break;
                case "Description":
                    description = ContentUtils.optString(reader, null);
                    break;
                case "WebUrl":
                    link = ContentUtils.optString(reader, null);
                    break;
                case "IconUrl":
                    coverImageUrl = UrlUtils.fixImageUrl(ContentUtils.optString(reader, null));
                    break;
                case "Type":
                    type = ContentUtils.optString(reader, null);
                    break;
                case "IsPublic":
                    isPublic = ContentUtils.optBoolean(reader, false);
                    break;
                case "LastPostDate":
                    lastPostDate = readDate(reader, dateFormat);
                    break;
                case "MessagesCount":
                    messagesCount = ContentUtils.optInt(reader, 0);
                    break;
                case "MembersCount":
                    membersCount = ContentUtils.optInt(reader, 0);
                    break;
                case "Owner":
                    owner = CommunityUserReader.readUser(reader);
                    break;
                case "GroupLeaders":
                    // The JSON null token is checked before any list read. skipValue consumes it
                    // and leaves leaders as the empty list.
                    if (reader.peek() != JsonToken.NULL) {
                        leaders = CommunityUserReader.readUsers(reader);
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "Categories":
                    // JsonReader.beginArray throws IllegalStateException on a null token, so the
                    // null case must be skipped first.
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // The filter reaches one level only. With categoryId "7", a category
                            // with Id "7" or ParentId "7" is kept, but Id "12" with ParentId "9"
                            // is dropped even if "9" is a child of "7". Null results from
                            // readCategory are dropped as well.
                            Category category = CategoryReader.readCategory(reader);
                            // Without a categoryId every category is kept.
                            if (category != null && (categoryId == null
                                    || categoryId.equals(category.getGuid())
                                    || categoryId.equals(category.getParentId()))) {
                                categories.add(category);
                            }
                        }
                        // Closes the array so the loop resumes on the group's next key.
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        // Only id, title and link are required; description, icon, type, owner and counts may be
        // missing.
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(title) || TextUtils.isEmpty(link)) {
            return null;
        }
        return new Group(GroupTypeUtils.parseType(type))
                .setGuid(guid)
                .setTitle(title)
                .setDescription(description)
                .setLink(link)
                .setCoverImageUrl(coverImageUrl)
                .setPublic(isPublic)
                .setLastPostDate(lastPostDate)
                .setMessagesCount(messagesCount)
                .setMembersCount(membersCount)
                .setGroupOwner(owner)
                .setGroupLeaders(leaders)
                .setCategories(categories.toArray(new Category[0]))
                .setPosition(position);
    }

    /**
     * Reads a date in the formatter's pattern; a null or unreadable date gives Long.MIN_VALUE.
     */
    public static long readDate(@NonNull JsonReader reader,
                                @NonNull SimpleDateFormat dateFormat) throws IOException {
        // isEmpty treats a null value and an empty string alike, and both map to the sentinel.
        String date = ContentUtils.optString(reader, null);
        if (TextUtils.isEmpty(date)) {
            return Long.MIN_VALUE;
        }
        try {
            // SimpleDateFormat parses from the start of the string and ignores trailing text; it
            // throws ParseException only when no date can be read from the start. The formatter
            // keeps internal state, so sharing one across threads needs outside locking.
            return dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }
}
