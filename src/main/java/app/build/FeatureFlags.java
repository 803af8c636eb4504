package app.build;

import android.os.Build;

/**
 * Platform features the app's code paths depend on, by the SDK level of the device.
 */
public abstract class FeatureFlags {
    public static final int SDK = Build.VERSION.SDK_INT;

    /** WindowInsetsController and the modern insets API (R). */
    public static final boolean useWindowInsets = SDK >= Build.VERSION_CODES.R;
    public static final boolean legacyInsets = !useWindowInsets;

    /** PendingIntent.FLAG_MUTABLE / FLAG_IMMUTABLE are required (S). */
    public static final boolean useMutableFlags = SDK >= Build.VERSION_CODES.S;

    /** Exact alarms need the user's permission (S). */
    public static final boolean exactAlarmsSupported = SDK >= Build.VERSION_CODES.S;
    public static final boolean exactAlarms = exactAlarmsSupported;
    public static final boolean exactAlarmsAvailable = exactAlarmsSupported;
    public static final boolean EXACT_ALARMS_RESTRICTED = exactAlarmsSupported;

    /** Apps may no longer send ACTION_CLOSE_SYSTEM_DIALOGS (S). */
    public static final boolean closeSystemDialogsBlocked = SDK >= Build.VERSION_CODES.S;

    /** Typed parcel extras, ResolveInfoFlags, the notification permission prompt (TIRAMISU). */
    public static final boolean isApi33Plus = SDK >= Build.VERSION_CODES.TIRAMISU;
    public static final boolean USE_INTENT_PARCEL = isApi33Plus;
    public static final boolean useResolveInfoFlags = isApi33Plus;
    public static final boolean PUSH_OPT_IN = isApi33Plus;
    public static final boolean psPromptAvailable = isApi33Plus;
    public static final boolean removeNotificationOnStop = isApi33Plus;

    /** Activity.overrideActivityTransition (UPSIDE_DOWN_CAKE). */
    public static final boolean overrideCloseTransition = SDK >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    /** Content drawn behind the system bars (VANILLA_ICE_CREAM). */
    public static final boolean edgeToEdgeEnabled = SDK >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    public static final boolean EDGE_TO_EDGE = edgeToEdgeEnabled;
}
