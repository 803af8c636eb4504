/*
 * Holds one item of a content tree as public fields, with its child items nested in children. Its
 * own CREATOR and protected Parcel constructor read back exactly what writeToParcel writes,
 * recursing into the children, while equals and hashCode compare a narrower set of fields.
 * subtitle, width and height are neither parcelled nor compared.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * An item of a content group or an expandable list: its ids and key, title, name, description,
 * links and image, what it opens, and the items under it.
 */
public final class Item implements Parcelable {

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public String id;
    public String key;
    public String contentId;
    public String name;
    public String title;
    public String description;
    public String url;
    public String imageUrl;
    public String linkUrl;
    public String target;
    // Symptom and doctor-question entries of a content section (ResponseParsers.readSection).
    public String linkTitle;
    public int sortOrder;
    public int symptomId;
    // Read only by RecapParcelCreator's kind 22; Item's own CREATOR doesn't carry them.
    public String subtitle;
    public int width;
    public int height;
    /**
     * Starts empty, not null, for an item built with the no-argument constructor; an item read
     * from a Parcel gets the list that createTypedArrayList builds instead.
     */
    public ArrayList<Item> children = new ArrayList<>();

    public Item() {
    }

    /**
     * Reads eleven strings, the two ints, then the children, in exactly the order writeToParcel
     * writes them; a field added on one side must be added at the same place on the other, or
     * every later read shifts.
     */
    protected Item(Parcel in) {
        id = in.readString();
        key = in.readString();
        contentId = in.readString();
        name = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        linkUrl = in.readString();
        target = in.readString();
        linkTitle = in.readString();
        sortOrder = in.readInt();
        symptomId = in.readInt();
        // Each child is read through CREATOR back into this constructor, so nested items of any
        // depth come back.
        children = in.createTypedArrayList(Item.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(contentId);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(target);
        dest.writeString(linkTitle);
        dest.writeInt(sortOrder);
        dest.writeInt(symptomId);
        dest.writeTypedList(children);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Item that = (Item) o;
        // Ten strings and the children decide equality; linkTitle, sortOrder and symptomId are
        // ignored, so entries that differ only there compare equal. The children lists compare
        // element by element through this same method.
        return Objects.equals(id, that.id)
                && Objects.equals(key, that.key)
                && Objects.equals(contentId, that.contentId)
                && Objects.equals(name, that.name)
                && Objects.equals(title, that.title)
                && Objects.equals(description, that.description)
                && Objects.equals(url, that.url)
                && Objects.equals(imageUrl, that.imageUrl)
                && Objects.equals(linkUrl, that.linkUrl)
                && Objects.equals(target, that.target)
                && Objects.equals(children, that.children);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal items hash equally.
        return Objects.hash(id, key, contentId, name, title, description, url, imageUrl, linkUrl, target, children);
    }
}
