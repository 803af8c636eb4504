/*
 * Lazily built singleton that posts Runnables to the main looper through a Handler kept in its
 * MainThreadHolder.
 */
package mainthread;

import android.os.Handler;
import android.os.Looper;

import ads2.TextFormatter;

/**
 * Used to post actions on Main Thread
 */
public final class MainThreadPoster
        extends TextFormatter {

    public final MainThreadHolder handlerHolder;

    public static final androidx.media3.exoplayer.dash.offline.a_2 factory = new androidx.media3.exoplayer.dash.offline.a_2(1);

    public static volatile MainThreadPoster instance = null;

    public MainThreadPoster() {
        super();
        handlerHolder = new MainThreadHolder();
    }

    public static MainThreadPoster getInstance() {
        // Double-checked locking: the volatile instance field lets the fast path skip the lock
        // after the first creation.
        if (instance != null) {
            return instance;
        }

        synchronized (MainThreadPoster.class) {
            if (instance == null) {
                instance = new MainThreadPoster();
            }
            return instance;
        }
    }


    public final void post(Runnable r) {
        MainThreadHolder delegate = this.handlerHolder;

        // init
        if (delegate.handler == null) {
            // The Handler is built once under the holder's lock. Checking again inside the lock
            // stops two threads from each creating one.
            synchronized (delegate.lock) {
                if (delegate.handler == null) {
                    Looper threadLooper = Looper.getMainLooper();
                    // createAsync makes a handler whose messages are not held back by
                    // synchronization barriers.
                    delegate.handler = Handler.createAsync(threadLooper);
                }
            }
        }

        delegate.handler.post(r);
    }
}
