/*
 * Checks week-by-week app links for a signed-in user due in twenty weeks. Each link goes to the
 * week-details link activity, which opens the week details screen and closes. The science and baby
 * tests poll for that forward, the sizes tests go through the openSizes helper, and each test
 * closes its own controllers. One test has no screen: it checks that a week article keeps its
 * skin-tone images through a Parcel. The private helpers search view trees for visible views by
 * id, text or list row.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertNotNull;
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
 * A week-by-week link (the baby science of the current week): the link screen works out the week
 * from the due date, loads the week's article and opens the week details with the baby's points.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekDetailsLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // A signed-in mother, due in twenty weeks.
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        // 20L makes the product long: 20 * 7 * 24 * 3600 * 1000 = 12,096,000,000 ms, past the int
        // maximum of about 2.1 billion.
        userData.putString("cdd", String.valueOf(System.currentTimeMillis() + 20L * 7 * 24 * 3600 * 1000));
        AccountStore store = AccountHelper.getInstance(RuntimeEnvironment.getApplication());
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        com.zennezo.consent.hardstop.HardStopConsentActivityTest.signOut();
        BackendServer.stopRunning();
    }

    @Test
    public void theScienceLinkOpensTheWeeksPoints() throws Exception {
        // The web address is nested in the path of an app-scheme link, and the intent is made
        // explicit for the link activity.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK,
                Uri.parse("wte-app://www.zennezo.com/http/www.zennezo.com/week-by-week/science"))
                .setClass(RuntimeEnvironment.getApplication(), DeepPregnancyWeekDetailsActivity.class);
        DeepPregnancyWeekDetailsActivity deep = Robolectric.buildActivity(DeepPregnancyWeekDetailsActivity.class, link).setup().get();

        Intent next = null;
        // Polls for up to 20 seconds. Each round runs queued main-looper work and sleeps 50 ms so
        // background loading can finish. The loop ends on the first recorded start or at the
        // deadline, and a null result fails the assert below.
        long end = System.currentTimeMillis() + 20000;
        while ((next = shadowOf(deep).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("the week screen did not open", next);
        // The link activity has closed itself after forwarding.
        assertTrue(deep.isFinishing());

        org.robolectric.android.controller.ActivityController<PregnancyWeekDetailsActivity> week =
                Robolectric.buildActivity(PregnancyWeekDetailsActivity.class, next).setup();
        // Runs work the week screen posted during setup, so its rows are laid out before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = week.get().getWindow().getDecorView();
        assertTrue(shows(screen, "Lungs"));
        // rowOf returns the list item that holds "Lungs", which must be wider than half the
        // window.
        assertTrue("the point's row is drawn narrow", rowOf(screen, "Lungs").getWidth() > screen.getWidth() / 2);
        week.pause().stop().destroy();
    }

    @Test
    public void theBabyLinkOpensTheWeeksBabySection() throws Exception {
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK,
                Uri.parse("wte-app://www.zennezo.com/http/www.zennezo.com/week-by-week/baby"))
                .setClass(RuntimeEnvironment.getApplication(), DeepPregnancyWeekDetailsActivity.class);
        DeepPregnancyWeekDetailsActivity deep = Robolectric.buildActivity(DeepPregnancyWeekDetailsActivity.class, link).setup().get();

        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while ((next = shadowOf(deep).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("the week screen did not open", next);

        // The week screen loads the baby section of its week and lays it out.
        org.robolectric.android.controller.ActivityController<PregnancyWeekDetailsActivity> week =
                Robolectric.buildActivity(PregnancyWeekDetailsActivity.class, next).setup();
        View screen = week.get().getWindow().getDecorView();
        // The wait's result is ignored; the assertion below checks the same text and fails if the
        // wait ran out.
        host.Host.waitFor(() -> shows(screen, "Your baby is growing fast"));
        assertTrue(shows(screen, "Your baby is growing fast"));
        week.pause().stop().destroy();
    }

    @Test
    public void aParcelledWeekArticleKeepsItsSkinToneImages() {
        com.zennezo.content.model.PregnancyWeekSummary.Article article = new com.zennezo.content.model.PregnancyWeekSummary.Article();
        article.setSkinToneImageList(java.util.Collections.singletonList(
                new com.zennezo.content.model.SkinToneImage("2", "https://img.example.com/2.png")));
        android.os.Parcel parcel = android.os.Parcel.obtain();
        article.writeToParcel(parcel, 0);
        // Reading starts at the current position, which is at the end after writing, so the
        // position is reset to 0 before reading back.
        parcel.setDataPosition(0);
        com.zennezo.content.model.PregnancyWeekSummary.Article restored =
                com.zennezo.content.model.PregnancyWeekSummary.Article.CREATOR.createFromParcel(parcel);
        // Returns the Parcel to its pool once the article has been read back.
        parcel.recycle();
        assertNotNull("the skin tone images were lost", restored.getSkinToneImageList());
        assertTrue("https://img.example.com/2.png".equals(restored.getSkinToneImageList().get(0).getSkinToneUrl()));
    }

    @Test
    public void theSizesLinkOpensTheWeeksBabySize() throws Exception {
        org.robolectric.android.controller.ActivityController<PregnancyWeekDetailsActivity> week = openSizes();
        View screen = week.get().getWindow().getDecorView();
        // The helper matches by substring, so "20 weeks" passes even inside a longer label; the
        // user is due in twenty weeks.
        assertTrue(shows(screen, "20 weeks"));
        assertTrue(shows(screen, "banana"));
        week.pause().stop().destroy();
    }

    @Test
    public void aSizeCategoryOpensAllOfItsSizes() throws Exception {
        org.robolectric.android.controller.ActivityController<PregnancyWeekDetailsActivity> week = openSizes();
        // Takes the first visible view with this id, the first size category.
        View category = shownView(week.get().getWindow().getDecorView(), com.qualalia.view.R.id.button_container);
        assertNotNull("no size category to open", category);
        category.performClick();
        // The category's tap starts a new week details screen from this activity.
        Intent next = shadowOf(week.get()).getNextStartedActivity();
        assertNotNull("the category's sizes did not open", next);

        org.robolectric.android.controller.ActivityController<PregnancyWeekDetailsActivity> all =
                Robolectric.buildActivity(PregnancyWeekDetailsActivity.class, next).setup();
        androidx.recyclerview.widget.RecyclerView list = all.get().findViewById(android.R.id.list);
        assertTrue("the category lists no sizes", host.Host.waitFor(() -> list.getChildCount() > 0));
        // The first size row must be wider than half the window, so rows measured narrow fail.
        assertTrue("a size's row is drawn narrow",
                list.getChildAt(0).getWidth() > all.get().getWindow().getDecorView().getWidth() / 2);
        all.pause().stop().destroy();
        week.pause().stop().destroy();
    }

    /** The week's sizes screen from its link, once the content sync has stored the week's size comparisons. */
    private static org.robolectric.android.controller.ActivityController<PregnancyWeekDetailsActivity> openSizes()
            throws Exception {
        // Unlike the other links, the forward is read at once, without polling.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK,
                Uri.parse("wte-app://www.zennezo.com/http/www.zennezo.com/week-by-week/sizes"))
                .setClass(RuntimeEnvironment.getApplication(), DeepPregnancyWeekDetailsActivity.class);
        DeepPregnancyWeekDetailsActivity deep = Robolectric.buildActivity(DeepPregnancyWeekDetailsActivity.class, link).setup().get();
        Intent next = shadowOf(deep).getNextStartedActivity();
        assertNotNull("the sizes screen did not open", next);

        org.robolectric.android.controller.ActivityController<PregnancyWeekDetailsActivity> week =
                Robolectric.buildActivity(PregnancyWeekDetailsActivity.class, next).setup();
        View screen = week.get().getWindow().getDecorView();
        // Up to 20 seconds: each round runs pending jobs, then main-looper work, and sleeps 50 ms
        // until "banana" shows. The helper returns either way, so callers' assertions report a
        // missing result.
        long end = System.currentTimeMillis() + 20000;
        while (!shows(screen, "banana") && System.currentTimeMillis() < end) {
            host.Host.runJobs(RuntimeEnvironment.getApplication(), System.out);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return week;
    }

    /** The first shown view with this id, or null. */
    private static View shownView(View v, int id) {
        // Depth-first, pre-order search that returns the first match. isShown also requires every
        // ancestor to be visible.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shownView(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView's child) that shows the text, or null. */
    private static View rowOf(View v, String text) {
        // Requires the parent to be a RecyclerView, so the match is the list item, not the text
        // view inside it.
        if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView && shows(v, text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View row = rowOf(g.getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // Matches by substring, unlike the exact match in the trying-to-conceive test, so a label
        // that contains the text passes.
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
