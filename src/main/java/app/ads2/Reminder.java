/*
 * Plain holder for a reminder's timestamp, text, link, thumbnail and sent flag. It is parceled
 * field by field and read back by the shared CREATOR. equals and hashCode use the same six fields,
 * so they stay consistent.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

public final class Reminder implements Parcelable {
    public long timestamp;
    public String title;
    public String description;
    public String url;
    public String thumbnail;
    public boolean isSent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Reminder reminder = (Reminder) o;
        return timestamp == reminder.timestamp && isSent == reminder.isSent && Objects.equals(title, reminder.title) && Objects.equals(description, reminder.description) && Objects.equals(url, reminder.url) && Objects.equals(thumbnail, reminder.thumbnail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, isSent, title, description, url, thumbnail);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in declaration order, which the reading side must follow. writeBoolean for
        // isSent needs API level 29.
        dest.writeLong(timestamp);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeBoolean(isSent);
    }

    public static final Creator<Reminder> CREATOR = new RecapParcelCreator(14);

}
