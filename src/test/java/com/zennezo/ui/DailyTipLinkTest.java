/*
 * Opens the daily tip link screen directly from a deep-link intent and checks that the tip it
 * loads shows on screen, once for a pregnancy week and once for a baby period. The setup stores a
 * signed-in account with a due date twenty weeks ahead before any screen starts. The private shows
 * method walks the view tree for visible text. Each test waits on it, then asserts both that the
 * activity's tip field is set and that the text shows.
 */
package com.zennezo.ui;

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

import app.account.AccountHelper;
import app.account.AccountStore;
import app.consent.util.IntentActions;
import backend.BackendServer;

/**
 * A daily tip link (a week's tip by its order): the link screen loads the week's article and shows
 * the tip that the link names.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTipLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // A signed-in mother, due in twenty weeks.
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        // The due date is stored as epoch milliseconds in a string: 20 × 7 × 24 × 3600 × 1000 is
        // 12,096,000,000 ms, more than an int can hold, so the long literal 20L keeps the product
        // from overflowing.
        userData.putString("cdd", String.valueOf(System.currentTimeMillis() + 20L * 7 * 24 * 3600 * 1000));
        AccountStore store = AccountHelper.getInstance(RuntimeEnvironment.getApplication());
        // Adds the account with no password and with the user id and due date above as its user
        // data.
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theLinkShowsTheWeeksTipOfThatOrder() throws Exception {
        // Setting the class makes the intent explicit, so Robolectric builds the tip screen
        // directly with the link as its data.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse(
                "wte-app://www.zennezo.com/http/www.zennezo.com/pregnancy/daily-tips/remote?pregnancyWeek=20&order=3"))
                .setClass(RuntimeEnvironment.getApplication(), DeepDailyTipsActivity.class);
        org.robolectric.android.controller.ActivityController<DeepDailyTipsActivity> controller =
                Robolectric.buildActivity(DeepDailyTipsActivity.class, link).setup();
        DeepDailyTipsActivity activity = controller.get();

        // The tip's text shows once the tip screen's own loader has laid it out.
        View screen = activity.getWindow().getDecorView();
        // The assertion below repeats this check, so a wait that ends without the text still fails
        // the test.
        host.Host.waitFor(() -> shows(screen, "eight glasses of water"));
        assertTrue("the tip did not load", activity.tip != null);
        assertTrue(shows(screen, "eight glasses of water"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aBabyLinkShowsTheTipOfThatDayOfTheBabysWeek() throws Exception {
        // babyScreenId is the packed period: month 0, week 3 of the baby's life.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse(
                "wte-app://www.zennezo.com/http/www.zennezo.com/pregnancy/daily-tips/remote?babyScreenId=3&order=2"))
                .setClass(RuntimeEnvironment.getApplication(), DeepDailyTipsActivity.class);
        org.robolectric.android.controller.ActivityController<DeepDailyTipsActivity> controller =
                Robolectric.buildActivity(DeepDailyTipsActivity.class, link).setup();
        DeepDailyTipsActivity activity = controller.get();

        View screen = activity.getWindow().getDecorView();
        host.Host.waitFor(() -> shows(screen, "hearing your voice"));
        assertTrue("the tip did not load", activity.tip != null);
        assertTrue(shows(screen, "hearing your voice"));
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first search of the view tree. It is true for the first TextView that is shown (it and
     * all its ancestors visible and attached) and whose text contains the given text as a
     * substring. Other groups are searched only through their children.
     */
    private static boolean shows(View v, String text) {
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
