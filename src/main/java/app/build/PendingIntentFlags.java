package app.build;

public abstract class PendingIntentFlags {
	
	public static int flagImmutable;
	public static int flagMutable;
	
	static {
		if(FeatureFlags.useMutableFlags) {
			// values of PendingIntent.FLAG_MUTABLE and PendingIntent.FLAG_IMMUTABLE
			flagMutable=33554432;
			flagImmutable=67108864;
		}
		else {
			// Without the feature flag both values are 0, so OR-ing them into other flags changes
			// nothing.
			flagImmutable=0;
			flagMutable=0;
		}
	}
}
