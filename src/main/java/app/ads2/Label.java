/*
 * Wraps one label name. It is ordered and compared by that name and parceled as a single string
 * that the shared CREATOR reads back.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

public final class Label implements Parcelable, Comparable {
    public String name;

    public Label(String name) {
        this.name = name;
    }

    public Label() {

    }

    @Override
    public int compareTo(Object o) {
        Label other = (Label) o;
        // Lexicographic String order on name. Both names must be non-null, and a non-Label
        // argument throws ClassCastException.
        return name.compareTo(other.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Label label = (Label) o;
        // name must be non-null here, while hashCode tolerates null through Objects.hash.
        return name.equals(label.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<Label> CREATOR = new RecapParcelCreator(13);

}
