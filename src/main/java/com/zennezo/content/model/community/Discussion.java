/*
 * Describes one discussion thread: the group that holds it, its topic, message and link
 * identifiers, styled title and description text, counters, author, position and archive flag. The
 * group type is fixed in the constructor. Every other field starts at its default and is filled in
 * through chained setters. writeToParcel and the Parcel constructor go through the fields in one
 * shared order. Text fields go through TextUtils so that CharSequence content is kept. equals and
 * hashCode take every field into account.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

public class Discussion implements Parcelable {

    public static final Creator<Discussion> CREATOR = new Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel in) {
            return new Discussion(in);
        }

        @Override
        public Discussion[] newArray(int size) {
            return new Discussion[size];
        }
    };

    /**
     * This is the only final field. writeToParcel calls name() on it, so a Discussion built with a
     * null type throws NullPointerException when it is parceled.
     */
    public final GroupType mGroupType;

    public String mGroupId;
    /**
     * Kept as a CharSequence rather than a String, and parceled with TextUtils, so styled text
     * survives the trip.
     */
    public CharSequence mGroupTitle;

    public String mTopicId;
    public String mMessageId;
    public String mLink;

    public CharSequence mTitle;
    public CharSequence mDescription;

    public int mKudos;
    public int mRepliesCount;
    /**
     * A long is hashed by folding its two 32-bit halves together, as hashCode below shows.
     */
    public long mLastUpdatedDate;
    public Author mAuthor;
    public int mPosition;
    public boolean mIsArchived;

    public Discussion(GroupType groupType) {
        mGroupType = groupType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public GroupType getContentType() {
        return mGroupType;
    }

    @Nullable
    public Author getAuthor() {
        return mAuthor;
    }

    @Nullable
    public CharSequence getDescription() {
        return mDescription;
    }

    @NonNull
    public String getGroupGuid() {
        return mGroupId;
    }

    @Nullable
    public CharSequence getGroupTitle() {
        return mGroupTitle;
    }

    public int getKudos() {
        return mKudos;
    }

    public long getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    @NonNull
    public String getLink() {
        return mLink;
    }

    @NonNull
    @Deprecated
    public String getMessageId() {
        return mMessageId;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getRepliesCount() {
        return mRepliesCount;
    }

    @NonNull
    public CharSequence getTitle() {
        return mTitle;
    }

    @NonNull
    @Deprecated
    public String getTopicGuid() {
        return mTopicId;
    }

    public boolean isArchived() {
        return mIsArchived;
    }

    public Discussion setAuthor(@Nullable Author author) {
        mAuthor = author;
        return this;
    }

    public Discussion setDescription(@Nullable CharSequence description) {
        mDescription = description;
        return this;
    }

    public Discussion setGroupId(@NonNull String groupId) {
        mGroupId = groupId;
        return this;
    }

    public Discussion setGroupTitle(@Nullable CharSequence groupTitle) {
        mGroupTitle = groupTitle;
        return this;
    }

    public Discussion setIsArchived(boolean isArchived) {
        mIsArchived = isArchived;
        return this;
    }

    public Discussion setKudos(int kudos) {
        mKudos = kudos;
        return this;
    }

    public Discussion setLastUpdatedDate(long lastUpdatedDate) {
        mLastUpdatedDate = lastUpdatedDate;
        return this;
    }

    public Discussion setLink(@NonNull String link) {
        mLink = link;
        return this;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public Discussion setMessageId(@NonNull String messageId) {
        mMessageId = messageId;
        return this;
    }

    public Discussion setPosition(int position) {
        mPosition = position;
        return this;
    }

    public Discussion setRepliesCount(int repliesCount) {
        mRepliesCount = repliesCount;
        return this;
    }

    public Discussion setTitle(@NonNull CharSequence title) {
        mTitle = title;
        return this;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public Discussion setTopicId(@NonNull String topicId) {
        mTopicId = topicId;
        return this;
    }

    @Override
    public String toString() {
        // Prints every field; the author part uses Author.toString, which shows only the name.
        return "Discussion{" +
                "mGroupType=" + mGroupType +
                ", mGroupId='" + mGroupId + '\'' +
                ", mGroupTitle=" + mGroupTitle +
                ", mTopicId='" + mTopicId + '\'' +
                ", mMessageId='" + mMessageId + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mTitle=" + mTitle +
                ", mDescription=" + mDescription +
                ", mKudos=" + mKudos +
                ", mRepliesCount=" + mRepliesCount +
                ", mLastUpdatedDate=" + mLastUpdatedDate +
                ", mAuthor=" + mAuthor +
                ", mPosition=" + mPosition +
                ", mIsArchived=" + mIsArchived +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Discussion that = (Discussion) o;

        if (mKudos != that.mKudos) return false;
        if (mRepliesCount != that.mRepliesCount) return false;
        if (mLastUpdatedDate != that.mLastUpdatedDate) return false;
        if (mPosition != that.mPosition) return false;
        if (mIsArchived != that.mIsArchived) return false;
        // Enum constants are singletons, so comparing them by reference is enough.
        if (mGroupType != that.mGroupType) return false;
        if (mGroupId != null ? !mGroupId.equals(that.mGroupId) : that.mGroupId != null) return false;
        // The comparison relies on the CharSequence's own equals, so whether two styled texts
        // match depends on the class that holds them.
        if (mGroupTitle != null ? !mGroupTitle.equals(that.mGroupTitle) : that.mGroupTitle != null)
            return false;
        if (mTopicId != null ? !mTopicId.equals(that.mTopicId) : that.mTopicId != null)
            return false;
        if (mMessageId != null ? !mMessageId.equals(that.mMessageId) : that.mMessageId != null)
            return false;
        if (mLink != null ? !mLink.equals(that.mLink) : that.mLink != null) return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null)
            return false;
        return mAuthor != null ? mAuthor.equals(that.mAuthor) : that.mAuthor == null;

    }

    @Override
    public int hashCode() {
        int result = mGroupType != null ? mGroupType.hashCode() : 0;
        result = 31 * result + (mGroupId != null ? mGroupId.hashCode() : 0);
        result = 31 * result + (mGroupTitle != null ? mGroupTitle.hashCode() : 0);
        result = 31 * result + (mTopicId != null ? mTopicId.hashCode() : 0);
        result = 31 * result + (mMessageId != null ? mMessageId.hashCode() : 0);
        result = 31 * result + (mLink != null ? mLink.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + mKudos;
        result = 31 * result + mRepliesCount;
        // Folds the long into an int the same way Long.hashCode does. For example,
        // 0x0000000100000002 becomes 1 ^ 2 = 3.
        result = 31 * result + (int) (mLastUpdatedDate ^ (mLastUpdatedDate >>> 32));
        result = 31 * result + (mAuthor != null ? mAuthor.hashCode() : 0);
        result = 31 * result + mPosition;
        result = 31 * result + (mIsArchived ? 1 : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is stored by constant name. If the name no longer exists in GroupType when the
        // parcel is read, valueOf throws IllegalArgumentException.
        dest.writeString(mGroupType.name());
        dest.writeString(mGroupId);
        // TextUtils.writeToParcel keeps spans and also accepts null, which CHAR_SEQUENCE_CREATOR
        // reads back as null.
        TextUtils.writeToParcel(mGroupTitle, dest, flags);
        dest.writeString(mTopicId);
        dest.writeString(mMessageId);
        dest.writeString(mLink);
        TextUtils.writeToParcel(mTitle, dest, flags);
        TextUtils.writeToParcel(mDescription, dest, flags);
        dest.writeInt(mKudos);
        dest.writeInt(mRepliesCount);
        dest.writeLong(mLastUpdatedDate);
        // Writes the author's class name followed by its fields, or a null marker when there is no
        // author.
        dest.writeParcelable(mAuthor, flags);
        dest.writeInt(mPosition);
        // The boolean is written as an int, 1 or 0, and ParcelCompat.readBoolean reverses it.
        ParcelCompat.writeBoolean(dest, mIsArchived);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding a field means changing
     * both methods at the same position.
     */
    public Discussion(Parcel in) {
        // valueOf throws if the stored name does not match a GroupType constant.
        mGroupType = GroupType.valueOf(in.readString());
        mGroupId = in.readString();
        mGroupTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mTopicId = in.readString();
        mMessageId = in.readString();
        mLink = in.readString();
        mTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mDescription = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mKudos = in.readInt();
        mRepliesCount = in.readInt();
        mLastUpdatedDate = in.readLong();
        // Author's class loader is given so that the parcel can resolve the Author class when
        // rebuilding the object.
        mAuthor = in.readParcelable(Author.class.getClassLoader());
        mPosition = in.readInt();
        mIsArchived = ParcelCompat.readBoolean(in);
    }
}
