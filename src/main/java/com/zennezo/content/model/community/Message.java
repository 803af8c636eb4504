/*
 * Represents one community message or reply as a mutable value with chaining setters, equality
 * over every field, and Parcelable support. contentType is fixed at construction. images becomes
 * an empty array when null is passed to setImages or read from a parcel; a Message that is never
 * given images keeps null. writeToParcel and the Parcel constructor must keep the same field
 * order. The enum travels by name, so a name that GroupType does not know makes reading fail.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import java.util.Arrays;

public class Message implements Parcelable {
    @NonNull
    public final GroupType contentType;
    /**
     * Identifies this message; its getter promises a non-null value once it is set.
     */
    public String guid;
    /**
     * Nullable; used to point at another message, going by the nullable getter.
     */
    public String rootGuid;
    /**
     * Kept as a CharSequence so that TextUtils can parcel it along with the spans it supports.
     */
    public CharSequence text;
    public int repliesCount;
    public long lastPostDate;
    public long publishedDate;
    public Author author;
    public Author replyToAuthor;
    public boolean hidden;
    /**
     * Null only if never set, because setImages and the Parcel constructor both put an empty array
     * in place of null.
     */
    public String[] images;
    public String previewLink;

    public Message(@NonNull GroupType contentType) {
        this.contentType = contentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Message message = (Message) o;
        // images is compared element by element with Arrays.equals, not by reference.
        return repliesCount == message.repliesCount &&
                lastPostDate == message.lastPostDate &&
                publishedDate == message.publishedDate &&
                hidden == message.hidden &&
                contentType == message.contentType &&
                ObjectsCompat.equals(guid, message.guid) &&
                ObjectsCompat.equals(rootGuid, message.rootGuid) &&
                ObjectsCompat.equals(text, message.text) &&
                ObjectsCompat.equals(author, message.author) &&
                ObjectsCompat.equals(replyToAuthor, message.replyToAuthor) &&
                ObjectsCompat.equals(previewLink, message.previewLink) &&
                Arrays.equals(images, message.images);
    }

    @NonNull
    public Author getAuthor() {
        return author;
    }

    @NonNull
    public GroupType getContentType() {
        return contentType;
    }

    @NonNull
    public String getGuid() {
        return guid;
    }

    @NonNull
    public String[] getImages() {
        return images;
    }

    public long getLastPostDate() {
        return lastPostDate;
    }

    @Nullable
    public String getPreviewLink() {
        return previewLink;
    }

    public long getPublishedDate() {
        return publishedDate;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    @Nullable
    public Author getReplyToAuthor() {
        return replyToAuthor;
    }

    @Nullable
    public String getRootGuid() {
        return rootGuid;
    }

    @NonNull
    public CharSequence getText() {
        return text;
    }

    @Override
    public int hashCode() {
        int result = ObjectsCompat.hash(contentType, guid, rootGuid, text, repliesCount,
                lastPostDate, publishedDate, author, replyToAuthor, hidden, previewLink);
        // images is hashed by content and folded in separately because ObjectsCompat.hash would
        // hash the array by identity. That keeps hashCode consistent with equals.
        result = 31 * result + Arrays.hashCode(images);
        return result;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Message setAuthor(@NonNull Author author) {
        this.author = author;
        return this;
    }

    public Message setGuid(@NonNull String guid) {
        this.guid = guid;
        return this;
    }

    public Message setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public Message setImages(@Nullable String[] images) {
        // After this call getImages never returns null.
        this.images = images != null ? images : new String[0];
        return this;
    }

    public Message setLastPostDate(long lastActivityDate) {
        this.lastPostDate = lastActivityDate;
        return this;
    }

    public Message setPreviewLink(@Nullable String previewLink) {
        this.previewLink = previewLink;
        return this;
    }

    public Message setPublishedDate(long publishedDate) {
        this.publishedDate = publishedDate;
        return this;
    }

    @NonNull
    public Message setRepliesCount(int repliesCount) {
        this.repliesCount = repliesCount;
        return this;
    }

    public Message setReplyToAuthor(@Nullable Author replyToAuthor) {
        this.replyToAuthor = replyToAuthor;
        return this;
    }

    public Message setRootGuid(@Nullable String rootGuid) {
        this.rootGuid = rootGuid;
        return this;
    }

    public Message setText(@NonNull CharSequence text) {
        this.text = text;
        return this;
    }

    @Override
    public String toString() {
        // Shows only the text and leaves out the other fields.
        return "Message{" +
                "text='" + text + '\'' +
                '}';
    }

    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by enum name and read back with GroupType.valueOf in the Parcel constructor.
        dest.writeString(contentType.name());
        dest.writeString(guid);
        dest.writeString(rootGuid);
        // TextUtils writes the text together with the spans it knows how to parcel, and
        // CHAR_SEQUENCE_CREATOR reads it back.
        TextUtils.writeToParcel(text, dest, flags);
        dest.writeInt(repliesCount);
        dest.writeLong(lastPostDate);
        dest.writeLong(publishedDate);
        // writeParcelable records each author's class so readParcelable can rebuild it, and it
        // also carries a null author.
        dest.writeParcelable(author, flags);
        dest.writeParcelable(replyToAuthor, flags);
        ParcelCompat.writeBoolean(dest, hidden);
        dest.writeStringArray(images);
        dest.writeString(previewLink);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any change to one side has
     * to be made on the other as well.
     */
    public Message(Parcel in) {
        // Unlike Newsletter, an unknown or missing name throws here instead of falling back to
        // UNKNOWN.
        this.contentType = GroupType.valueOf(in.readString());
        this.guid = in.readString();
        this.rootGuid = in.readString();
        this.text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.repliesCount = in.readInt();
        this.lastPostDate = in.readLong();
        this.publishedDate = in.readLong();
        // Author's class loader lets readParcelable resolve the app class instead of the framework
        // one.
        ClassLoader cl = Author.class.getClassLoader();
        this.author = in.readParcelable(cl);
        this.replyToAuthor = in.readParcelable(cl);
        this.hidden = ParcelCompat.readBoolean(in);
        // createStringArray gives null when a null array was written, so the empty-array fallback
        // applies.
        String[] images = in.createStringArray();
        this.images = images != null ? images : new String[0];
        this.previewLink = in.readString();
    }

    /**
     * The Parcelable contract needs this creator so Android can rebuild Message instances and
     * arrays of them.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
