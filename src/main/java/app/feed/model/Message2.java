/*
 * Models a feed message: its type, ids, styled text, kudos count, timestamps, author and reply
 * target, an edited flag, attachment URLs, a link and optional media metadata. The messageType is
 * parcelled as a GroupTypeCodec name, the same codec the group and post types use. The Parcel
 * constructor mirrors the field order of writeToParcel, and attachmentUrls is compared and hashed
 * by content.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Arrays;
import java.util.Objects;

import content.articles.ParcelableFactory;
import util.IntValueHelper;

/**
 * Feed message.
 */
public final class Message2
        implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Message2> CREATOR = new ParcelableFactory(14);

    public final int messageType;
    @Nullable
    public String messageId;
    @Nullable
    public String threadId;
    @Nullable
    public CharSequence text;
    public int kudos;
    public long createdAt;
    public long updatedAt;
    @Nullable
    public Author author;
    @Nullable
    public Author replyTo;
    public boolean edited;
    @Nullable
    public String[] attachmentUrls;
    @Nullable
    public String linkUrl;
    @Nullable
    public Metadata2 media;

    /**
     * Only messageType is set; every other field keeps its default until callers assign it.
     */
    public Message2(int messageType) {
        this.messageType = messageType;
    }

    public Message2(@NonNull Parcel parcel) {
        this.messageType = GroupTypeCodec.fromName(parcel.readString());
        this.messageId = parcel.readString();
        this.threadId = parcel.readString();
        this.text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.kudos = parcel.readInt();
        this.createdAt = parcel.readLong();
        this.updatedAt = parcel.readLong();
        // One class loader serves both Author reads; author and replyTo are read in the same order
        // they are written.
        ClassLoader loader = Author.class.getClassLoader();
        this.author = ParcelWebUriUtils.readNullableParcelable(parcel,
                loader,
                Author.class);
        this.replyTo = ParcelWebUriUtils.readNullableParcelable(parcel,
                loader,
                Author.class);
        this.edited = parcel.readInt() != 0;
        this.attachmentUrls = parcel.createStringArray();
        // A null array on the wire comes back as an empty one, so attachmentUrls is non-null after
        // unparcelling even though the field allows null.
        if (this.attachmentUrls == null) {
            this.attachmentUrls = new String[0];
        }
        this.linkUrl = parcel.readString();
        // Media comes last, after linkUrl, exactly as writeToParcel places it.
        this.media = ParcelWebUriUtils.readNullableParcelable(parcel,
                Metadata2.class.getClassLoader(),
                Metadata2.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message2 collections = (Message2) o;
        return kudos == collections.kudos &&
                createdAt == collections.createdAt &&
                updatedAt == collections.updatedAt &&
                edited == collections.edited &&
                messageType == collections.messageType &&
                Objects.equals(messageId, collections.messageId) &&
                Objects.equals(threadId, collections.threadId) &&
                Objects.equals(text, collections.text) &&
                Objects.equals(author, collections.author) &&
                Objects.equals(replyTo, collections.replyTo) &&
                Objects.equals(linkUrl, collections.linkUrl) &&
                Arrays.equals(attachmentUrls, collections.attachmentUrls) &&
                Objects.equals(media, collections.media);
    }

    @Override
    public int hashCode() {
        // attachmentUrls is kept out of Objects.hash, where an array would hash by identity, and
        // added with Arrays.hashCode to agree with Arrays.equals in equals.
        int result = Objects.hash(IntValueHelper.hashKey(messageType), messageId, threadId, text, kudos, createdAt,
                updatedAt, author, replyTo, edited, linkUrl, media);
        result = 31 * result + Arrays.hashCode(attachmentUrls);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only the text, not ids or authors.
        return "Message{" +
                "text='" + text + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GroupTypeCodec.nameOf(messageType));
        dest.writeString(messageId);
        dest.writeString(threadId);
        TextUtils.writeToParcel(text, dest, flags);
        dest.writeInt(kudos);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        ParcelWebUriUtils.writeNullableParcelable(dest, author, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, replyTo, flags);
        // Stored as an int and read back with readInt() != 0.
        dest.writeBoolean(edited);
        // writeStringArray also accepts a null array, which the reader then turns into an empty
        // array.
        dest.writeStringArray(attachmentUrls);
        dest.writeString(linkUrl);
        ParcelWebUriUtils.writeNullableParcelable(dest, media, flags);
    }
}
