// Stand-in for the AdMarvel ad SDK (com.admarvel.android.ads, defunct, not served): the banner view.
// The ad service is not part of this project: a request is answered, on the main thread, with a plain
// banner made from it (a blank 320x50 block), unless a test's own call to setNoFill(true) makes the
// view stay empty ("no fill"). The publisher ids that activities register are kept while they run.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelView extends LinearLayout {
    private static final Map<SDKAdNetwork, String> publisherIds = new HashMap<>();
    private static volatile boolean noFill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, String> targetParams;

    public AdMarvelView(Context context) {
        super(context);
    }

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** For tests only: true makes every following request end with no ad. */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    public static synchronized void onStartActivity(Activity activity, Map<SDKAdNetwork, String> ids) {
        publisherIds.putAll(ids);
    }

    public static synchronized void onStopActivity(Activity activity, Map<SDKAdNetwork, String> ids) {
        publisherIds.keySet().removeAll(ids.keySet());
    }

    public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId,
                             ViewGroup parent, Activity activity) {
        this.targetParams = new HashMap<>(targetParams);
        final boolean fill = !noFill;
        handler.post(() -> {
            removeAllViews();
            if (fill) {
                float density = getResources().getDisplayMetrics().density;
                View banner = new View(getContext());
                banner.setBackgroundColor(Color.LTGRAY);
                addView(banner, new LayoutParams(Math.round(320 * density), Math.round(50 * density)));
            }
        });
    }
}
