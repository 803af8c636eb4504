/*
 * Carries a link list widget through Android parcels: three strings followed by a typed list of
 * ArticleMeta, read back in the same order. equals and hashCode cover the list as well as the
 * strings.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A link list widget of an article or of the app: its id, name, title and links.
 */
public final class ArticleWidgetGroup implements Parcelable {

    public static final Creator<ArticleWidgetGroup> CREATOR = new Creator<ArticleWidgetGroup>() {
        @Override
        public ArticleWidgetGroup createFromParcel(Parcel in) {
            return new ArticleWidgetGroup(in);
        }

        @Override
        public ArticleWidgetGroup[] newArray(int size) {
            return new ArticleWidgetGroup[size];
        }
    };

    public String id;
    public String name;
    public String title;
    /**
     * Starts as an empty list, so a new group can be filled with add. After unparcelling it holds
     * whatever list was written.
     */
    public ArrayList<ArticleMeta> items = new ArrayList<>();

    public ArticleWidgetGroup() {
    }

    protected ArticleWidgetGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        title = in.readString();
        // createTypedArrayList reads the length and then each element through ArticleMeta.CREATOR.
        // A list written as null comes back null rather than empty.
        items = in.createTypedArrayList(ArticleMeta.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeTypedList(items);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArticleWidgetGroup that = (ArticleWidgetGroup) o;
        // The lists are compared element by element in order, so the same links in a different
        // order make two groups unequal.
        return Objects.equals(id, that.id)
                && Objects.equals(name, that.name)
                && Objects.equals(title, that.title)
                && Objects.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, title, items);
    }
}
