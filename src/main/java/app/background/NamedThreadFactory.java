/*
 * ThreadFactory whose threads all carry the one name passed in; the mode decides only whether the
 * priority is raised.
 */
package app.background;

import java.util.concurrent.ThreadFactory;

/**
 * Mode 0 gives threads priority 10, Thread.MAX_PRIORITY. Modes 1 and above give plain
 * named threads.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;
    public final String threadName;

    public NamedThreadFactory(String str, int mode) {
        this.mode = mode;
        this.threadName = str;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        int i = this.mode;
        String str = this.threadName;
        switch (i) {
            case 0:
                Thread thread = new Thread(runnable, str);
                // In every mode, daemon status and thread group are inherited from the thread that
                // calls newThread.
                thread.setPriority(10);
                return thread;
            case 1:
                return new Thread(runnable, str);
            default:
                return new Thread(runnable, str);
        }
    }
}
