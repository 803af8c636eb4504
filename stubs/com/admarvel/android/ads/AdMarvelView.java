/*
 * Stand-in for the ad mediation SDK's banner view (defunct, not served), as the older program's
 * main menu (com.qualalia.activities.MainMenu) uses it: a view in its layout that is asked for a
 * new ad on every tab change. No ad service is called: each request shows a plain banner, one line of
 * text. The activity start/stop calls, which let the SDK's
 * network adapters follow the activity, have nothing to follow here.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class AdMarvelView extends LinearLayout {

    private final TextView banner;

    public AdMarvelView(Context context) {
        this(context, null);
    }

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        banner = new TextView(context);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        banner.setTextColor(Color.WHITE);
        addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void onStartActivity(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
    }

    public static void onStopActivity(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
    }

    /** Shows the banner for this request. */
    public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId,
            ViewGroup parent, Activity activity) {
        banner.setText("Advertisement");
    }
}
