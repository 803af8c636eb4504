/*
 * Maps a message id to the page of replies loaded for it and keeps insertion order through a
 * LinkedHashMap. asMap returns the map itself, so changes through it reach this object. In the
 * parcel form, an entry count comes first, then id and page pairs in iteration order. The Parcel
 * constructor reads them back in that same order.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class Replies implements Parcelable {
    @NonNull
    public final Map<String, FeedPage<Message>> feedsByKey = new LinkedHashMap<>();

    public Replies() {
    }

    @NonNull
    public Map<String, FeedPage<Message>> asMap() {
        return feedsByKey;
    }

    @Nullable
    public FeedPage<Message> get(@NonNull String messageId) {
        return feedsByKey.get(messageId);
    }

    /**
     * A null page is stored as an entry. get therefore returns null both for an id that is absent
     * and for one mapped to null.
     */
    public void put(@NonNull String messageId, @Nullable FeedPage<Message> replies) {
        feedsByKey.put(messageId, replies);
    }

    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so the reader knows how many id and page pairs follow.
        dest.writeInt(feedsByKey.size());
        for (Map.Entry<String, FeedPage<Message>> row : feedsByKey.entrySet()) {
            dest.writeString(row.getKey());
            // writeParcelable records the page's class and also handles a null page.
            dest.writeParcelable(row.getValue(), flags);
        }
    }

    public Replies(Parcel in) {
        this();
        int count = in.readInt();
        // FeedPage's class loader lets readParcelable resolve the app class when the pages are
        // rebuilt.
        ClassLoader cl = FeedPage.class.getClassLoader();
        for (int i = 0; i < count; ++i) {
            String key = in.readString();
            FeedPage<Message> value = in.readParcelable(cl);
            feedsByKey.put(key, value);
        }
    }

    public static final Parcelable.Creator<Replies> CREATOR = new Parcelable.Creator<Replies>() {
        @Override
        public Replies createFromParcel(Parcel source) {
            return new Replies(source);
        }

        @Override
        public Replies[] newArray(int size) {
            return new Replies[size];
        }
    };
}
