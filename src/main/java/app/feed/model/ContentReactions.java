package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the reactions to one piece of community content, with the total the service reports
 * and how many of them are not in the page.
 */
public final class ContentReactions implements Parcelable {
    public static final Parcelable.Creator<ContentReactions> CREATOR = new Parcelable.Creator<ContentReactions>() {
        @Override
        public ContentReactions createFromParcel(Parcel in) {
            return new ContentReactions(in);
        }

        @Override
        public ContentReactions[] newArray(int size) {
            return new ContentReactions[size];
        }
    };

    public int totalCount;
    public int remainingCount;
    public List<ContentReaction> reactions = new ArrayList<>();

    public ContentReactions() {
    }

    /** Reads the fields in writeToParcel's order. */
    public ContentReactions(Parcel in) {
        totalCount = in.readInt();
        remainingCount = in.readInt();
        reactions = in.createTypedArrayList(ContentReaction.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalCount);
        dest.writeInt(remainingCount);
        dest.writeTypedList(reactions);
    }
}
