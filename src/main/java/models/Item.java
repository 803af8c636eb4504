/*
 * Parcelable record of one item: fourteen strings, a bit-flag int, an enabled flag, a timestamp
 * and a rank. writeToParcel emits the strings first, then flags, enabled, timestamp and rank, and
 * that order is the parcel layout any reader must follow. isHidden and isPinned each test one bit
 * of flags. equals and hashCode cover all eighteen fields.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import content.articles.ParcelableFactory;

import java.util.Objects;

public final class Item implements Parcelable
{

	public static final Parcelable.Creator<Item> CREATOR = new ParcelableFactory(10);

	/**
	 * Bit 0 means hidden and bit 1 means pinned; flags 3 sets both.
	 */
	private static final int FLAG_HIDDEN = 1;
	private static final int FLAG_PINNED = 1 << 1;

	public String id;
	public String title;
	public String category;
	public String slug;
	public String color;
	public String size;
	public String price;
	public String currency;
	public String sku;
	public String summary;
	public String url;
	public String imageUrl;
	public String iconUrl;
	public String code;

	public int flags;
	public boolean enabled;

	public long timestamp;
	public int rank;

	/**
	 * Because equals also compares timestamp and enabled, an Item() and an Item(0) with identical
	 * strings are not equal.
	 */
	public Item()
	{
		timestamp = Long.MIN_VALUE;
		enabled = true;
	}

	// Leaves every field at its default, unlike the no-argument constructor.
	public Item(int i)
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
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(category);
		dest.writeString(slug);
		dest.writeString(color);
		dest.writeString(size);

		dest.writeString(price);
		dest.writeString(currency);

		dest.writeString(sku);
		dest.writeString(summary);

		dest.writeString(url);
		dest.writeString(imageUrl);
		dest.writeString(iconUrl);

		dest.writeString(code);

		dest.writeInt(this.flags);
		dest.writeBoolean(enabled);

		dest.writeLong(timestamp);
		dest.writeInt(rank);
	}

	public boolean isHidden()
	{
		// Example: flags 2 gives false here and true from isPinned.
		return ((flags & FLAG_HIDDEN) == FLAG_HIDDEN);
	}

	public boolean isPinned()
	{
		return ((flags & FLAG_PINNED) == FLAG_PINNED);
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
		Item item = (Item) o;
		return Objects.equals(id, item.id) &&
				Objects.equals(title, item.title) &&
				Objects.equals(category, item.category) &&
				Objects.equals(slug, item.slug) &&
				Objects.equals(color, item.color) &&
				Objects.equals(size, item.size) &&
				Objects.equals(price, item.price) &&
				Objects.equals(currency, item.currency) &&
				Objects.equals(sku, item.sku) &&
				Objects.equals(summary, item.summary) &&
				Objects.equals(url, item.url) &&
				Objects.equals(imageUrl, item.imageUrl) &&
				Objects.equals(iconUrl, item.iconUrl) &&
				Objects.equals(code, item.code) &&
				flags == item.flags &&
				enabled == item.enabled &&
				timestamp == item.timestamp &&
				rank == item.rank;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same eighteen fields equals compares, so equal items hash equally; the
		// argument order differs from equals, which only changes the hash value.
		return Objects.hash(id, title, category, slug, color, size, price, currency, sku,
				summary, flags, enabled, timestamp, rank, url, imageUrl, iconUrl, code);
	}
}
