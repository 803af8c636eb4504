/*
 * Follows two routes into WidgetInstructionActivity. In the first, the test signs in and starts
 * the tracker link screen with the breastfeeding link. It builds the TrackerActivity that screen
 * forwards to, taps the widget promo's primary button, and builds the instruction screen from the
 * intent the tap started. In the second, it starts the app's general link router with the widget
 * link and builds the instruction screen from what the router forwards. Robolectric does not
 * launch started activities, so each hop reads the next started intent from a shadow and builds
 * the next activity by hand.
 */
package com.zennezo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.qualalia.view.R;
import com.zennezo.ui.WTEDeepLinkingActivity;
import com.zennezo.ui.feeding.BreastfeedingTimerTest;
import com.zennezo.ui.feeding.DeepTrackerActivity;
import com.zennezo.ui.feeding.TrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.consent.util.IntentActions;
import host.Host;

/**
 * The tracker's widget promo opens the "how to add the widget" carousel: three pages, each with its
 * own instruction below; its bottom button closes it. The app's widget link opens it too.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetInstructionActivityTest {

    @Test
    public void theTrackersWidgetPromoOpensTheInstructions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The tracker flow runs as a signed-in user, set up by the timer test's helper.
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        // The intent the link screen started is used as it is to build the tracker.
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        Host.idle(100);
        // The button is looked up inside the promo view, so a button_primary elsewhere on the
        // screen is not clicked.
        tracker.findViewById(R.id.widget_promo).findViewById(R.id.button_primary).performClick();
        // Read from the application's shadow, which records activity starts from any context.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetInstructionActivity.class.getName(), opened.getComponent().getClassName());

        WidgetInstructionActivity activity = Robolectric.buildActivity(WidgetInstructionActivity.class, opened).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager2);
        TextView info = activity.findViewById(R.id.text_info);
        // Three pages, with the first page's instruction shown on open.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.instruction_info_a), info.getText().toString());
        // Jumps to the last page without smooth scrolling; the text below changes after the page
        // change, so the main looper is drained before reading it.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.instruction_info_c), info.getText().toString());
        // The bottom button must finish the screen.
        activity.findViewById(R.id.promo_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The app's widget link (wte-app://app/widget, in a push or a page) opens the instructions through the link screen. */
    @Test
    public void theWidgetLinkOpensTheInstructions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        // setPackage keeps resolution of the link inside the app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/widget")).setPackage(app.getPackageName());
        // A copy with an explicit class, so the router itself receives the link.
        WTEDeepLinkingActivity router = Robolectric.buildActivity(WTEDeepLinkingActivity.class,
                new Intent(link).setClass(app, WTEDeepLinkingActivity.class)).setup().get();
        // The router forwards rather than showing the instructions itself.
        Intent forwarded = shadowOf(router).getNextStartedActivity();
        assertNotNull("the link screen kept the link", forwarded);
        // Resolved through the package manager because the forwarded intent need not name a class.
        assertEquals(WidgetInstructionActivity.class.getName(), app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);
        // Given an explicit class so Robolectric builds the instruction screen directly.
        WidgetInstructionActivity activity = Robolectric.buildActivity(WidgetInstructionActivity.class,
                forwarded.setClass(app, WidgetInstructionActivity.class)).setup().get();
        assertEquals(3, ((ViewPager2) activity.findViewById(R.id.view_pager2)).getAdapter().getItemCount());
    }
}
