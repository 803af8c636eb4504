// Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads, not served): a banner view.
// A load is answered, on the main thread, with a blank banner of the layout's size, then the
// listener's onAdLoaded; with fill switched off by a test, onAdFailedToLoad with NO_FILL.
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSize adSize;
    private AdListener listener;
    private int timeout;
    private AdTargetingOptions targetingOptions;
    private boolean destroyed;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
    }

    public void setTimeout(int timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        targetingOptions = options;
        final boolean fill = !AdRegistration.isNoFill();
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (fill) {
                setBackgroundColor(Color.LTGRAY);
                setMinimumWidth(Math.round(adSize.getWidth() * getResources().getDisplayMetrics().density));
                setMinimumHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
                listener.onAdLoaded(this, new AdProperties());
            } else {
                listener.onAdFailedToLoad(this, AdError.noFill());
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
