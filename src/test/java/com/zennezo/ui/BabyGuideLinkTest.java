/*
 * Opens the baby guide screen directly on a week or month link, against a local backend and an
 * account set up before each test. assertLinkShows builds the screen from an explicit deep-link
 * intent and pumps the main looper until the expected text shows or 20 seconds pass. It then
 * checks that the screen kept the exact link. The month test also checks the picker's label and
 * the banner after a link to the guide already shown.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.consent.util.IntentActions;
import backend.BackendServer;

/**
 * A baby guide link (a week or a month of the first year), as the app's screens open it: the guide screen
 * loads that month's article and shows it natively.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyGuideLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so teardown can destroy the screen; null when a test failed before building it.
     */
    private ActivityController<DeepBabyGuideArticleActivity> controller;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // A signed-in mother whose baby was born ten weeks ago.
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        // Ten weeks before now in milliseconds. The 10L keeps the product a long: 6,048,000,000 is
        // above int's maximum.
        userData.putString("cdd", String.valueOf(System.currentTimeMillis() - 10L * 7 * 24 * 3600 * 1000));
        AccountStore store = AccountHelper.getInstance(RuntimeEnvironment.getApplication());
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theMonthLinkShowsThatMonthsGuide() throws Exception {
        assertLinkShows("https://www.zennezo.com/first-year/month-by-month/month-3.aspx", "month 3 of your baby's life");
        assertTrue("the period picker does not name the month", shows(controller.get().getWindow().getDecorView(), "Month 3"));
        // a link in the guide to the guide already shown loads nothing and leaves the banner up
        controller.get().onLinkOpened(controller.get().articleUri);
        assertEquals(View.VISIBLE, controller.get().bannerView.getVisibility());
    }

    /** A week of the guide (weeks 1 to 7), at the path the screen accepts and its week links name. */
    @Test
    public void theWeekLinkShowsThatWeeksGuide() throws Exception {
        assertLinkShows("https://www.zennezo.com/first-year/month-by-month/week-3.aspx", "week 3 of your baby's life");
    }

    private void assertLinkShows(String url, String text) throws Exception {
        // The intent is explicit from the start, so the manifest is not consulted; only the
        // screen's handling of the path is tested.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), DeepBabyGuideArticleActivity.class);
        controller = Robolectric.buildActivity(DeepBabyGuideArticleActivity.class, link).setup();
        DeepBabyGuideArticleActivity activity = controller.get();

        View screen = activity.getWindow().getDecorView();
        // Sets a 20-second deadline. Each round runs everything queued on the main looper, then
        // sleeps 50 ms so background work can land, giving at most about 400 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (!shows(screen, text) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked again after the loop, since the loop also ends on the deadline.
        assertTrue("the guide did not show", shows(screen, text));
        // The screen keeps exactly the URL it was opened with, .aspx suffix included.
        assertEquals(url, activity.articleUri.toString());
    }

    private static boolean shows(View v, String text) {
        // Matches a shown TextView whose text contains the target, searching children depth-first;
        // returns false when none does.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
