// Part of the stand-in for the Google Mobile Ads SDK: the plain interstitial that a load is answered
// with. Shown, it lays a blank full-screen view with a close button over the activity's content and
// reports shown and impression; a tap on it reports a click, the close button dismisses it. An ad is
// shown once; a second show, or a show on a finishing activity, reports a failure to show.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.PlainAds;

final class PlainInterstitialAd extends AdManagerInterstitialAd {
    private static final String DOMAIN = "com.google.android.gms.ads";

    private FullScreenContentCallback callback;
    private boolean shown;

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show(Activity activity) {
        if (shown) {
            fail(new AdError(1, "The ad has already been shown.", DOMAIN));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            fail(new AdError(4, "The ad can not be shown when app is not in foreground.", DOMAIN));
            return;
        }
        shown = true;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(PlainAds.AD_COLOR);
        screen.setClickable(true);
        screen.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAdClicked();
            }
        });
        TextView label = new TextView(activity);
        label.setText(PlainAds.placeholder("Headline"));
        label.setTextColor(0xFF000000);
        screen.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            content.removeView(screen);
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        screen.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        screen.bringToFront();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
    }

    private void fail(AdError error) {
        if (callback != null) {
            callback.onAdFailedToShowFullScreenContent(error);
        }
    }
}
