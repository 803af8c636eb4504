/*
 * Chooses the PendingIntent mutability flags once, at class load; when
 * FeatureFlags.useMutableFlags is false both are 0, so OR-ing them into flags changes nothing.
 */
package app.build;

public abstract class PendingIntentFlags {
	
	public static int flagImmutable;
	public static int flagMutable;
	
	static {
		if(FeatureFlags.useMutableFlags) {
			flagMutable=android.app.PendingIntent.FLAG_MUTABLE;
			flagImmutable=android.app.PendingIntent.FLAG_IMMUTABLE;
		}
		else {
			flagImmutable=0;
			flagMutable=0;
		}
	}
}
