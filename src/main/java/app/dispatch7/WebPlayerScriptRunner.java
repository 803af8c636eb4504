/*
 * Sends JavaScript to the web player on the main looper, holding scripts back until the page is
 * ready and checking requested modules against the current license. While scriptReady is false, a
 * call with queue set only appends a Command, which the controller's onReady later replays and
 * clears.
 */
package app.dispatch7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.o_2;
import android.util.Log;

import app.dispatch.DispatchTask;
import app.license.JsArgument;
import app.license.LicenseRegistry;
import app.license.LicenseType;
import app.stories.BannerDelegate;
import java.util.ArrayList;

public final class WebPlayerScriptRunner {
    public BannerDelegate pendingScript;
    /**
     * False until the controller's onReady sets it, and cleared again by each setup.
     */
    public boolean scriptReady;
    public final Context context;
    public final com.longtailvideo.jwplayer.f.d.b_2 jsEvaluator;
    public final Handler mainHandler;
    public final o_2 scriptQueue;

    public WebPlayerScriptRunner(Context context, com.longtailvideo.jwplayer.f.d.b_2 jsEvaluator) {
        this.context = context;
        this.jsEvaluator = jsEvaluator;
        // Bound to the main looper whichever thread builds the runner.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scriptQueue = new o_2(this);
    }

    public final void runScript(String script, boolean queue, JsArgument... reqs) {
        // A call with queue false runs even before ready; setup relies on this for its own script.
        if (!this.scriptReady && queue) {
            ((ArrayList) this.scriptQueue.d).add(new Command(script, reqs));
            return;
        }
        // pendingScript must be set before any call that is not queued, because its target is read
        // as the current license.
        LicenseType license = (LicenseType) this.pendingScript.target;
        LicenseType invalid = LicenseType.INVALID;
        // INVALID and FREE licenses skip the check, so any module list passes.
        if (license != invalid && license != LicenseType.FREE) {
            // Every requested module must be allowed by the current license
            for (JsArgument req : reqs) {
                LicenseType[] licenses = (LicenseType[]) LicenseRegistry.moduleLicenses.get(req);
                boolean valid = false;
                for (LicenseType value : licenses) {
                    if (value == license) {
                        valid = true;
                    }
                }
                if (!valid) {
                    // At the first module the license does not allow, the error is logged and the
                    // whole script is dropped.
                    String errorMessage1 = this.context.getString(2132018107, license);
                    Log.e("LICENSE ERROR", errorMessage1);
                }
                if (!valid) {
                    return;
                }
            }
        }
        this.mainHandler.post(new DispatchTask(28, this, script));
    }
}
