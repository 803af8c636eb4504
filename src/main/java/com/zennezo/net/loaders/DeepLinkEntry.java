/*
 * Holds one deep link string together with the Parcelable entry it belongs to, an int type, a
 * position and an optional community group. Every field except topicGroup is final. Because
 * topicGroup is public and not final, it is the only value that can be replaced after
 * construction.
 */
package com.zennezo.net.loaders;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Group;

public class DeepLinkEntry {
    /**
     * A plain int with no checks here; callers decide what its values mean.
     */
    public final int type;
    @NonNull
    public final Parcelable entry;
    @NonNull
    public final String deepLink;
    public final int position;

    /**
     * May be null and may be reassigned directly, so getTopicGroup can return a different value
     * later.
     */
    @Nullable
    public Group topicGroup;

    public DeepLinkEntry(int type,
                         @NonNull Parcelable entry,
                         @NonNull String deepLink,
                         int position,
                         @Nullable Group topicGroup) {
        this.type = type;
        this.entry = entry;
        this.deepLink = deepLink;
        this.position = position;
        this.topicGroup = topicGroup;
    }

    @NonNull
    public String getDeepLink() {
        return deepLink;
    }

    @NonNull
    public Parcelable getEntry() {
        return entry;
    }

    public int getPosition() {
        return position;
    }

    @Nullable
    public Group getTopicGroup() {
        return topicGroup;
    }

    public int getType() {
        return type;
    }
}
