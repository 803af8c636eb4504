/*
 * Carries a sponsor's name, link and logo URL through Android parcels. writeToParcel and the
 * Parcel constructor share one field order, and equals and hashCode use all three fields.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Objects;

/**
 * The sponsor of an article card, from its Sponsored widget.
 */
public final class ArticleSponsor implements Parcelable {

    /**
     * Must stay public, static and named CREATOR so that Android's parcel reader can find it.
     */
    public static final Creator<ArticleSponsor> CREATOR = new Creator<ArticleSponsor>() {
        @Override
        public ArticleSponsor createFromParcel(Parcel in) {
            return new ArticleSponsor(in);
        }

        @Override
        public ArticleSponsor[] newArray(int size) {
            return new ArticleSponsor[size];
        }
    };

    public String sponsorName;
    public String sponsorUrl;
    public String sponsorLogoUrl;

    public ArticleSponsor() {
    }

    /**
     * The order name, link, logo must match writeToParcel. All three fields are strings, so a
     * mismatch would not fail; it would swap the values silently.
     */
    protected ArticleSponsor(Parcel in) {
        sponsorName = in.readString();
        sponsorUrl = in.readString();
        sponsorLogoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sponsorName);
        dest.writeString(sponsorUrl);
        dest.writeString(sponsorLogoUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArticleSponsor that = (ArticleSponsor) o;
        // Objects.equals makes a null field equal to a null field of the other sponsor.
        return Objects.equals(sponsorName, that.sponsorName)
                && Objects.equals(sponsorUrl, that.sponsorUrl)
                && Objects.equals(sponsorLogoUrl, that.sponsorLogoUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sponsorName, sponsorUrl, sponsorLogoUrl);
    }
}
