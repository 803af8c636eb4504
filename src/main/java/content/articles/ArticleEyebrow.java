/*
 * Carries an eyebrow's text and link through Android parcels. writeToParcel writes text and then
 * url, CREATOR reads them back in that same order into a new instance, and equals and hashCode
 * compare both fields.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The eyebrow above an article's title: a short text and the page that it links to.
 */
public final class ArticleEyebrow implements Parcelable {

    /**
     * Android's parcel reader looks this field up by name, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<ArticleEyebrow> CREATOR = new Creator<ArticleEyebrow>() {
        @Override
        public ArticleEyebrow createFromParcel(Parcel in) {
            return new ArticleEyebrow(in.readString(), in.readString());
        }

        @Override
        public ArticleEyebrow[] newArray(int size) {
            return new ArticleEyebrow[size];
        }
    };

    public final String text;
    public final String url;

    /**
     * Both fields are final, so an eyebrow cannot change after it is built. Either field may be
     * null; parcelling, equals and hashCode all accept nulls.
     */
    public ArticleEyebrow(String text, String url) {
        this.text = text;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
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
        ArticleEyebrow that = (ArticleEyebrow) o;
        return Objects.equals(text, that.text) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, url);
    }
}
