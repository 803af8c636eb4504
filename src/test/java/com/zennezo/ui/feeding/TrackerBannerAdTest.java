package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlainAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.qualalia.view.R;
import com.zennezo.ad.Ad;

import app.consent.util.IntentActions;
import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracker's banner slot, for a signed-in parent on a device with Google Play services: the
 * tracker's history link opens the feeding tracker with a plain banner under its tabs, asked for the
 * tracker's ad unit and slot; when the ad service has no fill, the slot stays empty.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerBannerAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreFill() {
        PlainAds.setNoFill(false);
    }

    @Test
    public void trackerShowsThePlainBannerAndWithNoFillAnEmptySlot() throws Exception {
        BreastfeedingTimerTest.signIn(app);
        Host.playServices(app);
        Host.connect(app);

        AdManagerAdView banner = bannerOf(openTracker());
        assertTrue(Host.waitFor(() -> banner.getChildCount() == 1)); // the blank banner
        assertEquals(Ad.TRACKER_HISTORY_AD_UNIT, banner.getAdUnitId());
        Bundle targeting = PlainAds.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("tracker", targeting.getString("pos"));
        assertEquals("feeding_banner", targeting.getString("slot"));

        PlainAds.setNoFill(true);
        AdRequest filled = PlainAds.getLastRequest();
        TrackerActivity again = openTracker();
        assertTrue(Host.waitFor(() -> PlainAds.getLastRequest() != filled));
        AdManagerAdView empty = bannerOf(again);
        Host.idle(1000);
        assertEquals(0, empty.getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.banner_container).findViewById(R.id.ad_placeholder).getVisibility());
    }

    private TrackerActivity openTracker() {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/history"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle(); // the tracker loads on the app's own threads
        return screen;
    }

    /** The banner view that the slot gets once the tracker's ad request is made. */
    private static AdManagerAdView bannerOf(TrackerActivity screen) throws InterruptedException {
        ViewGroup slot = screen.findViewById(R.id.banner_container).findViewById(R.id.ad_container);
        assertTrue(Host.waitFor(() -> slot.getChildCount() == 1));
        return (AdManagerAdView) slot.getChildAt(0);
    }
}
