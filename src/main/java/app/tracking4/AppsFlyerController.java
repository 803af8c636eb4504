/*
 * Starts or stops the AppsFlyer SDK to match consent, keeping three flags under stateLock so
 * repeated calls don't restart or re-stop it. updateAppsFlyer only works on an AppsFlyerTracker
 * instance, because it casts this to read consentGranted and context.
 */
package app.tracking4;

import com.appsflyer.AppsFlyerLib;

import app.consent2.CommonUtils;

public abstract class AppsFlyerController extends CommonUtils {

    public final Object stateLock = new Object();
    public boolean appsFlyerStopped;
    public boolean appsFlyerActive;
    public boolean appsFlyerStarted;

    /**
     * A null or false consentGranted is handled as refusal. A grant acts only once until a refusal
     * clears appsFlyerStarted. A refusal acts only after a start, then resets all three flags so
     * the next grant starts the SDK again. The inner locks take the same monitor, which Java lets
     * a thread reenter.
     */
    public final void updateAppsFlyer() {
        synchronized (stateLock) {
            AppsFlyerTracker self = (AppsFlyerTracker) this;
            if (Boolean.TRUE.equals(self.consentGranted)) {
                if (! appsFlyerStarted) {
                    appsFlyerStarted = true;
                    AppsFlyerTracker tracker = (AppsFlyerTracker) this;
                    if (AppsFlyerLib.getInstance().isStopped()) {
                        // start() leaves the SDK stopped after a refusal; stop(false) resumes it.
                        AppsFlyerLib.getInstance().stop(false, tracker.context);
                    }
                    AppsFlyerLib.getInstance().start(tracker.context);
                    synchronized (tracker.stateLock) {
                        tracker.appsFlyerActive = true;
                    }
                }
            } else {
                if (appsFlyerActive && ! appsFlyerStopped) {
                    appsFlyerStopped = true;
                    AppsFlyerTracker tracker = (AppsFlyerTracker) this;
                    AppsFlyerLib.getInstance().stop(true, tracker.context);
                    synchronized (tracker.stateLock) {
                        tracker.appsFlyerStarted = false;
                        tracker.appsFlyerStopped = false;
                        tracker.appsFlyerActive = false;
                    }
                }
            }
        }
    }
}
