/*
 * Immutable, parcelable notification text and links for a given pregnancy week, day and trimester.
 * One constructor builds it directly; the other rebuilds it from a Parcel. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them: three ints, then six strings.
 * Title, body and footer must be non-null when read from a Parcel, while image URL, button text
 * and content link may be null.
 */
package app.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;


public final class NotificationContent implements Parcelable {

    /**
     * Android uses this creator to rebuild instances when they cross a Parcel boundary, for
     * example inside the entry command that stores notification history.
     */
    public static final Parcelable.Creator<NotificationContent> CREATOR = new Parcelable.Creator<NotificationContent>() {
        @Override
        public NotificationContent createFromParcel(Parcel parcel) {
            return new NotificationContent(parcel);
        }

        @Override
        public NotificationContent[] newArray(int size) {
            return new NotificationContent[size];
        }
    };

    public final String title;
    public final String body;
    public final String imageUrl;
    public final String buttonText;
    public final String contentLink;
    public final int week;
    public final int day;
    public final int trimester;
    public final String footer;

    /**
     * No null checks happen here, so the non-null rule for title, body and footer is enforced only
     * on the Parcel path.
     */
    public NotificationContent(String title, String body, String imageUrl, String buttonText,
                               String contentLink, int week, int day, int trimester,
                               String footer) {
        this.week = week;
        this.day = day;
        this.trimester = trimester;
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.buttonText = buttonText;
        this.contentLink = contentLink;
        this.footer = footer;
    }

    /**
     * Reads week, day and trimester first and then the strings in write order; changing either
     * side alone would shift every later field.
     */
    public NotificationContent(Parcel in) {
        this.week = in.readInt();
        this.day = in.readInt();
        this.trimester = in.readInt();
        String s = in.readString();
        //noinspection ConstantConditions
        Objects.requireNonNull(s);
        title = s;
        s = in.readString();
        //noinspection ConstantConditions
        Objects.requireNonNull(s);
        body = s;
        // These three strings may legitimately be null, so they are read without a check.
        imageUrl = in.readString();
        buttonText = in.readString();
        contentLink = in.readString();
        s = in.readString();
        //noinspection ConstantConditions
        Objects.requireNonNull(s);
        footer = s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NotificationContent.class != o.getClass()) return false;
        NotificationContent that = (NotificationContent) o;
        // Title and body are compared with equals on this object's values, so they are expected to
        // be non-null; the optional strings and footer go through Objects.equals, which treats two
        // nulls as equal.
        return week == that.week &&
                day == that.day &&
                trimester == that.trimester &&
                title.equals(that.title) &&
                body.equals(that.body) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(buttonText, that.buttonText) &&
                Objects.equals(contentLink, that.contentLink) &&
                Objects.equals(footer, that.footer);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, and it covers the same nine fields as equals, which keeps
        // equal objects' hashes equal.
        return Objects.hash(week, day, trimester, title, body, imageUrl, buttonText, contentLink,
                footer);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints are written before the strings to match the read order in the Parcel
        // constructor.
        dest.writeInt(this.week);
        dest.writeInt(this.day);
        dest.writeInt(this.trimester);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.imageUrl);
        dest.writeString(this.buttonText);
        dest.writeString(this.contentLink);
        dest.writeString(this.footer);
    }
}
