/*
 * Holds an article's list of context segment strings so it can travel in a Parcel and be compared
 * by value.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The context segments of an article, for ad targeting.
 */
public final class ArticleExtras implements Parcelable {

    public static final Creator<ArticleExtras> CREATOR = new Creator<ArticleExtras>() {
        @Override
        public ArticleExtras createFromParcel(Parcel in) {
            return new ArticleExtras(in);
        }

        @Override
        public ArticleExtras[] newArray(int size) {
            return new ArticleExtras[size];
        }
    };

    /**
     * Can be null: the no-argument constructor leaves it unset, and a null list written to a
     * parcel reads back as null. equals and hashCode accept null through Objects.
     */
    public ArrayList<String> contextSegments;

    public ArticleExtras() {
    }

    /**
     * Called only through CREATOR; it reads the single list that writeToParcel writes.
     */
    protected ArticleExtras(Parcel in) {
        contextSegments = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(contextSegments);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArticleExtras that = (ArticleExtras) o;
        return Objects.equals(contextSegments, that.contextSegments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contextSegments);
    }
}
