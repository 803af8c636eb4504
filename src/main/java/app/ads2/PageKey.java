/*
 * Value key made of a start and end offset, a tag and a kind. equals and hashCode use all four
 * fields, so it can key a hash map. The fields are public and mutable, so changing one after
 * insertion makes the key unfindable.
 */
package app.ads2;

import java.util.Objects;

public final class PageKey
{
	public long startOffset;
	public long endOffset;
	public String tag;
	public int kind;

	@Override
	public boolean equals( Object o )
	{
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		PageKey pageKey = (PageKey) o;
		return (startOffset == pageKey.startOffset) &&
				(endOffset == pageKey.endOffset) &&
				(kind == pageKey.kind) &&
				Objects.equals( tag, pageKey.tag );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( startOffset, endOffset, tag, kind );
	}
}
