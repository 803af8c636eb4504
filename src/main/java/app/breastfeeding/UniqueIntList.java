/*
 * A LinkedList whose add(Integer) returns false for a value already present, found by linear
 * search.
 */
package app.breastfeeding;

import java.util.LinkedList;

public final class UniqueIntList extends LinkedList<Integer> {
	@Override
	public boolean add(Integer object) {
		return !contains(object) && super.add(object);
	}
}
