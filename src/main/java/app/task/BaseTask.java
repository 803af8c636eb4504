package app.task;

/**
 * An inactivity clock (the app.* twin of com.zennezo.tracking.SessionHelper). The owner sets
 * {@link #timestamp} when it goes idle or becomes active and calls {@link #check()} when it comes
 * back: after two minutes away {@link #execute()} runs (a new launch), and after an hour away
 * {@link #cleanup()} runs as well (the session is over). The two checks are independent, so a long
 * absence runs both, execute first.
 */
public abstract class BaseTask {

    /** 120,000 ms: the absence after which a return counts as a new launch. */
    public static final long INACTIVITY_PERIOD = 1000L * 60 * 2;
    /** 3,600,000 ms: the absence after which the session has expired. */
    public static final long SESSION_PERIOD = 1000L * 60 * 60;

    /**
     * The time of the last activity. It starts at the value given to the constructor (0 for every
     * caller), so the first check measures from the epoch and runs both hooks.
     */
    public long timestamp;

    public BaseTask(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Compares the time since {@link #timestamp} with the two periods; it doesn't refresh the
     * timestamp, so repeated checks keep firing until the owner sets it again.
     */
    public final void check() {
        long elapsed = System.currentTimeMillis() - timestamp;
        if (elapsed >= INACTIVITY_PERIOD) {
            execute();
        }
        if (elapsed >= SESSION_PERIOD) {
            cleanup();
        }
    }

    /** Runs on a return after {@link #INACTIVITY_PERIOD} or more. */
    public abstract void execute();

    /** Runs on a return after {@link #SESSION_PERIOD} or more. */
    public abstract void cleanup();
}
