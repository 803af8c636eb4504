/*
 * Drives the info page end to end. A click on the main menu's info button must start InfoActivity,
 * which is then built from that same intent. The page must show its HTML in a WebView, log a page
 * view and close when its done button is pressed.
 */
package com.qualalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.qualalia.OldProgram;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class InfoActivityTest {

    @Test
    public void infoButtonOpensTheInfoPageAndItsPageViewIsTracked() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Clears the activities that MainMenu starts during setup, so the next started activity is
        // the one the click caused.
        shadowOf((Activity) menu).clearNextStartedActivities();
        OldProgram.click(menu, R.id.header_info_btn);
        Intent open = shadowOf((Activity) menu).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), open.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, open).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) info.findViewById(R.id.info_body)).getLastLoadDataWithBaseURL();
        // This base URL maps to the app's assets folder, so relative links in the loaded HTML
        // resolve there.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data, page.data.contains("<h2>About this tracker</h2>"));

        // The page view may be logged from a background task, so the test keeps idling the main
        // looper until a matching AppMeasurement line appears or 15 seconds pass.
        OldProgram.waitFor(() -> ShadowLog.getLogsForTag("AppMeasurement").stream()
                .anyMatch(log -> log.msg.contains("pageName=info channel=info")));

        OldProgram.click(info, R.id.info_done_btn);
        assertTrue(info.isFinishing());
    }
}
