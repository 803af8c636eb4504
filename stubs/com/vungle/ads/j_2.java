// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// full-screen ad. Played, it lays a blank full-screen view with a close button over the activity's
// content and reports start and impression; a tap on it reports a click, the close button ends it.
package com.vungle.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public abstract class j_2 extends h_2 {
    private z_2 adListener;
    private boolean played;

    protected j_2(Context context, String placementId) {
        super(context, placementId);
    }

    public z_2 getAdListener() {
        return adListener;
    }

    public void setAdListener(z_2 adListener) {
        this.adListener = adListener;
    }

    @Override
    protected i_2 listener() {
        return adListener;
    }

    @Override
    protected void reportLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded((h_2) this);
        }
    }

    /** Whether the end of the ad earns the viewer a reward. */
    protected abstract boolean rewarded();

    public void play(Activity activity) {
        if (!loaded || played) {
            if (adListener != null) {
                adListener.onAdFailedToPlay(this, new VungleError(VungleError.NO_SERVE,
                        played ? "The ad has already been played." : "The ad is not loaded."));
            }
            return;
        }
        played = true;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(Color.LTGRAY);
        screen.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked(this);
            }
        });
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            content.removeView(screen);
            if (adListener != null) {
                if (rewarded()) {
                    adListener.onAdRewarded(this);
                }
                adListener.onAdEnd(this);
            }
        });
        screen.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (adListener != null) {
            adListener.onAdStart(this);
            adListener.onAdImpression(this);
        }
    }
}
