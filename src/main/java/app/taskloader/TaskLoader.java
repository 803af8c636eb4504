package app.taskloader;

import android.content.Context;

/**
 * A {@link Loader} whose loads run as background tasks.
 */
public abstract class TaskLoader extends Loader {

    public TaskLoader(Context context) {
        super(context);
    }

    /**
     * Results are delivered at most once per this many milliseconds; 0 delivers each at once.
     */
    public abstract void setUpdateThrottle(long delayMs);
}
