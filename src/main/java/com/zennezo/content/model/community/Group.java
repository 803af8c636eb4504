/*
 * Describes a community group or board: its type, id, styled title, description, cover image,
 * link, visibility, counters, position, categories, owner and leaders. The type is fixed when the
 * object is built, leaders start as an empty list, and the other fields are filled in through
 * chained setters. writeToParcel and the Parcel constructor go through the fields in one shared
 * order. equals and hashCode cover every field and compare the categories array by its contents.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.CommunityUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Group implements Parcelable {
    /**
     * Android calls this to rebuild a Group from a Parcel.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * Set once in the constructor and written to the parcel by its constant name.
     */
    @NonNull
    public final GroupType contentType;

    @NonNull
    public String guid;
    @NonNull
    public CharSequence title;
    @Nullable
    public String description;
    @Nullable
    public String coverImageUrl;
    @NonNull
    public String link;

    public boolean isPublic;
    public long lastPostDate;
    public int messagesCount;
    public int membersCount;
    public int position;
    @Nullable
    public Category[] categories;

    @Nullable
    public CommunityUser groupOwner;
    /**
     * Starts as an immutable empty list until setGroupLeaders or unparceling replaces it.
     */
    @NonNull
    public List<CommunityUser> groupLeaders;

    public Group(@NonNull GroupType contentType) {
        this.contentType = contentType;
        this.groupLeaders = Collections.emptyList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Group group = (Group) o;

        // Primitive fields are compared first. Categories go through Arrays.equals because array
        // equals would only test identity, so two arrays holding equal categories in the same
        // order match.
        return isPublic == group.isPublic
                && lastPostDate == group.lastPostDate
                && messagesCount == group.messagesCount
                && membersCount == group.membersCount
                && position == group.position
                && contentType == group.contentType
                && ObjectsCompat.equals(guid, group.guid)
                && ObjectsCompat.equals(title, group.title)
                && ObjectsCompat.equals(description, group.description)
                && ObjectsCompat.equals(coverImageUrl, group.coverImageUrl)
                && ObjectsCompat.equals(link, group.link)
                && Arrays.equals(categories, group.categories)
                && ObjectsCompat.equals(groupOwner, group.groupOwner)
                && groupLeaders.equals(group.groupLeaders);
    }

    @Override
    public int hashCode() {
        // Hashes every field except categories, then multiplies that by 31 and adds
        // Arrays.hashCode(categories), which depends on contents and gives 0 for a null array.
        // This keeps the hash consistent with equals.
        return ObjectsCompat.hash(
                contentType,
                guid, title, description,
                coverImageUrl, link,
                isPublic,
                lastPostDate,
                messagesCount, membersCount, position,
                groupOwner,
                groupLeaders) * 31 + Arrays.hashCode(categories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentType.name());
        dest.writeString(guid);
        TextUtils.writeToParcel(title, dest, flags);
        dest.writeString(description);
        dest.writeString(coverImageUrl);
        dest.writeString(link);
        ParcelCompat.writeBoolean(dest, isPublic);
        dest.writeLong(lastPostDate);
        dest.writeInt(messagesCount);
        dest.writeInt(membersCount);
        dest.writeInt(position);
        // Writes the length and then each Category's fields, without class names; a null array is
        // written as -1, and createTypedArray turns that back into null.
        dest.writeTypedArray(categories, flags);
        dest.writeParcelable(groupOwner, flags);
        // The leaders go through writeList and are read back with readArrayList.
        dest.writeList(groupLeaders);
    }

    public Group(Parcel in) {
        // Throws IllegalArgumentException if the stored name is not a current GroupType constant.
        contentType = GroupType.valueOf(in.readString());
        guid = in.readString();
        // Reads the title written by TextUtils.writeToParcel, spans included.
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        description = in.readString();
        coverImageUrl = in.readString();
        link = in.readString();
        isPublic = ParcelCompat.readBoolean(in);
        lastPostDate = in.readLong();
        messagesCount = in.readInt();
        membersCount = in.readInt();
        position = in.readInt();
        // Category.CREATOR must be given here, because writeTypedArray did not record the element
        // class.
        categories = in.createTypedArray(Category.CREATOR);
        groupOwner = in.readParcelable(CommunityUser.class.getClassLoader());
        // Yields a new mutable ArrayList, unlike the immutable empty list that the type
        // constructor sets.
        groupLeaders = in.readArrayList(CommunityUser.class.getClassLoader());
    }

    @Nullable
    public Category[] getCategories() {
        // Returns the array itself, so changes a caller makes to it also change this group.
        return categories;
    }

    @NonNull
    public GroupType getContentType() {
        return contentType;
    }

    @Nullable
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    public List<CommunityUser> getGroupLeaders() {
        // Returns the stored list itself, not a copy.
        return groupLeaders;
    }

    @Nullable
    public CommunityUser getGroupOwner() {
        return groupOwner;
    }

    @NonNull
    public String getGuid() {
        return guid;
    }

    public long getLastPostDate() {
        return lastPostDate;
    }

    @NonNull
    public String getLink() {
        return link;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public int getPosition() {
        return position;
    }

    @NonNull
    public CharSequence getTitle() {
        return title;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public Group setCategories(@Nullable Category[] categories) {
        this.categories = categories;
        return this;
    }

    public Group setCoverImageUrl(@Nullable String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
        return this;
    }

    public Group setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    public Group setGroupLeaders(@NonNull List<CommunityUser> groupLeaders) {
        this.groupLeaders = groupLeaders;
        return this;
    }

    public Group setGroupOwner(@Nullable CommunityUser groupOwner) {
        this.groupOwner = groupOwner;
        return this;
    }

    public Group setGuid(@NonNull String guid) {
        this.guid = guid;
        return this;
    }

    public Group setLastPostDate(long lastPostDate) {
        this.lastPostDate = lastPostDate;
        return this;
    }

    public Group setLink(@NonNull String link) {
        this.link = link;
        return this;
    }

    public Group setMembersCount(int membersCount) {
        this.membersCount = membersCount;
        return this;
    }

    public Group setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
        return this;
    }

    public Group setPosition(int position) {
        this.position = position;
        return this;
    }

    public Group setPublic(boolean aPublic) {
        isPublic = aPublic;
        return this;
    }

    public Group setTitle(@NonNull CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the type and title.
        return "Group{" +
                "type=" + contentType +
                ", title='" + title + '\'' +
                '}';
    }
}
