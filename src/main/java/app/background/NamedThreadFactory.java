package app.background;

import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.ThreadFactory;

/**
 * Mode 0 gives threads priority 10, Thread.MAX_PRIORITY. Mode 1 hands off to Util.a. Other modes
 * give plain named threads.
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
                thread.setPriority(10);
                return thread;
            case 1:
                return Util.a(str, runnable);
            default:
                return new Thread(runnable, str);
        }
    }
}
