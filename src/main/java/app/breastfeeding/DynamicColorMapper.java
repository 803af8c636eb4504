package app.breastfeeding;

import android.net.Uri;

import app.consent.util.IntentActions;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import model.ContributorKey;

import java.util.List;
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
			case 1:
				// Streams the items list of a ContributorKey.
				return ((List)((ContributorKey)arg).items).stream();
			case 2:
				// Kinds 2 through 28 each map a DynamicScheme to one MaterialDynamicColors entry.
				// Any other kind, including a negative one, falls through to H.
				return MaterialDynamicColors.n1((DynamicScheme) arg);
			case 3:
				return MaterialDynamicColors.b2((DynamicScheme) arg);
			case 4:
				return MaterialDynamicColors.N((DynamicScheme) arg);
			case 5:
				return MaterialDynamicColors.l((DynamicScheme) arg);
			case 6:
				return MaterialDynamicColors.n((DynamicScheme) arg);
			case 7:
				return MaterialDynamicColors.n0((DynamicScheme) arg);
			case 8:
				return MaterialDynamicColors.s((DynamicScheme) arg);
			case 9:
				return MaterialDynamicColors.e((DynamicScheme) arg);
			case 10:
				return MaterialDynamicColors.G((DynamicScheme) arg);
			case 11:
				return MaterialDynamicColors.b0((DynamicScheme) arg);
			case 12:
				return MaterialDynamicColors.e0((DynamicScheme) arg);
			case 13:
				return MaterialDynamicColors.F0((DynamicScheme) arg);
			case 14:
				return MaterialDynamicColors.i((DynamicScheme) arg);
			case 15:
				return MaterialDynamicColors.E0((DynamicScheme) arg);
			case 16:
				return MaterialDynamicColors.e2((DynamicScheme) arg);
			case 17:
				return MaterialDynamicColors.C0((DynamicScheme) arg);
			case 18:
				return MaterialDynamicColors.V((DynamicScheme) arg);
			case 19:
				return MaterialDynamicColors.a2((DynamicScheme) arg);
			case 20:
				return MaterialDynamicColors.r0((DynamicScheme) arg);
			case 21:
				return MaterialDynamicColors.p((DynamicScheme) arg);
			case 22:
				return MaterialDynamicColors.t1((DynamicScheme) arg);
			case 23:
				return MaterialDynamicColors.T1((DynamicScheme) arg);
			case 24:
				return MaterialDynamicColors.g0((DynamicScheme) arg);
			case 25:
				return MaterialDynamicColors.z0((DynamicScheme) arg);
			case 26:
				return MaterialDynamicColors.Y((DynamicScheme) arg);
			case 27:
				return MaterialDynamicColors.W0((DynamicScheme) arg);
			case 28:
				return MaterialDynamicColors.I((DynamicScheme) arg);
			default:
				return MaterialDynamicColors.H((DynamicScheme) arg);
		}
	}
}
