/*
 * Carries a playlist URL and its call-to-action text through Android parcels, written and read in
 * that order, and compares instances by both fields.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Objects;

/**
 * The video playlist that an article links to, with its call to action.
 */
public final class Playlist implements Parcelable {

    /**
     * Must stay public, static and named CREATOR for Android's parcel reader to find it.
     */
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public String url;
    public String cta;

    public Playlist() {
    }

    /**
     * Reads url before cta to match writeToParcel. Both are strings, so a swap would go unnoticed
     * and exchange the values.
     */
    protected Playlist(Parcel in) {
        url = in.readString();
        cta = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(cta);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Playlist that = (Playlist) o;
        return Objects.equals(url, that.url)
                && Objects.equals(cta, that.cta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, cta);
    }
}
