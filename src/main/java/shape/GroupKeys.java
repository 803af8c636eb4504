/*
 * JSON key names for a group object, held in one static MiscHelpers.
 */
package shape;

import com.zennezo.utils.MiscHelpers;

public abstract class GroupKeys {
	public static final MiscHelpers NAMES = MiscHelpers.ofEscapedStrings(
			"nm", "hd", "it");
}
