/*
 * A parcelable section with a title, subtitle, header, footer, description, a string list and an
 * enabled flag. Equality, hashing and the parcel cover those seven fields but not type, which is
 * neither compared nor written, so a section read from a parcel has type 1 again. The parcel puts
 * footer before description, unlike equals; only the parcel order has to match between write and
 * read.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

import app.tracking4.VisibilityCheck;

public final class ArticleSection implements Parcelable, VisibilityCheck {

    public String title;
    public String subtitle;
    public String header;
    public String footer;
    public String description;
    /**
     * Final and never null: the no-argument constructor makes an empty list, and the parcel
     * constructor falls back to one.
     */
    public final ArrayList<String> items;
    public boolean enabled = true;
    /**
     * The content type's code, counted from 1 (1 article, 3 video, 4 poll), which the product
     * carousel tags by. No reader here sets it, so an item stays an untagged article.
     */
    public int type = 1;

    public ArticleSection() {
        this.items = new ArrayList<>();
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
        ArticleSection that = (ArticleSection) o;
        // items is compared as an ordered list, so the same strings in another order make two
        // sections unequal.
        return Objects.equals(title, that.title)
                && Objects.equals(subtitle, that.subtitle)
                && Objects.equals(header, that.header)
                && Objects.equals(description, that.description)
                && Objects.equals(footer, that.footer)
                && items.equals(that.items)
                && enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(title,
                subtitle,
                header,
                description,
                footer,
                items,
                enabled);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.header);
        dest.writeString(this.footer);
        dest.writeString(this.description);
        // Writes the size and then each string; the constructor reads them with
        // createStringArrayList.
        dest.writeStringList(this.items);
        dest.writeBoolean(this.enabled);
    }

    public ArticleSection(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.header = in.readString();
        // footer must be read before description to match writeToParcel.
        this.footer = in.readString();
        this.description = in.readString();
        ArrayList<String> items = in.createStringArrayList();
        // createStringArrayList returns null when a null list was written, and the empty fallback
        // keeps items non-null.
        this.items = items != null ? items : new ArrayList<>();
        this.enabled = in.readInt() != 0;
    }

    public static final Creator<ArticleSection> CREATOR = new Creator<ArticleSection>() {
        @Override
        public ArticleSection createFromParcel(Parcel source) {
            return new ArticleSection(source);
        }

        @Override
        public ArticleSection[] newArray(int size) {
            return new ArticleSection[size];
        }
    };
}
