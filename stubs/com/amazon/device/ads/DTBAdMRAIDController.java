// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads, not served): the controller of
// an MRAID (rich media) ad's view. The stand-in's ads are plain, with no rich media.
package com.amazon.device.ads;

import android.view.View;

public abstract class DTBAdMRAIDController {
    protected final View adView;

    protected DTBAdMRAIDController(View adView) {
        this.adView = adView;
    }
}
