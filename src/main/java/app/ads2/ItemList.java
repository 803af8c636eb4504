/*
 * Parcelable pair of a Group2 entity and a list of items. writeToParcel writes the entity as a
 * nullable parcelable and then the items as a typed list. hasItems is false both for a null list
 * and for an empty one.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.feed.model.Group2;
import app.parcel.TypedParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.ArrayList;
import java.util.Objects;

public final class ItemList implements Parcelable
{
	public static final Parcelable.Creator<ItemList> CREATOR = new TypedParcelCreator( 16 );

	public Group2 entity;
	public ArrayList items;

	public boolean hasItems()
	{
		return ((items != null) && (!items.isEmpty()));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals( Object o )
	{
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		ItemList itemList = (ItemList) o;
		return (Objects.equals( entity, itemList.entity ) &&
				Objects.equals( items, itemList.items ));
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( entity, items );
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		ParcelWebUriUtils.writeNullableParcelable( out, entity, flags );
		// writeTypedList needs the elements to be Parcelable.
		out.writeTypedList( items );
	}
}
