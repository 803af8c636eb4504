/*
 * Parcelable trio of optional sections, head, body and footer, each written through a helper that
 * takes null values. equals and hashCode go through Objects methods, so two sets whose matching
 * sections are both null still compare equal.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

import content.articles.ParcelableFactory;

import java.util.Objects;

public final class SectionSet implements Parcelable
{

	public static final Parcelable.Creator<SectionSet> CREATOR =
			new ParcelableFactory(9);

	public Section head;
	public Section body;
	public Section footer;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The head, body, footer order is the parcel layout a reader must follow.
		ParcelWebUriUtils.writeNullableParcelable(dest, head, flags);
		ParcelWebUriUtils.writeNullableParcelable(dest, body, flags);
		ParcelWebUriUtils.writeNullableParcelable(dest, footer, flags);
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
		SectionSet that = (SectionSet) o;
		return Objects.equals(head, that.head) &&
				Objects.equals(body, that.body) &&
				Objects.equals(footer, that.footer);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(head, body, footer);
	}
}
