package host;

import android.app.Application;

import com.zennezo.ui.feeding.PeriodicTicker;
import com.zennezo.ui.feeding.TickerThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The end of each Robolectric test, as {@link NewProcess} is its start: Robolectric ends a test's application
 * with onTerminate, on the main thread, once the test and its @After methods have run; the screens the test
 * left open end first, through their destruction ({@link Host#endScreens()}), as a phone ends them, so that
 * nothing they started (a home's ticker thread) goes on into the next test. What no destroyed screen stops (the
 * tickers of a running service, or of the screens of a process that the test ended) ends with the test's process,
 * as a phone's threads end with theirs. Set for every test in robolectric.properties.
 */
@Implements(Application.class)
public class ShadowTestEnd extends ShadowApplication {

    @Implementation
    protected void onTerminate() throws Exception {
        Host.endScreens();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof TickerThread) {
                PeriodicTicker ticker = ((TickerThread) thread).owner;
                synchronized (ticker.lock) {
                    ticker.stop();
                }
            }
        }
    }
}
