/*
 * A parcelable group of article cards with a title, subtitle, description, URL and image URL.
 * Equality and hashing combine the five strings with an element-by-element comparison of the
 * cards. The parcel read happens inside CREATOR rather than in a Parcel constructor, in the same
 * order writeToParcel writes.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public final class ArticleGroup implements Parcelable {

    public String title;
    public String subtitle;
    public String description;
    public String url;
    public String imageUrl;

    /**
     * May be null: Arrays.equals, Arrays.hashCode and writeTypedArray all accept a null array.
     */
    public ArticleCard[] items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleGroup that = (ArticleGroup) o;
        // Arrays.equals compares cards pairwise with ArticleCard.equals, so groups match only when
        // equal cards appear in the same order; two null arrays also match.
        return Objects.equals(this.title, that.title)
                && Objects.equals(this.subtitle, that.subtitle)
                && Objects.equals(this.description, that.description)
                && Objects.equals(this.url, that.url)
                && Objects.equals(this.imageUrl, that.imageUrl)
                && Arrays.equals(this.items, that.items);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(this.title,
                this.subtitle,
                this.description,
                this.url,
                this.imageUrl);
        // Folds the cards into the string hash. With a string hash of 7 and items null,
        // Arrays.hashCode gives 0 and the result is 31 * 7 + 0 = 217.
        result = 31 * result + Arrays.hashCode(this.items);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        dest.writeTypedArray(this.items, flags);
    }

    public static final Creator<ArticleGroup> CREATOR = new Creator<ArticleGroup>() {
        @Override
        public ArticleGroup createFromParcel(Parcel source) {
            // Reads the six values in writeToParcel's order; a card array written as null reads
            // back as null.
            ArticleGroup group = new ArticleGroup();
            group.title = source.readString();
            group.subtitle = source.readString();
            group.description = source.readString();
            group.url = source.readString();
            group.imageUrl = source.readString();
            group.items = source.createTypedArray(ArticleCard.CREATOR);
            return group;
        }

        @Override
        public ArticleGroup[] newArray(int size) {
            return new ArticleGroup[size];
        }
    };
}
