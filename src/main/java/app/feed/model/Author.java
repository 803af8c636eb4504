/*
 * Describes the author of a feed item: an optional role and avatar URL, a name and an integer
 * rank. Instances compare and hash by all four fields, toString shows only the name, and
 * writeToParcel emits the fields in declaration order.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import content.articles.ParcelableFactory;

/**
 * Feed Author.
 */
public final class Author
        implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Author> CREATOR = new ParcelableFactory(11);

    @Nullable
    public String role;
    public String name;
    @Nullable
    public String avatarUrl;
    public int rank;

    public Author() {
        // Sets rank to 0, the same value the field would start with anyway.
        rank = 0;
    }

    /**
     * Leaves all fields at their default values.
     */
    public Author(int unused) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Author msg = (Author) o;
        return rank == msg.rank &&
                Objects.equals(role, msg.role) &&
                Objects.equals(name, msg.name) &&
                Objects.equals(avatarUrl, msg.avatarUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(role, name, avatarUrl, rank);
    }

    @NonNull
    @Override
    public String toString() {
        return "Author{" +
                "name='" + name + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(role);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        // rank goes last, after the three strings; a reader must take them in this same order.
        dest.writeInt(rank);
    }
}
