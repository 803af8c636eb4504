package app.measure.session;

import app.consent.ConsentDataHelper;
import app.consent2.SdkListHelper;
import app.measure.sdk.OmSdkState;

import android.view.View;

/**
 * MeasurementSession is an OMID session wrapper class
 */
public abstract class MeasurementSession {

    /**
     * Create Session
     *
     * @param configuration Session configuration
     * @param context       Session context
     * @return the created session
     * @throws IllegalStateException if the OM SDK has not been activated
     */
    public static AdSession createSession(ConsentDataHelper configuration, SdkListHelper context) {
        // Activation is checked on every call, so creating a session too early throws rather than
        // returning null.
        boolean omidInitialized = OmSdkState.instance.activated;
        if (!omidInitialized) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        // A new AdSession is built on each call; nothing is cached or reused.
        return new AdSession(configuration, context);
    }

    /**
     * Starts the session
     */
    public abstract void start();

    /**
     * Stops the session
     */
    public abstract void stop();

    /**
     * Registers view for tracking
     *
     * @param view The view to track
     */
    public abstract void registerView(View view);
}
