/*
 * Models a feed post tied to a group: identifiers, a link, styled title and description text,
 * counters, an optional Author, a list position and an archived flag. The groupType is fixed at
 * construction and is turned to and from a string with GroupTypeCodec when parcelled. The Parcel
 * constructor reads exactly the sequence writeToParcel writes, so both must change together.
 * equals and hashCode cover every field, with groupType hashed through IntValueHelper.hashKey.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

import content.articles.ParcelableFactory2;
import util.IntValueHelper;

/**
 * Feed post.
 */
public final class Discussion implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Discussion> CREATOR = new ParcelableFactory2(13);

    /**
     * Only final field; the other fields are set directly by callers after construction.
     */
    public final int groupType;
    @Nullable
    public String groupId;
    @Nullable
    public CharSequence groupTitle;
    @Nullable
    public String topicId;
    public String messageId;
    @Nullable
    public String link;
    @Nullable
    public CharSequence title;
    @Nullable
    public CharSequence description;
    public int kudos;
    public int repliesCount;
    public long lastUpdatedDate;
    @Nullable
    public Author author;
    public int position;
    public boolean archived;

    public Discussion(int groupType) {
        this.groupType = groupType;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a mismatch in order or type shifts
     * every later read.
     */
    public Discussion(Parcel parcel) {
        this.groupType = GroupTypeCodec.fromName(parcel.readString());
        this.groupId = parcel.readString();
        // CharSequence fields use the TextUtils creator, paired with TextUtils.writeToParcel on
        // the write side, instead of readString.
        this.groupTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.topicId = parcel.readString();
        this.messageId = parcel.readString();
        this.link = parcel.readString();
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.description = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.kudos = parcel.readInt();
        this.repliesCount = parcel.readInt();
        this.lastUpdatedDate = parcel.readLong();
        // The nullable author uses the ParcelWebUriUtils read helper that matches
        // writeNullableParcelable in writeToParcel.
        this.author = ParcelWebUriUtils.readNullableParcelable(parcel,
                Author.class.getClassLoader(),
                Author.class);
        this.position = parcel.readInt();
        // writeBoolean stores the flag as an int, so any nonzero value reads back as true.
        this.archived = parcel.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Discussion that = (Discussion) o;
        return kudos == that.kudos &&
                repliesCount == that.repliesCount &&
                lastUpdatedDate == that.lastUpdatedDate &&
                position == that.position &&
                archived == that.archived &&
                groupType == that.groupType &&
                Objects.equals(groupId, that.groupId) &&
                Objects.equals(groupTitle, that.groupTitle) &&
                Objects.equals(topicId, that.topicId) &&
                Objects.equals(messageId, that.messageId) &&
                Objects.equals(link, that.link) &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(author, that.author);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal posts give equal hash codes.
        return Objects.hash(IntValueHelper.hashKey(groupType), groupId, groupTitle, topicId, messageId,
                link, title, description, kudos, repliesCount, lastUpdatedDate,
                author, position, archived);
    }

    @NonNull
    @Override
    public String toString() {
        return "Discussion{" +
                "mGroupType=" + GroupTypeCodec.toDisplayString(groupType) +
                ", mGroupId='" + groupId + '\'' +
                ", mGroupTitle=" + groupTitle +
                ", mTopicId='" + topicId + '\'' +
                ", mMessageId='" + messageId + '\'' +
                ", mLink='" + link + '\'' +
                ", mTitle=" + title +
                ", mDescription=" + description +
                ", mKudos=" + kudos +
                ", mRepliesCount=" + repliesCount +
                ", mLastUpdatedDate=" + lastUpdatedDate +
                ", mAuthor=" + author +
                ", mPosition=" + position +
                ", mIsArchived=" + archived +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes out as its codec name, which the Parcel constructor maps back with
        // GroupTypeCodec.fromName.
        dest.writeString(GroupTypeCodec.nameOf(groupType));
        dest.writeString(groupId);
        TextUtils.writeToParcel(groupTitle, dest, flags);
        dest.writeString(topicId);
        dest.writeString(messageId);
        dest.writeString(link);
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(description, dest, flags);
        dest.writeInt(kudos);
        dest.writeInt(repliesCount);
        dest.writeLong(lastUpdatedDate);
        ParcelWebUriUtils.writeNullableParcelable(dest, author, flags);
        dest.writeInt(position);
        // Last field written; adding a field means writing it here and reading it at the same
        // position in the Parcel constructor.
        dest.writeBoolean(archived);
    }
}
