package app.breastfeeding;

import java.util.function.IntFunction;

/**
 * Helper class to wrap a lambda into a first class type.
 */
public final class StringArrayFactory implements IntFunction {
	/**
	 * Array generator for Stream.toArray. It yields a String[] of the requested size, so casting
	 * the result to String[] succeeds.
	 */
	@Override
	public Object apply(int size) {
		return new String[size];
	}
}
