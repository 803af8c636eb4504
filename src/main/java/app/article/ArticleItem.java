/*
 * Base for article list items that wrap an Article summary together with two int positions and can
 * travel through a Parcel. Subclasses supply the content getters, while equality, hashing,
 * visibility and parceling are fixed here. The Parcel constructor reads the summary, then
 * selectedPosition, then position, the order writeToParcel writes them, so both must change
 * together.
 */
package app.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.List;
import java.util.Objects;

import app.tracking4.VisibilityCheck;

import app.ads2.ContentEntry;
import app.ads2.ContentGroup;

import content.articles.Article;

public abstract class ArticleItem implements Parcelable, VisibilityCheck {

    public final Article summary;
    public int selectedPosition;
    public int position;

    public ArticleItem(Article summary) {
        this.summary = summary;
    }

    public ArticleItem(Parcel in) {
        // The summary is read as nullable, so an item restored from a parcel may hold a null
        // summary.
        summary = ParcelWebUriUtils.readNullableParcelable(
                in,
                Article.class.getClassLoader(),
                Article.class
        );
        selectedPosition = in.readInt();
        position = in.readInt();
    }

    public abstract String getArticleId();

    public abstract List getSections();

    public abstract int getPageCount();

    public abstract ContentEntry getPage(int index);

    public abstract String getDescription();

    public abstract String getSubtitle();

    public abstract String getSlug();

    public abstract String getTitle();

    public abstract String getAuthor();

    public abstract String getImageUrl();

    public abstract ContentGroup getPrimaryImage();

    public abstract ContentGroup getThumbnail();

    public abstract void setDescription(String description);

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public final boolean isDisplayable() {
        // Visibility follows the summary's enabled flag alone; the positions play no part.
        return summary.enabled;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three values equals compares, so equal items get equal hash codes.
        return Objects.hash(summary, Integer.valueOf(selectedPosition), Integer.valueOf(position));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps a holder and a stub with the same summary and positions
        // unequal.
        if (o == null || getClass() != o.getClass()) return false;
        ArticleItem item = (ArticleItem) o;
        if (this.selectedPosition != item.selectedPosition) return false;
        if (this.position != item.position) return false;
        return summary.equals(item.summary);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, summary, flags);
        dest.writeInt(selectedPosition);
        dest.writeInt(position);
    }
}
