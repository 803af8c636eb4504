package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user's reaction to a piece of community content: the reaction type (see {@link Reaction}),
 * when it was made and who made it.
 */
public final class ContentReaction implements Parcelable {
    public static final Parcelable.Creator<ContentReaction> CREATOR = new Parcelable.Creator<ContentReaction>() {
        @Override
        public ContentReaction createFromParcel(Parcel in) {
            return new ContentReaction(in);
        }

        @Override
        public ContentReaction[] newArray(int size) {
            return new ContentReaction[size];
        }
    };

    public final int reactionId;
    public final long created;
    public final Author user;

    public ContentReaction(int reactionId, long created, Author user) {
        this.reactionId = reactionId;
        this.created = created;
        this.user = user;
    }

    /** Reads the fields in writeToParcel's order. */
    public ContentReaction(Parcel in) {
        reactionId = in.readInt();
        created = in.readLong();
        user = in.readParcelable(Author.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reactionId);
        dest.writeLong(created);
        dest.writeParcelable(user, flags);
    }
}
