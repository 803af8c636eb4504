/*
 * Parcelable label and value pair with a hint, an icon and an enabled flag, written as four
 * strings and then a boolean. equals and hashCode cover all five fields.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import content.articles.ParcelableFactory2;

import java.util.Objects;

public final class Tag implements Parcelable
{

	public static final Parcelable.Creator<Tag> CREATOR = new ParcelableFactory2(11);

	public String label;
	public String value;
	public String hint;
	public String icon;
	public boolean enabled;

	/**
	 * Because equals compares enabled, a Tag() and a Tag(0) with identical strings are not equal.
	 */
	public Tag()
	{
		enabled = true;
	}

	// Leaves every field at its default, unlike the no-argument constructor.
	public Tag(int i)
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(label);
		dest.writeString(value);
		dest.writeString(hint);
		dest.writeString(icon);
		dest.writeBoolean(enabled);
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
		Tag tag = (Tag) o;
		return Objects.equals(label, tag.label) &&
				Objects.equals(value, tag.value) &&
				Objects.equals(hint, tag.hint) &&
				Objects.equals(icon, tag.icon) &&
				enabled == tag.enabled;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(label, value, hint, icon, enabled);
	}
}
