/*
 * Holds the set of bookmarked topics for a user as string keys, each made of an object guid
 * followed by a content-type enum name. Loaders fill it through addBookmark, and callers query it
 * with isBookmarked or change it with setBookmarked. Every path builds keys in the same
 * guid-plus-name form, so the lookups match what was added.
 */
package com.zennezo.content.loaders;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Topic;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TopicStatus {

    /**
     * The keys have no separator, so guid "g1" with a type named "X" gives "g1X".
     */
    public Set<String> bookmarkKeys;

    /**
     * Wraps Collections.emptySet, which rejects additions, so setBookmarked(topic, true) and
     * addBookmark cannot be used on this instance.
     */
    public static final TopicStatus EMPTY = new TopicStatus(Collections.emptySet());

    public TopicStatus(int size) {
        this(new HashSet<>());
    }

    public TopicStatus(Set<String> bookmarkKeys) {
        this.bookmarkKeys = bookmarkKeys;
    }

    public boolean isBookmarked(@NonNull Topic topic) {
        String bookmarkKey = getBookmarkKey(topic);
        return bookmarkKeys.contains(bookmarkKey);
    }

    /**
     * Builds the same key form as getBookmarkKey from an id and a group type, for callers that
     * have no Topic.
     */
    public boolean isBookmarked(@NonNull GroupType groupType, @NonNull String objectId) {
        String bookmarkKey = objectId + groupType.name();
        return bookmarkKeys.contains(bookmarkKey);
    }

    @NonNull
    public static String getBookmarkKey(@NonNull Topic topic) {
        return topic.getGuid() + topic.getContentType().name();
    }

    /**
     * Adding goes through addBookmark and removing goes through getBookmarkKey; both produce the
     * same guid-plus-name key.
     */
    public void setBookmarked(@NonNull Topic topic, boolean isBookmarked) {
        if (isBookmarked) {
            addBookmark(topic.getGuid(), topic.getContentType().name());
        } else {
            bookmarkKeys.remove(getBookmarkKey(topic));
        }
    }

    public void addBookmark(String guid, String name) {
        bookmarkKeys.add(guid + name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TopicStatus that = (TopicStatus) o;
        // Equality relies on the Set contract, so two instances are equal when they hold the same
        // keys, whatever the set implementation.
        return bookmarkKeys.equals(that.bookmarkKeys);
    }

    @Override
    public int hashCode() {
        return bookmarkKeys.hashCode();
    }
}
