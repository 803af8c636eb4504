/*
 * Checks MainMenu's first start on a fresh install: the activities it launches, a tab host with
 * five tabs that opens on the tracker tab, and the ad banner and top bar. The photos tab hides the
 * banner and top bar, and the weekly tab shows the banner again.
 */
package com.qualalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.qualalia.OldProgram;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class MainMenuTest {

    @Test
    public void showsFiveTabsAndTheBannerAndHidesThemOnPhotos() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        // first run: the settings screen, started for a result, and the splash above it
        assertEquals(SplashActivity.class.getName(), shadowOf((Activity) menu).getNextStartedActivity().getComponent().getClassName());
        // startedForResult passes over other started activities until it finds the settings
        // screen; that screen's request code must be MainMenu.INITIAL_SETTINGS_ID.
        assertEquals(MainMenu.INITIAL_SETTINGS_ID,
                OldProgram.startedForResult(menu, InitialSettingsActivity.class).requestCode);

        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no drafts page open, no "No unpublished posts"

        TabHost tabs = menu.getTabHost();
        // Five tabs, and the tracker tab selected when the menu first opens.
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(MainMenu.TRACKER, tabs.getCurrentTabTag());
        View banner = menu.findViewById(R.id.ad_wrapper);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's view is added to the ad container later, so the test idles the looper until
        // the container has exactly one child.
        OldProgram.waitFor(() -> ((ViewGroup) menu.findViewById(R.id.ad)).getChildCount() == 1); // the banner

        tabs.setCurrentTabByTag(MainMenu.PHOTOS);
        // On the photos tab both the banner wrapper and the top bar must be GONE.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.main_top_bar).getVisibility());

        tabs.setCurrentTabByTag(MainMenu.WEEKLY);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Leaving the photos tab brings the banner back, and the weekly tab must have content in
        // place.
        assertNotNull(tabs.getCurrentView());
    }
}
