/*
 * A parcelable card with text, an image URL, tags, a link, an image and two flags. equals and
 * hashCode use the same ten fields, so equal cards hash the same and can serve as set members or
 * map keys. writeToParcel and the Parcel constructor keep one order, ending with featured and then
 * enabled.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.ArrayList;
import java.util.Objects;

import app.tracking4.VisibilityCheck;

public final class ArticleCard implements Parcelable, VisibilityCheck {

    public String title;
    public String subtitle;
    public String description;
    public String url;
    public String imageUrl;
    /**
     * Final and never null, so the parcel constructor fills it in place instead of assigning a new
     * list.
     */
    public final ArrayList<String> tags = new ArrayList<>();
    public ArticleLink link;
    public ArticleSponsor image;
    public boolean featured;
    /**
     * Defaults to true, unlike featured; isDisplayable returns it.
     */
    public boolean enabled = true;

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
        ArticleCard that = (ArticleCard) o;
        // link and image are compared with their own equals. tags is compared as a list, so order
        // and duplicates matter.
        return featured == that.featured
                && Objects.equals(this.title, that.title)
                && Objects.equals(this.subtitle, that.subtitle)
                && Objects.equals(this.description, that.description)
                && Objects.equals(this.url, that.url)
                && Objects.equals(this.imageUrl, that.imageUrl)
                && this.tags.equals(that.tags)
                && Objects.equals(this.link, that.link)
                && Objects.equals(this.image, that.image)
                && this.enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals checks. All of them are mutable, so changing one after
        // the card is put in a HashSet changes its hash.
        return Objects.hash(this.title,
                this.subtitle,
                this.description,
                this.url,
                this.imageUrl,
                this.tags,
                this.link,
                this.image,
                this.featured,
                this.enabled);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        // Stores the list size and then each string; readStringList below reads them back.
        dest.writeStringList(this.tags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.link, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.image, flags);
        dest.writeBoolean(this.featured);
        dest.writeBoolean(this.enabled);
    }

    /**
     * Leaves the strings, link and image null, tags empty, featured false and enabled true.
     */
    public ArticleCard() {
    }

    public ArticleCard(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.imageUrl = in.readString();
        // Reads into the existing empty list because tags cannot be reassigned.
        in.readStringList(tags);
        this.link = ParcelWebUriUtils.readNullableParcelable(in, ArticleLink.class.getClassLoader(), ArticleLink.class);
        this.image = ParcelWebUriUtils.readNullableParcelable(in, ArticleSponsor.class.getClassLoader(), ArticleSponsor.class);
        // Both booleans were written with writeBoolean and come back as ints, non-zero meaning
        // true; featured must be read before enabled.
        this.featured = in.readInt() != 0;
        this.enabled = in.readInt() != 0;
    }

    public static final Creator<ArticleCard> CREATOR = new Creator<ArticleCard>() {
        @Override
        public ArticleCard createFromParcel(Parcel source) {
            return new ArticleCard(source);
        }

        @Override
        public ArticleCard[] newArray(int size) {
            return new ArticleCard[size];
        }
    };
}
