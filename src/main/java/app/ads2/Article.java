/*
 * Holds one article's display text, category, link and sequence number and carries it through
 * Android Parcels. Title and subtitle go through TextUtils, so parcelable styling spans on them
 * survive the trip. Reading back is done by the shared CREATOR, which must consume the fields in
 * the order writeToParcel emits them.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

public final class Article implements Parcelable {
    public CharSequence title;
    public CharSequence subtitle;
    public String category;
    public String link;
    public int sequence;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Article article = (Article) o;
        // CharSequence fields compare with their own equals, so a String and a styled sequence
        // holding the same characters are not equal.
        return sequence == article.sequence && Objects.equals(category, article.category) && Objects.equals(title, article.title) && Objects.equals(subtitle, article.subtitle) && Objects.equals(link, article.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, title, subtitle, link, sequence);
    }

    @Override
    public String toString() {
        return "Article{" +
                "category=" + category +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is title, subtitle, category, link, sequence, and the reading side must follow the
        // same order.
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(subtitle, dest, flags);
        dest.writeString(category);
        dest.writeString(link);
        dest.writeInt(sequence);
    }

    public static final Parcelable.Creator<Article> CREATOR = new RecapParcelCreator(12);
}
