package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Where a message sits in a discussion: its position among the topic's messages, the position of the thread root it
 * answers and its position among that root's replies (-1 where it has no root or is no reply). A posted reply
 * reports it (MessageReplyCommand), and the last read place of a discussion is kept in the same three columns
 * (position, root_position, reply_position of DiscussionLastPosition).
 */
public final class PositionData implements Parcelable {

    public static final Creator<PositionData> CREATOR = new Creator<PositionData>() {
        @Override
        public PositionData createFromParcel(Parcel source) {
            return new PositionData(source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public PositionData[] newArray(int size) {
            return new PositionData[size];
        }
    };

    public final int position;
    public final int rootPosition;
    public final int replyPosition;

    public PositionData(int position, int rootPosition, int replyPosition) {
        this.position = position;
        this.rootPosition = rootPosition;
        this.replyPosition = replyPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PositionData)) {
            return false;
        }
        PositionData that = (PositionData) o;
        return position == that.position && rootPosition == that.rootPosition && replyPosition == that.replyPosition;
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, rootPosition, replyPosition);
    }

    @NonNull
    @Override
    public String toString() {
        return "PositionData{position=" + position + ", rootPosition=" + rootPosition
                + ", replyPosition=" + replyPosition + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(rootPosition);
        dest.writeInt(replyPosition);
    }
}
