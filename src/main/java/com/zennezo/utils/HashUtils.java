/*
 * Builds a 16-hex-digit key from a string's hashCode followed by its length.
 */
package com.zennezo.utils;

import java.util.Locale;

public final class HashUtils {

	public static String computeWeakHash(String input) {
		return String.format(Locale.US, "%08x%08x", input.hashCode(), input.length());
	}
}
