/*
 * Models a feed group with its type, identifiers, styled title, counters, pin state, attachments,
 * an optional owner and a list of members, the latter two of type Reminder. groupType is fixed at
 * construction and parcelled as a GroupTypeCodec name. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change in step. Arrays are compared
 * and hashed by content through the Arrays helpers.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.ads2.Reminder;
import content.articles.ParcelableFactory2;
import util.IntValueHelper;

/**
 * Feed group.
 */
public final class Group2
        implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Group2> CREATOR = new ParcelableFactory2(14);

    public final int groupType;
    @Nullable
    public String groupId;
    @Nullable
    public CharSequence title;
    @Nullable
    public String subtitle;
    @Nullable
    public String link;
    @Nullable
    public String iconUrl;
    public boolean pinned;
    public long updatedAt;
    public int count;
    public int replyCount;
    public int position;
    public Attachment[] attachments;
    @Nullable
    public Reminder owner;
    /**
     * The type constructor sets it to Collections.emptyList(), which is immutable, so adding to it
     * throws UnsupportedOperationException; callers assign a new list instead.
     */
    @NonNull
    public List members;

    public Group2(int groupType) {
        this.groupType = groupType;
        this.members = Collections.emptyList();
    }

    public Group2(@NonNull Parcel parcel) {
        this.groupType = GroupTypeCodec.fromName(parcel.readString());
        this.groupId = parcel.readString();
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.subtitle = parcel.readString();
        this.link = parcel.readString();
        this.iconUrl = parcel.readString();
        this.pinned = parcel.readInt() != 0;
        this.updatedAt = parcel.readLong();
        this.count = parcel.readInt();
        this.replyCount = parcel.readInt();
        this.position = parcel.readInt();
        // createTypedArray yields null when a null array was written, so attachments may be null
        // after unparcelling.
        this.attachments = parcel.createTypedArray(Attachment.CREATOR);
        this.owner = ParcelWebUriUtils.readNullableParcelable(parcel,
                Reminder.class.getClassLoader(),
                Reminder.class);
        // members is read last, matching the writeList call at the end of writeToParcel.
        this.members = ParcelWebUriUtils.readParcelableList(parcel,
                Reminder.class.getClassLoader(),
                Reminder.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Group2 that = (Group2) o;
        // Attachments compare element by element with Arrays.equals, members with List.equals.
        return pinned == that.pinned &&
                updatedAt == that.updatedAt &&
                count == that.count &&
                replyCount == that.replyCount &&
                position == that.position &&
                groupType == that.groupType &&
                Objects.equals(groupId, that.groupId) &&
                Objects.equals(title, that.title) &&
                Objects.equals(subtitle, that.subtitle) &&
                Objects.equals(link, that.link) &&
                Objects.equals(iconUrl, that.iconUrl) &&
                Arrays.equals(attachments, that.attachments) &&
                Objects.equals(owner, that.owner) &&
                members.equals(that.members);
    }

    @Override
    public int hashCode() {
        // The array is left out of Objects.hash, which would hash it by identity, and folded in
        // with Arrays.hashCode instead to agree with the Arrays.equals check in equals.
        int result = Objects.hash(IntValueHelper.hashKey(groupType), groupId, title, subtitle, link, iconUrl,
                pinned, updatedAt, count, replyCount, position, owner, members);
        result = 31 * result + Arrays.hashCode(attachments);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "Group{" +
                "type=" + GroupTypeCodec.toDisplayString(groupType) +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GroupTypeCodec.nameOf(groupType));
        dest.writeString(groupId);
        TextUtils.writeToParcel(title, dest, flags);
        dest.writeString(subtitle);
        dest.writeString(link);
        dest.writeString(iconUrl);
        // writeBoolean stores an int, which the Parcel constructor reads back as true when
        // nonzero.
        dest.writeBoolean(pinned);
        dest.writeLong(updatedAt);
        dest.writeInt(count);
        dest.writeInt(replyCount);
        dest.writeInt(position);
        // Typed array of Attachment, read back with Attachment.CREATOR.
        dest.writeTypedArray(attachments, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, owner, flags);
        dest.writeList(members);
    }
}
