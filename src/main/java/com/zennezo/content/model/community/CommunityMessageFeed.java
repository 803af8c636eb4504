/*
 * Extends a page of Message items with one Replies object and parcels both. Parceling writes the
 * base page data first and the replies after it, and reading follows the same order.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class CommunityMessageFeed extends FeedPage<Message> {
    /**
     * This subclass needs its own CREATOR so that unparceling yields a CommunityMessageFeed rather
     * than a plain FeedPage.
     */
    public static final Parcelable.Creator<CommunityMessageFeed> CREATOR = new Parcelable.Creator<CommunityMessageFeed>() {
        @Override
        public CommunityMessageFeed createFromParcel(Parcel in) {
            return new CommunityMessageFeed(in);
        }

        @Override
        public CommunityMessageFeed[] newArray(int size) {
            return new CommunityMessageFeed[size];
        }
    };

    public Replies replies;

    public CommunityMessageFeed() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base data has to come first, because the Parcel constructor calls super(in) before
        // it reads replies.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(replies, flags);
    }

    public CommunityMessageFeed(Parcel in) {
        super(in);

        // When writeParcelable was given null, this read returns null.
        replies = in.readParcelable(Replies.class.getClassLoader());
    }

    @Nullable
    public Replies getReplies() {
        return replies;
    }

    public void setReplies(@Nullable Replies replies) {
        this.replies = replies;
    }
}
