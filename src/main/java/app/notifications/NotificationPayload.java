/*
 * Immutable, parcelable notification payload for a week and day, carrying title, body, an optional
 * image URL, button text and content link. It can be built directly or rebuilt from a Parcel
 * through CREATOR. Its Parcel layout is two ints followed by five strings. Title and body must be
 * non-null when unparcelled; the other strings may be null.
 */
package app.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;


public final class NotificationPayload implements Parcelable {

    /**
     * Android uses this creator to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<NotificationPayload> CREATOR = new Parcelable.Creator<NotificationPayload>() {
        @Override
        public NotificationPayload createFromParcel(Parcel parcel) {
            return new NotificationPayload(parcel);
        }

        @Override
        public NotificationPayload[] newArray(int size) {
            return new NotificationPayload[size];
        }
    };

    public final int week;
    public final int day;
    public final String title;
    public final String body;
    public final String imageUrl;
    public final String buttonText;
    public final String contentLink;

    public NotificationPayload(int week, int day, String title, String body, String imageUrl,
                               String buttonText, String contentLink) {
        this.week = week;
        this.day = day;
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.buttonText = buttonText;
        this.contentLink = contentLink;
    }

    /**
     * Read order must stay identical to writeToParcel: week, day, title, body, image URL, button
     * text, content link.
     */
    public NotificationPayload(Parcel in) {
        this.week = in.readInt();
        this.day = in.readInt();
        String s = in.readString();
        //noinspection ConstantConditions
        Objects.requireNonNull(s);
        title = s;
        s = in.readString();
        //noinspection ConstantConditions
        Objects.requireNonNull(s);
        body = s;
        imageUrl = in.readString();
        buttonText = in.readString();
        contentLink = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NotificationPayload.class != o.getClass()) return false;
        NotificationPayload that = (NotificationPayload) o;
        // Title and body are dereferenced directly, relying on their non-null rule; the three
        // optional strings use Objects.equals so null matches null.
        return week == that.week &&
                day == that.day &&
                title.equals(that.title) &&
                body.equals(that.body) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(buttonText, that.buttonText) &&
                Objects.equals(contentLink, that.contentLink);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares; Objects.hash tolerates the optional
        // nulls.
        return Objects.hash(week, day, title, body, imageUrl, buttonText, contentLink);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the two ints first, matching the Parcel constructor's read order.
        dest.writeInt(this.week);
        dest.writeInt(this.day);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.imageUrl);
        dest.writeString(this.buttonText);
        dest.writeString(this.contentLink);
    }
}
