package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

/**
 * The community notification switches: replies, comments on a discussion and comments on a
 * bookmarked discussion. 0 is on, any other value is off, and Integer.MIN_VALUE is unset.
 */
public final class NotificationSettings implements Parcelable {
    public static final Creator<NotificationSettings> CREATOR = new RecapParcelCreator(26);

    public int reply;
    public int comment;
    public int bookmarks;

    /**
     * Starts every switch unset, so a request built from it sends only the switches set later.
     */
    public NotificationSettings() {
        reply = Integer.MIN_VALUE;
        comment = Integer.MIN_VALUE;
        bookmarks = Integer.MIN_VALUE;
    }

    // Leaves every field at its default value.
    public NotificationSettings(int i) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotificationSettings that = (NotificationSettings) o;
        return reply == that.reply &&
                comment == that.comment &&
                bookmarks == that.bookmarks;
    }

    @Override
    public int hashCode() {
        return Objects.hash(reply, comment, bookmarks);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order RecapParcelCreator reads them in.
        dest.writeInt(this.reply);
        dest.writeInt(this.comment);
        dest.writeInt(this.bookmarks);
    }
}
