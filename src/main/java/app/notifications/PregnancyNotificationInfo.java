/*
 * Immutable, parcelable pregnancy notification data: a week number, title, body, image URL and
 * content link. Its Parcel layout is one int followed by four strings, and the Parcel constructor
 * must read them in the same order that writeToParcel writes them. Unlike the other notification
 * types, it reads every string without a null check.
 */
package app.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;


/**
 * Holds minimal information needed for building notifications.
 */
public final class PregnancyNotificationInfo implements Parcelable {

    /**
     * Android uses this creator to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PregnancyNotificationInfo> CREATOR = new Parcelable.Creator<PregnancyNotificationInfo>() {
        @Override
        public PregnancyNotificationInfo createFromParcel(Parcel parcel) {
            return new PregnancyNotificationInfo(parcel);
        }

        @Override
        public PregnancyNotificationInfo[] newArray(int size) {
            return new PregnancyNotificationInfo[size];
        }
    };

    public final int week;
    public final String title;
    public final String body;
    public final String imageUrl;
    public final String contentLink;

    /**
     * Week comes last in this parameter list but first in the Parcel layout; the two orders are
     * independent.
     */
    public PregnancyNotificationInfo(String title, String body, String imageUrl,
                                     String contentLink, int week) {
        this.week = week;
        this.title = title;
        this.imageUrl = imageUrl;
        this.body = body;
        this.contentLink = contentLink;
    }

    /**
     * Reads the week first and then title, body, image URL and content link; each may come back
     * null because nothing here checks them.
     */
    public PregnancyNotificationInfo(Parcel in) {
        this.week = in.readInt();
        this.title = in.readString();
        this.body = in.readString();
        this.imageUrl = in.readString();
        this.contentLink = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PregnancyNotificationInfo.class != o.getClass()) return false;

        PregnancyNotificationInfo that = (PregnancyNotificationInfo) o;

        // Title and body are dereferenced directly and must be non-null for equals to work; image
        // URL and content link use Objects.equals so null equals null.
        return week == that.week &&
                title.equals(that.title) &&
                body.equals(that.body) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(contentLink, that.contentLink);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares; Objects.hash handles null strings.
        return Objects.hash(week, title, body, imageUrl, contentLink);
    }

    @NonNull
    @Override
    public String toString() {
        // Quotes each string so that empty values stay visible; a null prints as 'null'.
        return "PregnancyNotificationInfo{" +
                "week=" + week +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentLink='" + contentLink + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: week, title, body, image URL, content
        // link.
        dest.writeInt(this.week);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.imageUrl);
        dest.writeString(this.contentLink);
    }
}
