/*
 * Finishes Prebid SDK initialization on the main thread after InitializationTask's background
 * work. Mode 0 handles failure; any other mode handles a completed status request. Both paths read
 * notifier.a as a CallbackDispatcher holding an AdManager and a CountDownLatch, and report an
 * InitializationStatus to AdManager.onPrebidInitStatus, either directly or by posting an
 * InitializationTask. Each path resets InitializationNotifier.c to false, and the non-failure path
 * also sets InitializationNotifier.b to true.
 */
package app.prebid2;

import app.dispatch6.CallbackDispatcher;

import android.os.Handler;
import android.os.Looper;

import com.zennezo.ad.AdManager;

import java.util.concurrent.CountDownLatch;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.sdk.InitializationNotifier;
import org.prebid.mobile.rendering.sdk.PrebidContextHolder;

public final class InitializationCallbackTask implements Runnable {

    public final InitializationNotifier notifier;
    public final String message;
    /**
     * 0 selects the failure path; every other value selects the completion path.
     */
    public final int mode;

    public InitializationCallbackTask(InitializationNotifier notifier, String message, int mode) {
        this.mode = mode;
        this.notifier = notifier;
        this.message = message;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Initialization failed
                LogUtil.a("PrebidMobile", message);
                // The dispatcher's first and second values are cast to AdManager and
                // CountDownLatch, so it must have been filled with those types.
                CallbackDispatcher observer = notifier.a;
                if (observer != null) {
                    InitializationStatus status = InitializationStatus.FAILED;
                    AdManager.onPrebidInitStatus((AdManager) observer.getFirst(),
                            (CountDownLatch) observer.getSecond(), status);
                }
                // After a failure the context holder and the dispatcher are both cleared, so a
                // later initialization starts without them.
                PrebidContextHolder.a = null;
                notifier.a = null;
                InitializationNotifier.c = false;
                break;
            }
            default: {
                // A null message means the SDK status request succeeded
                if (message == null) {
                    LogUtil.d(3, "InitializationNotifier", "Prebid SDK 2.2.3 initialized");
                    // The result is delivered by a separately posted InitializationTask; when no
                    // dispatcher is set, only the log and the flag updates happen.
                    if (notifier.a != null) {
                        final InitializationTask callbackTask = new InitializationTask(notifier, 0);
                        new Handler(Looper.getMainLooper()).post(callbackTask);
                    }
                } else {
                    LogUtil.a("InitializationNotifier", message);
                    if (notifier.a != null) {
                        // The string constructor selects InitializationTask's warning mode, so a
                        // non-null status message is reported as SERVER_STATUS_WARNING rather than
                        // as a failure.
                        final InitializationTask callbackTask = new InitializationTask(notifier, message);
                        new Handler(Looper.getMainLooper()).post(callbackTask);
                    }
                }
                InitializationNotifier.b = true;
                InitializationNotifier.c = false;
                break;
            }
        }
    }
}
