/*
 * Groups a list of items under title, subtitle, footer and header strings. The items list is final
 * and created by each constructor, so callers fill it rather than replace it. The parcel
 * constructor reads four strings and then a typed item list, in the order writeToParcel writes
 * them.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

import java.util.ArrayList;
import java.util.Objects;

public final class ContentGroup implements Parcelable {
    public static final Creator<ContentGroup> CREATOR = new TypedParcelCreator(21);

    public String title;
    public String subtitle;
    public String footer;
    public String header;
    public final ArrayList<Item> items;

    public ContentGroup() {
        this.items = new ArrayList<>();
    }

    public ContentGroup(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.footer = in.readString();
        this.header = in.readString();
        this.items = new ArrayList<>();
        // createTypedArrayList builds a new list through Item.CREATOR, and its elements are copied
        // into the final list created just above.
        this.items.addAll(in.createTypedArrayList(Item.CREATOR));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentGroup strings = (ContentGroup) o;
        return Objects.equals(title, strings.title) &&
                Objects.equals(subtitle, strings.subtitle) &&
                Objects.equals(footer, strings.footer) &&
                Objects.equals(header, strings.header) &&
                Objects.equals(items, strings.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, subtitle, footer, header, items);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.footer);
        dest.writeString(this.header);
        // Pairs with createTypedArrayList(Item.CREATOR) in the parcel constructor; equals compares
        // the lists element by element in order.
        dest.writeTypedList(this.items);
    }
}
