/*
 * Carries a slide through Android parcels: two strings, then an ArticleImage written with
 * writeNullableParcelable and read back with readNullableParcelable. equals and hashCode cover all
 * three fields.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import com.zennezo.utils.ParcelWebUriUtils;
import java.util.Objects;

/**
 * One slide of a slideshow article: its headline, body and image.
 */
public final class SlideItem implements Parcelable {

    public static final Creator<SlideItem> CREATOR = new Creator<SlideItem>() {
        @Override
        public SlideItem createFromParcel(Parcel in) {
            return new SlideItem(in);
        }

        @Override
        public SlideItem[] newArray(int size) {
            return new SlideItem[size];
        }
    };

    public String title;
    public String body;
    public ArticleImage image;

    public SlideItem() {
    }

    protected SlideItem(Parcel in) {
        title = in.readString();
        body = in.readString();
        // The image is read with ArticleImage's class loader and must come after title and body,
        // as it does in writeToParcel.
        image = ParcelWebUriUtils.readNullableParcelable(in, ArticleImage.class.getClassLoader(), ArticleImage.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        // The write flags are passed on to the helper together with the image.
        ParcelWebUriUtils.writeNullableParcelable(dest, image, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SlideItem that = (SlideItem) o;
        // The image is compared through ArticleImage.equals, field by field, so two slides with
        // separate but equal images are equal.
        return Objects.equals(title, that.title)
                && Objects.equals(body, that.body)
                && Objects.equals(image, that.image);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, body, image);
    }
}
