/*
 * Carries a name and a URL through Android parcels, written and read in that order, and compares
 * instances by both fields.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Objects;

/**
 * The sponsor shown with an article: its name and logo URL.
 */
public final class ImageInfo implements Parcelable {

    /**
     * Android's parcel reader finds this field by its name, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public String name;
    public String url;

    public ImageInfo() {
    }

    /**
     * Reads name before url to match writeToParcel. Both are strings, so a swap would not fail; it
     * would exchange the values.
     */
    protected ImageInfo(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImageInfo that = (ImageInfo) o;
        return Objects.equals(name, that.name)
                && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url);
    }
}
