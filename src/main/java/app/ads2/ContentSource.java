/*
 * Describes a source of content items, with a source type of 1 (curated) or 2 (recommended), and
 * sends it through a Parcel. writeToParcel and the Parcel constructor handle the same fields in
 * the same order: the superclass data, the type as a name, the name and URL, the position, the
 * string list, the two display texts, two nullable parcelables and the flag. Any change to one
 * method must be made in the other in the same place. A type other than 1 or 2 throws when
 * written, and an unknown name throws when read.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;
import content.articles.ArticleLink;
import util.IntValueHelper;

import java.util.ArrayList;
import java.util.Objects;

public final class ContentSource extends ContentEntry
{
	public static final Parcelable.Creator<ContentSource> CREATOR = new TypedParcelCreator( 17 );

	public ContentSource( int type )
	{
		// The argument sets sourceType only; the superclass always gets content type 2.
		super( 2 );
		sourceType = type;
	}

	public ContentSource( Parcel in )
	{
		super( in );
		String typeName = in.readString();
		if (typeName == null)
			throw new NullPointerException( "Name is null" );
		// Turns the written name back into 1 or 2, matching the names that writeToParcel writes.
		switch (typeName)
		{
			case "CURATED":
				sourceType = 1;
				break;
			case "RECOMMENDED":
				sourceType = 2;
				break;
			default:
				throw new IllegalArgumentException( "No enum constant com.zennezo.content.model.SourceType." +
						typeName );
		}
		sourceName = in.readString();
		sourceUrl = in.readString();
		position = in.readInt();
		// Fills the existing list in place. Field initializers run after super(), so items is
		// already an empty list here.
		in.readStringList( items );
		displayName = in.readString();
		subtitle = in.readString();
		image = ParcelWebUriUtils.readNullableParcelable( in, ContentSource.class.getClassLoader(),
				Parcelable.class );
		link = ParcelWebUriUtils.readNullableParcelable( in, ArticleLink.class.getClassLoader(),
				ArticleLink.class );
		// writeBoolean stores an int, so reading an int and testing it against zero gives back the
		// flag.
		featured2 = in.readInt() != 0;
	}

	// Source type: 1 = curated, 2 = recommended
	public final int sourceType;
	public String sourceName;
	public String sourceUrl;
	public final ArrayList items = new ArrayList();

	public int position;
	public boolean featured2;
	public String displayName;
	public String subtitle;
	/**
	 * The card's video link, or its sponsor.
	 */
	public Parcelable image;
	public ArticleLink link;

	@Override
	public boolean equals( final Object o )
	{
		if (this == o)
		{ return true; }
		if ((o == null) || (getClass() != o.getClass()) || (!super.equals( o )))
		{ return false; }
		ContentSource that = (ContentSource) o;
		// Also requires super.equals, so two sources with equal fields but different base data are
		// not equal.
		return (position == that.position) &&
				(sourceType == that.sourceType) &&
				(featured2 == that.featured2) &&
				Objects.equals( sourceName, that.sourceName ) &&
				Objects.equals( sourceUrl, that.sourceUrl ) &&
				Objects.equals( items, that.items ) &&
				Objects.equals( displayName, that.displayName ) &&
				Objects.equals( subtitle, that.subtitle ) &&
				Objects.equals( image, that.image ) &&
				Objects.equals( link, that.link );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( super.hashCode(), IntValueHelper.hashCodeOf( sourceType ), sourceName, sourceUrl,
				position, items, displayName, subtitle, image, link, featured2 );
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		super.writeToParcel( out, flags );
		// The int type is written as its name, in the order the Parcel constructor reads it back.
		switch (sourceType)
		{
			case 1:
				out.writeString( "CURATED" );
				break;
			case 2:
				out.writeString( "RECOMMENDED" );
				break;
			default:
				throw new NullPointerException();
		}
		out.writeString( sourceName );
		out.writeString( sourceUrl );
		out.writeInt( position );
		out.writeStringList( items );
		out.writeString( displayName );
		out.writeString( subtitle );
		ParcelWebUriUtils.writeNullableParcelable( out, image, flags );
		ParcelWebUriUtils.writeNullableParcelable( out, link, flags );
		out.writeBoolean( featured2 );
	}
}
