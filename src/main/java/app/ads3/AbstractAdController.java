/*
 * Abstract MRAID ad controller base whose constructor passes null to the superclass.
 */
package app.ads3;

import com.amazon.device.ads.DTBAdMRAIDController;

public abstract class AbstractAdController extends DTBAdMRAIDController {
    public static final int DEFAULT_TYPE = 0;

    protected AbstractAdController() {
        super(null);
    }
}
