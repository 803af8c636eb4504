/*
 * Carries a network name and profile URL through Android parcels, written and read in that order,
 * and compares instances by both fields.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Objects;

/**
 * A social profile of an author: the network's name and the profile's URL.
 */
public final class SocialLink implements Parcelable {

    /**
     * Must stay public, static and named CREATOR for Android's parcel reader to find it.
     */
    public static final Creator<SocialLink> CREATOR = new Creator<SocialLink>() {
        @Override
        public SocialLink createFromParcel(Parcel in) {
            return new SocialLink(in);
        }

        @Override
        public SocialLink[] newArray(int size) {
            return new SocialLink[size];
        }
    };

    public String name;
    public String url;

    public SocialLink() {
    }

    /**
     * Reads name before url, in the order writeToParcel writes them. Both are strings, so a
     * swapped order would not fail; it would exchange the values.
     */
    protected SocialLink(Parcel in) {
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
        SocialLink that = (SocialLink) o;
        return Objects.equals(name, that.name)
                && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url);
    }
}
