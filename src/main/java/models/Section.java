/*
 * Parcelable named group of items with an int type, four strings and an item list. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, type, then name, label,
 * code and description, then the item list, so the two must change together. equals and hashCode
 * cover all six fields.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import content.articles.ParcelableFactory2;

import java.util.ArrayList;
import java.util.Objects;

public final class Section implements Parcelable
{

	public static final Parcelable.Creator<Section> CREATOR =
			new ParcelableFactory2(9);

	public int type;

	public String name;
	public String label;
	public String code;
	public String description;

	/**
	 * Final, so the list can be filled but not replaced; the no-argument constructor starts it
	 * empty.
	 */
	public final ArrayList<Item> items;

	public Section()
	{
		items = new ArrayList<>();
	}

	public Section(Parcel in)
	{
		type = in.readInt();
		name = in.readString();
		label = in.readString();
		code = in.readString();
		description = in.readString();
		// Items are rebuilt through Item.CREATOR, so that creator must read what
		// Item.writeToParcel writes.
		items = in.createTypedArrayList(Item.CREATOR);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(label);
		dest.writeString(code);
		dest.writeString(description);
		dest.writeTypedList(items);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		Section section = (Section) o;
		return type == section.type &&
				Objects.equals(name, section.name) &&
				Objects.equals(label, section.label) &&
				Objects.equals(code, section.code) &&
				Objects.equals(description, section.description) &&
				Objects.equals(items, section.items);
	}

	@Override
	public int hashCode()
	{
		return Objects
				.hash(type, name, label, code, description, items);
	}
}
