/*
 * A parcelable link with a fixed URL and label plus editable text, caption, alt text and an
 * enabled flag. All six fields take part in equals and hashCode. The parcel order is url, text,
 * label, caption, altText, enabled.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import app.tracking4.VisibilityCheck;

public final class ArticleLink implements Parcelable, VisibilityCheck {

    /**
     * url and label are final, so only the two constructors can set them.
     */
    public final String url;
    public String text;
    public final String label;
    public String caption;
    public String altText;
    public boolean enabled = true;

    /**
     * Takes label before url, the reverse of the parcel order; both are strings, so swapped
     * arguments still compile.
     */
    public ArticleLink(String label, String url) {
        this.label = label;
        this.url = url;
    }

    @Override
    public boolean isDisplayable() {
        return this.enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleLink that = (ArticleLink) o;
        return Objects.equals(url, that.url)
                && Objects.equals(text, that.text)
                && Objects.equals(label, that.label)
                && Objects.equals(caption, that.caption)
                && Objects.equals(altText, that.altText)
                && enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url,
                text,
                label,
                caption,
                altText,
                enabled);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.text);
        dest.writeString(this.label);
        dest.writeString(this.caption);
        dest.writeString(this.altText);
        dest.writeBoolean(this.enabled);
    }

    public ArticleLink(Parcel in) {
        this.url = in.readString();
        this.text = in.readString();
        this.label = in.readString();
        this.caption = in.readString();
        this.altText = in.readString();
        // enabled was written with writeBoolean, which stores an int; non-zero reads as true.
        this.enabled = in.readInt() != 0;
    }

    public static final Creator<ArticleLink> CREATOR = new Creator<ArticleLink>() {
        @Override
        public ArticleLink createFromParcel(Parcel source) {
            return new ArticleLink(source);
        }

        @Override
        public ArticleLink[] newArray(int size) {
            return new ArticleLink[size];
        }
    };
}
