/*
 * Holds a four-thread executor and a main-thread Handler created lazily by MainThreadPoster.
 */
package mainthread;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads2.TextFormatter;
import app.widget.NamedThreadFactory;

public final class MainThreadHolder extends TextFormatter {
    public final ExecutorService pool;
    public final Object lock = new Object();

    /**
     * volatile lets the unlocked null check in MainThreadPoster.post see a handler published under
     * lock.
     */
    public volatile Handler handler = null;

    public MainThreadHolder() {
        pool = Executors.newFixedThreadPool(4, new NamedThreadFactory(3));
    }
}
