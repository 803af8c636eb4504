/*
 * Moves an image's strings and its three int fields through Android parcels. writeToParcel writes
 * ten values in a fixed order and the Parcel constructor reads them back in that order. equals and
 * hashCode cover all ten values.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Objects;

/**
 * An image of an article or feed entry: its URL, where it stands (position, order, image type)
 * and its credit, alt text and caption.
 */
public final class ArticleImage implements Parcelable {

    /**
     * Must stay public, static and named CREATOR, since Android's parcel reader finds it by that
     * name.
     */
    public static final Creator<ArticleImage> CREATOR = new Creator<ArticleImage>() {
        @Override
        public ArticleImage createFromParcel(Parcel in) {
            return new ArticleImage(in);
        }

        @Override
        public ArticleImage[] newArray(int size) {
            return new ArticleImage[size];
        }
    };

    public String url;
    public String mediaUid;
    public int position;
    public int order;
    public int imageType;
    public String credit;
    public String altText;
    public String caption;
    public String link;
    public String ratio;

    /**
     * The int fields start at 0 and the strings at null until a caller sets them.
     */
    public ArticleImage() {
    }

    /**
     * Each read takes the next value of the expected kind, so the mix of readString and readInt
     * calls must match writeToParcel step for step. A string read where an int was written
     * misreads every value after it.
     */
    protected ArticleImage(Parcel in) {
        url = in.readString();
        mediaUid = in.readString();
        position = in.readInt();
        order = in.readInt();
        imageType = in.readInt();
        credit = in.readString();
        altText = in.readString();
        caption = in.readString();
        link = in.readString();
        ratio = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(mediaUid);
        dest.writeInt(position);
        dest.writeInt(order);
        dest.writeInt(imageType);
        dest.writeString(credit);
        dest.writeString(altText);
        dest.writeString(caption);
        dest.writeString(link);
        dest.writeString(ratio);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArticleImage that = (ArticleImage) o;
        // The int fields are compared with == and the strings with Objects.equals, so a null
        // string matches only another null.
        return Objects.equals(url, that.url)
                && Objects.equals(mediaUid, that.mediaUid)
                && position == that.position
                && order == that.order
                && imageType == that.imageType
                && Objects.equals(credit, that.credit)
                && Objects.equals(altText, that.altText)
                && Objects.equals(caption, that.caption)
                && Objects.equals(link, that.link)
                && Objects.equals(ratio, that.ratio);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, mediaUid, position, order, imageType, credit, altText, caption, link, ratio);
    }
}
