/*
 * Calls NewDfpAmazonCustomEvent.requestBannerAd directly with an Activity and a recording
 * listener, then idles the main looper so the banner's asynchronous answer reaches the listener.
 * Each test reads the listener's two fields to see which callback fired. The @After resets the
 * no-fill switch that the second test turns on, so later tests get fills again.
 */
package com.zennezo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.qualalia.view.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Amazon banner that ad mediation places in a banner slot: sized from the slot, reported back
 * as loaded, and the network's errors mapped to the mediation's codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewDfpAmazonCustomEventTest {

    /**
     * Keeps only what the last callback passed. A field still null means that callback never
     * fired.
     */
    private static final class Listener implements CustomEventBannerListener {
        View loaded;
        /**
         * Integer rather than int, so null tells "no error" apart from an error code of 0.
         */
        Integer error;

        @Override
        public void onAdLoaded(View view) {
            loaded = view;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            error = errorCode;
        }
    }

    /**
     * JUnit creates a new test instance per test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void fillAgain() {
        AdRegistration.setNoFill(false);
    }

    /**
     * Builds a fresh Bundle per call, so one request's changes cannot leak into another's extras.
     */
    private static Bundle targeting() {
        Bundle extras = new Bundle();
        extras.putString("age", "31");
        extras.putString("stage", "preg");
        return extras;
    }

    @Test
    public void bannerSlotShowsTheAmazonBannerOfItsSize() {
        Listener listener = new Listener();
        Bundle extras = targeting();
        new NewDfpAmazonCustomEvent().requestBannerAd(activity, listener, "app-key", AdSize.BANNER, null, extras);
        // Runs the tasks posted for the load. Without it the listener is still empty when the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(listener.loaded instanceof AdLayout);
        assertNull(listener.error);
        // The BANNER size is expected to map to the weekly ad dimensions, compared in pixels on
        // both axes.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.weekly_ad_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.weekly_ad_height);
        assertEquals(width, listener.loaded.getLayoutParams().width);
        assertEquals(height, listener.loaded.getLayoutParams().height);
        // The caller's extras are left as they were: "age" is taken from a copy.
        assertEquals("31", extras.getString("age"));
    }

    @Test
    public void noFillAndUnknownSizesAreReportedAsNoFill() {
        AdRegistration.setNoFill(true);
        Listener noFill = new Listener();
        // MEDIUM_RECTANGLE is a mapped size, so the failure here can only come from the no-fill
        // switch.
        new NewDfpAmazonCustomEvent().requestBannerAd(activity, noFill, "", AdSize.MEDIUM_RECTANGLE, null, targeting());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(AdRequest.ERROR_CODE_NO_FILL), noFill.error);
        assertNull(noFill.loaded);

        // A size other than the two mapped ones fails at once, without asking the network.
        AdRegistration.setNoFill(false);
        Listener unknownSize = new Listener();
        new NewDfpAmazonCustomEvent().requestBannerAd(activity, unknownSize, "", new AdSize(728, 90), null, targeting());
        // Asserted before idling, which proves the error is reported synchronously inside
        // requestBannerAd.
        assertEquals(Integer.valueOf(AdRequest.ERROR_CODE_NO_FILL), unknownSize.error);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling afterwards confirms that no late load follows the error.
        assertNull(unknownSize.loaded);
    }
}
