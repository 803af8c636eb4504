/*
 * Identifies a list item by view kind, position, selection flag and wrapped value, and uses all
 * four for equality and for content comparison.
 */
package app.feeding.list;

import app.adapter2.ComparableItem;

import java.util.Objects;

import util.IntValueHelper;

public final class CacheKey extends ComparableItem {

	public final int kind;
	public final int position;
	/**
	 * This flag is part of equals and hashCode, so changing it while the key is in a hashed
	 * collection breaks lookups.
	 */
	public boolean selected;

	public CacheKey(int kind, int position, Object item) {
		super(item);
		this.kind = kind;
		this.position = position;
	}

	@Override
	public final long getId2() {
		// Every key reports the same id, 0.
		return 0;
	}

	@Override
	public final int getViewType() { return kind; }

	@Override
	public final boolean hasSameContent(ComparableItem item) {
		return equals(item);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CacheKey cache = (CacheKey) o;
		return kind == cache.kind
				 && selected == cache.selected
				 && position == cache.position
				 && Objects.equals(value, cache.value);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(kind, IntValueHelper.box(position), selected, value);
	}
}
