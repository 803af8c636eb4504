// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// banner view. A load is answered, on the main thread, with a blank banner of the view's size, then
// the listener's onAdLoaded, and onAdImpression once the banner is on screen.
package com.vungle.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public final class E_2 extends FrameLayout implements BaseAd {
    private final C_2 size;
    private g_2 adListener;
    private boolean loaded;
    private boolean impressed;
    private boolean finished;

    public E_2(Context context, String placementId, C_2 size) {
        super(context);
        this.size = size;
    }

    public g_2 getAdListener() {
        return adListener;
    }

    public void setAdListener(g_2 adListener) {
        this.adListener = adListener;
    }

    public void load(String markup) {
        VungleAds.answer(() -> {
            if (finished) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            View blank = new View(getContext());
            blank.setBackgroundColor(Color.LTGRAY);
            blank.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked(this);
                }
            });
            removeAllViews();
            addView(blank, new LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
            if (isAttachedToWindow()) {
                reportImpression();
            }
        }, () -> {
            if (adListener != null && !finished) {
                adListener.onAdFailedToLoad(this, VungleError.noServe());
            }
        });
    }

    private void reportImpression() {
        if (loaded && !impressed && !finished) {
            impressed = true;
            if (adListener != null) {
                adListener.onAdImpression(this);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    /** Ends the banner: it shows nothing and reports nothing more. */
    public void finishAd() {
        finished = true;
        removeAllViews();
    }
}
