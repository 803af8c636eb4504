/*
 * Runs Prebid SDK initialization and delivers its outcome to AdManager. The default mode does the
 * background work: it runs a status request, a consent fetch and a user-agent fetch on a
 * two-thread pool, waits up to ten seconds, and posts an InitializationCallbackTask to the main
 * looper with either a failure message or the status request's result. That callback then posts
 * this class back in mode 0 or 1, which reports SUCCEEDED or SERVER_STATUS_WARNING through
 * notifier.a and then clears it.
 */
package app.prebid2;

import app.dispatch6.CallbackDispatcher;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zennezo.ad.AdManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.sdk.InitializationNotifier;
import org.prebid.mobile.rendering.sdk.SdkInitializer;
import org.prebid.mobile.rendering.sdk.StatusRequester;
import org.prebid.mobile.rendering.sdk.UserAgentFetcherTask;

public final class InitializationTask implements Runnable {

    public final InitializationNotifier notifier;
    /**
     * 0 reports success, 1 reports a server status warning, and any other value runs the
     * initialization work.
     */
    public final int mode;

    public InitializationTask(InitializationNotifier notifier, int mode) {
        this.mode = mode;
        this.notifier = notifier;
    }

    /**
     * Only selects warning mode; the message is not stored.
     */
    public InitializationTask(InitializationNotifier notifier, String message) {
        mode = 1;
        this.notifier = notifier;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                final InitializationNotifier notifier = this.notifier;
                // Expects notifier.a to be set; InitializationCallbackTask posts this task only
                // after checking that.
                CallbackDispatcher observer = notifier.a;
                InitializationStatus status = InitializationStatus.SUCCEEDED;
                AdManager.onPrebidInitStatus((AdManager) observer.getFirst(),
                        (CountDownLatch) observer.getSecond(), status);
                // Clearing the dispatcher means each result is delivered at most once.
                notifier.a = null;
                break;
            }
            case 1: {
                InitializationStatus status = InitializationStatus.SERVER_STATUS_WARNING;
                final InitializationNotifier notifier = this.notifier;
                CallbackDispatcher observer = notifier.a;
                AdManager.onPrebidInitStatus((AdManager) observer.getFirst(),
                        (CountDownLatch) observer.getSecond(), status);
                notifier.a = null;
                break;
            }
            default: {
                final InitializationNotifier notifier = this.notifier;
                // Two threads serve three tasks, so the third waits for a free thread, and all
                // three count against the ten-second wait.
                ExecutorService executorService = Executors.newFixedThreadPool(2);
                try {
                    Future<String> sdkStatusFuture = executorService.submit(new StatusRequester());
                    executorService.execute(new SdkInitializer.UserConsentFetcherTask());
                    executorService.execute(new UserAgentFetcherTask());
                    // shutdown lets already-submitted tasks finish but accepts no new ones, which
                    // awaitTermination needs before it can return true.
                    executorService.shutdown();
                    // Blocks whichever thread runs this mode for up to ten seconds.
                    boolean terminatedByTimeout = !executorService.awaitTermination(10, TimeUnit.SECONDS);
                    if (terminatedByTimeout) {
                        final InitializationCallbackTask callbackTask = new InitializationCallbackTask(notifier,"Terminated by timeout.", 0);
                        new Handler(Looper.getMainLooper()).post(callbackTask);
                    } else {
                        // All tasks have finished by this point, so get does not wait; the
                        // callback treats a null result as success and a non-null one as a
                        // warning.
                        final String sdkStatusMessage = sdkStatusFuture.get();
                        final InitializationCallbackTask callbackTask = new InitializationCallbackTask(notifier, sdkStatusMessage, 1);
                        new Handler(Looper.getMainLooper()).post(callbackTask);
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupted wait or a status-request failure
                    // rethrown by get, becomes a failure callback with the stack trace appended.
                    final String failedMessage ="Exception during initialization: " + Log.getStackTraceString(e);
                    final InitializationCallbackTask callbackTask = new InitializationCallbackTask(notifier, failedMessage, 0);
                    new Handler(Looper.getMainLooper()).post(callbackTask);
                }
                break;
            }
        }
    }
}
