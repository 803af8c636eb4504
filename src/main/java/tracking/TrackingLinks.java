package tracking;

/**
 * The links recorded as the deep link of a start that came without one of its own.
 */
public final class TrackingLinks {

    /** A push message opened from the notification shade. */
    public static final String PUSH_MESSAGE = "wte-app://app/push-message";

    private TrackingLinks() {
    }
}
