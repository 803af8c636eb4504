/*
 * A parcelable name and value pair with a category, a note and an enabled flag. The public
 * no-argument constructor starts a new item as enabled. CREATOR instead builds through the int
 * constructor and then reads every field in writeToParcel's order, so the parcel alone decides
 * enabled.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import app.tracking4.VisibilityCheck;

public final class ArticleMeta implements Parcelable, VisibilityCheck {
    public String name;
    public String value;
    public String category;
    public String note;
    public boolean enabled;

    /**
     * New items are displayable until enabled is cleared.
     */
    public ArticleMeta() {
        this.enabled = true;
    }

    // Leaves every field unset; the parcel creator fills them in.
    public ArticleMeta(int ignored) {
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
        ArticleMeta that = (ArticleMeta) o;
        // equals compares name and value null-safely, so either may be null.
        // category and note may be null.
        return Objects.equals(name, that.name)
                && Objects.equals(value, that.value)
                && Objects.equals(category, that.category)
                && Objects.equals(note, that.note)
                && enabled == that.enabled;
    }

    /**
     * Covers the same five fields as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name,
                value,
                category,
                note,
                enabled);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.category);
        dest.writeString(this.note);
        dest.writeBoolean(this.enabled);
    }

    public static final Creator<ArticleMeta> CREATOR = new Creator<ArticleMeta>() {
        @Override
        public ArticleMeta createFromParcel(Parcel source) {
            // The argument is not used; enabled stays false until the read below sets it.
            ArticleMeta meta = new ArticleMeta(0);
            meta.name = source.readString();
            meta.value = source.readString();
            meta.category = source.readString();
            meta.note = source.readString();
            // Matches the trailing writeBoolean; any non-zero int reads as true.
            meta.enabled = source.readInt() != 0;
            return meta;
        }

        @Override
        public ArticleMeta[] newArray(int size) {
            return new ArticleMeta[size];
        }
    };
}
