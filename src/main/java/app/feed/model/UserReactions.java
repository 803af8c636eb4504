package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The current user's reaction to each of a set of messages, by message id; 0 means no reaction.
 */
public final class UserReactions implements Parcelable {
    public static final Parcelable.Creator<UserReactions> CREATOR = new Parcelable.Creator<UserReactions>() {
        @Override
        public UserReactions createFromParcel(Parcel in) {
            return new UserReactions(in);
        }

        @Override
        public UserReactions[] newArray(int size) {
            return new UserReactions[size];
        }
    };

    public final HashMap<String, Integer> reactionIds = new HashMap<>();

    public UserReactions() {
    }

    /** The user's reaction to the message with this id, or 0 for none. */
    public int reactionOf(String messageId) {
        Integer reaction = reactionIds.get(messageId);
        return reaction != null ? reaction : 0;
    }

    /** Reads the entries as writeToParcel writes them: the count, then id and reaction pairs. */
    public UserReactions(Parcel in) {
        for (int i = in.readInt(); i > 0; i--) {
            reactionIds.put(in.readString(), in.readInt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reactionIds.size());
        for (HashMap.Entry<String, Integer> entry : reactionIds.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserReactions && ((UserReactions) o).reactionIds.equals(reactionIds);
    }

    @Override
    public int hashCode() {
        return reactionIds.hashCode();
    }
}
