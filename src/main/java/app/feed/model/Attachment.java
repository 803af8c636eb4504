/*
 * Holds one attachment of a feed post as five public string fields, of which url and mimeType
 * carry no @Nullable mark. Two attachments are equal when all five fields match, and writeToParcel
 * emits them in a fixed order that any reader must follow.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Objects;

import content.articles.ParcelableFactory2;

/**
 * Feed post attachments.
 */
public final class Attachment
        implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Attachment> CREATOR = new ParcelableFactory2(12);

    @Nullable
    public String name;
    public String url;
    public String mimeType;
    @Nullable
    public String thumbnailUrl;
    @Nullable
    public String caption;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Attachment that = (Attachment) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(url, that.url) &&
                Objects.equals(mimeType, that.mimeType) &&
                Objects.equals(thumbnailUrl, that.thumbnailUrl) &&
                Objects.equals(caption, that.caption);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url, mimeType, thumbnailUrl, caption);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: name, url, mimeType, thumbnailUrl, caption;
        // changing it breaks any parcel reader for this type.
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(mimeType);
        dest.writeString(thumbnailUrl);
        dest.writeString(caption);
    }
}
