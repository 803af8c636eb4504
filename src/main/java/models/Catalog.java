/*
 * Parcelable holder for a list of sections and a list of tags. writeToParcel writes sections then
 * tags, and the Parcel constructor reads them back in that same order through each type's CREATOR,
 * so the two must change together. equals and hashCode compare both lists.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import content.articles.ParcelableFactory2;

import java.util.ArrayList;
import java.util.Objects;

public final class Catalog implements Parcelable
{
	public static final Parcelable.Creator<Catalog> CREATOR = new ParcelableFactory2(10);

	public final ArrayList<Section> sections;
	public final ArrayList<Tag> tags;

	public Catalog(ArrayList<Section> sections, ArrayList<Tag> tags)
	{
		this.sections = sections;
		this.tags = tags;
	}

	public Catalog(Parcel in)
	{
		sections = in.createTypedArrayList(Section.CREATOR);
		tags = in.createTypedArrayList(Tag.CREATOR);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(sections);
		dest.writeTypedList(tags);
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
		Catalog catalog = (Catalog) o;
		// Calls equals on this catalog's own lists, so they must be non-null; the other catalog's
		// lists may be null.
		return sections.equals(catalog.sections) &&
				tags.equals(catalog.tags);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(sections, tags);
	}
}
