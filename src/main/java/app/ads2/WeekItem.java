package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

/**
 * One week's entry of the pregnancy page ("BabyDots"): headline, blurb and picture.
 */
public final class WeekItem implements Parcelable {
    public static final Creator<WeekItem> CREATOR = new RecapParcelCreator(21);

    public String title;
    public String subtitle;
    public String description;
    /** Not written to a Parcel, as the creator reads no such value. */
    public String imageUrl;

    public WeekItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WeekItem that = (WeekItem) o;
        return Objects.equals(title, that.title) &&
                Objects.equals(subtitle, that.subtitle) &&
                Objects.equals(description, that.description) &&
                Objects.equals(imageUrl, that.imageUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, subtitle, description, imageUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order RecapParcelCreator reads them in.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
    }
}
