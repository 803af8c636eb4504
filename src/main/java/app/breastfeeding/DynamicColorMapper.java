package app.breastfeeding;

import android.net.Uri;

import app.consent.util.IntentActions;

import java.util.function.Function;

/**
 * Helper class to wrap several lambdas, selected by kind, into a first class type.
 */
public final class DynamicColorMapper implements Function {

	/**
	 * Fixed at construction, this selects the mapping that apply performs.
	 */
	public final int kind;

	public DynamicColorMapper(int kind) {
		this.kind = kind;
	}

	@Override
	public Object apply(Object arg) {
		// An argument of the wrong type for the kind throws ClassCastException.
		switch (this.kind) {
			case 0:
				// Appends the string as an already-encoded path segment of MEDIA_URI, so no
				// escaping is applied. For example, "abc" becomes MEDIA_URI followed by "/abc".
				return Uri.withAppendedPath(IntentActions.MEDIA_URI, (String) arg).toString();
			default:
				// Only kind 0 is created (MediaCursorHelper). The other kinds (a ContributorKey's items
				// stream, the material color scheme's roles) have no creator and are not kept.
				throw new IllegalArgumentException("Unsupported kind " + this.kind);
		}
	}
}
