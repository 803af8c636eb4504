/*
 * Immutable value holding one post-registration notification entry, with Parcelable support so it
 * can be written to and read from a Parcel. The Parcel constructor and writeToParcel use the same
 * field order, and equals and hashCode cover all six fields.
 */
package app.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One post-registration notification of the server config: shown the given day after
 * registration, for one notification type.
 */
public final class PostRegNotification implements Parcelable {

    /**
     * Used by Parcel readers to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<PostRegNotification> CREATOR =
            new Parcelable.Creator<PostRegNotification>() {
                @Override
                public PostRegNotification createFromParcel(Parcel in) {
                    return new PostRegNotification(in);
                }

                @Override
                public PostRegNotification[] newArray(int size) {
                    return new PostRegNotification[size];
                }
            };

    public final int notificationType;
    public final int day;
    public final String trackingTopic;
    public final String title;
    public final String body;
    public final String contentLink;

    public PostRegNotification(int notificationType, int day, String trackingTopic, String title,
                               String body, String contentLink) {
        this.notificationType = notificationType;
        this.day = day;
        this.trackingTopic = trackingTopic;
        this.title = title;
        this.body = body;
        this.contentLink = contentLink;
    }

    /**
     * Must read in exactly the order writeToParcel writes: type, day, tracking topic, title, body,
     * content link; any of the four strings may come back null.
     */
    public PostRegNotification(Parcel in) {
        this.notificationType = in.readInt();
        this.day = in.readInt();
        this.trackingTopic = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.contentLink = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationType);
        dest.writeInt(day);
        dest.writeString(trackingTopic);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(contentLink);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class check rather than instanceof; since the class is final, the two give the
        // same answer.
        if (o == null || PostRegNotification.class != o.getClass()) return false;
        PostRegNotification that = (PostRegNotification) o;
        // Objects.equals treats two null strings as equal, so entries with no content link still
        // compare by their other fields.
        return notificationType == that.notificationType
                && day == that.day
                && Objects.equals(trackingTopic, that.trackingTopic)
                && Objects.equals(title, that.title)
                && Objects.equals(body, that.body)
                && Objects.equals(contentLink, that.contentLink);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always hash alike.
        return Objects.hash(notificationType, day, trackingTopic, title, body, contentLink);
    }
}
