/*
 * Represents one discussion topic in a group as a mutable value with chaining setters, equality
 * over every field, and Parcelable support. contentType is fixed at construction. tags is a final
 * list owned by the topic: setTags replaces its contents rather than the reference, and getTags
 * returns that same list. writeToParcel and the Parcel constructor must keep one field order. The
 * Parcel constructor appends the tags into the list that the field initialiser created.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Topic implements Parcelable {
    @NonNull
    public final GroupType contentType;
    @NonNull
    public final List<Tag> tags = new ArrayList<>();
    public String guid;
    /**
     * Nullable, per its getter, unlike guid.
     */
    public String topicUid;
    public String groupGuid;
    public String title;
    public String groupTitle;
    public String link;
    public boolean pinned;
    public long lastPostDate;
    public int postsCount;
    public Author author;
    public boolean archived;
    public String contentPreview;
    public boolean hidden;

    public Topic(@NonNull GroupType contentType) {
        this.contentType = contentType;
    }

    @NonNull
    public Author getAuthor() {
        return author;
    }

    public String getContentPreview() {
        return contentPreview;
    }

    @NonNull
    public GroupType getContentType() {
        return contentType;
    }

    @NonNull
    public String getGroupGuid() {
        return groupGuid;
    }

    @NonNull
    public String getGroupTitle() {
        return groupTitle;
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

    public int getPostsCount() {
        return postsCount;
    }

    /**
     * Returns the topic's own list, so edits made through it change equals and hashCode.
     */
    @NonNull
    public List<Tag> getTags() {
        return tags;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getTopicUid() {
        return topicUid;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPinned() {
        return pinned;
    }

    public Topic setAuthor(@NonNull Author author) {
        this.author = author;
        return this;
    }

    public Topic setContentPreview(String contentPreview) {
        this.contentPreview = contentPreview;
        return this;
    }

    public Topic setGroupGuid(@NonNull String groupGuid) {
        this.groupGuid = groupGuid;
        return this;
    }

    public Topic setGroupTitle(@NonNull String groupTitle) {
        this.groupTitle = groupTitle;
        return this;
    }

    public Topic setGuid(@NonNull String guid) {
        this.guid = guid;
        return this;
    }

    public Topic setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public Topic setIsArchived(boolean isArchived) {
        this.archived = isArchived;
        return this;
    }

    public Topic setLastPostDate(long lastPostDate) {
        this.lastPostDate = lastPostDate;
        return this;
    }

    public Topic setLink(@NonNull String link) {
        this.link = link;
        return this;
    }

    public Topic setPinned(boolean pinned) {
        this.pinned = pinned;
        return this;
    }

    public Topic setPostsCount(int postsCount) {
        this.postsCount = postsCount;
        return this;
    }

    public Topic setTags(@Nullable List<Tag> tags) {
        // Clears first, so passing null leaves the topic with no tags instead of keeping the old
        // ones.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        return this;
    }

    public Topic setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    public Topic setTopicUid(@Nullable String topicUid) {
        this.topicUid = topicUid;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Topic topic = (Topic) o;
        // Compares tags as lists, so tag order matters. The result also depends on how Tag and
        // Author define equality.
        return pinned == topic.pinned &&
                lastPostDate == topic.lastPostDate &&
                postsCount == topic.postsCount &&
                archived == topic.archived &&
                hidden == topic.hidden &&
                contentType == topic.contentType &&
                Objects.equals(guid, topic.guid) &&
                Objects.equals(topicUid, topic.topicUid) &&
                Objects.equals(groupGuid, topic.groupGuid) &&
                Objects.equals(title, topic.title) &&
                Objects.equals(groupTitle, topic.groupTitle) &&
                Objects.equals(link, topic.link) &&
                Objects.equals(author, topic.author) &&
                Objects.equals(contentPreview, topic.contentPreview) &&
                Objects.equals(tags, topic.tags);
    }

    @Override
    public int hashCode() {
        // Hashes the same fifteen fields that equals compares, so equal topics hash alike.
        return Objects.hash(
                contentType, guid, topicUid, groupGuid, title,
                groupTitle, link, pinned, hidden, lastPostDate, postsCount, author, archived,
                contentPreview, tags);
    }

    @Override
    public String toString() {
        // Shows only the content type and title.
        return "Topic{" +
                "groupType=" + contentType +
                ", title='" + title + '\'' +
                '}';
    }

    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by enum name; the Parcel constructor reads it with valueOf, which throws on a
        // name it does not know.
        dest.writeString(contentType.name());
        dest.writeString(guid);
        dest.writeString(topicUid);
        dest.writeString(groupGuid);
        dest.writeString(title);
        dest.writeString(groupTitle);
        dest.writeString(link);
        ParcelCompat.writeBoolean(dest, pinned);
        dest.writeLong(lastPostDate);
        dest.writeInt(postsCount);
        // A null author is also written; the Parcel constructor reads this with Author's class
        // loader.
        dest.writeParcelable(author, flags);
        ParcelCompat.writeBoolean(dest, archived);
        dest.writeString(contentPreview);
        ParcelCompat.writeBoolean(dest, hidden);
        // Tags go last as a typed list, matching the final read in the Parcel constructor.
        dest.writeTypedList(tags);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods together.
     */
    public Topic(Parcel in) {
        this.contentType = GroupType.valueOf(in.readString());
        this.guid = in.readString();
        this.topicUid = in.readString();
        this.groupGuid = in.readString();
        this.title = in.readString();
        this.groupTitle = in.readString();
        this.link = in.readString();
        this.pinned = ParcelCompat.readBoolean(in);
        this.lastPostDate = in.readLong();
        this.postsCount = in.readInt();
        // Author's class loader is needed for readParcelable to resolve the app class.
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.archived = ParcelCompat.readBoolean(in);
        this.contentPreview = in.readString();
        this.hidden = ParcelCompat.readBoolean(in);
        // readTypedList fills the list created by the field initialiser. Because that list starts
        // empty, it ends up holding exactly the tags that were written.
        in.readTypedList(tags, Tag.CREATOR);
    }

    /**
     * The Parcelable contract needs this creator so Android can rebuild Topic instances and arrays
     * of them.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
