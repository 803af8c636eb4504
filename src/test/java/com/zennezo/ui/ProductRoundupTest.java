/*
 * Drives a signed-up pregnant user from the launcher to her home screen, finds the product
 * carousel on that home list and opens its last card. That card's intent is checked to resolve to
 * ArticleActivity, which the test builds by hand and then searches for the product's texts.
 * Tapping the action button must start an activity for the product's link on the local backend. A
 * fresh backend and temporary folder back each test, and the main activity is finished in
 * teardown.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import host.Host;

/**
 * Her week's products on the pregnant home ("Recommended for you"): the carousel's last card, its see-all, opens
 * the week's product roundup (ArticleActivity), where each product row shows its name, its seller and price, and
 * its description under its header; a product's Shop now opens the product's link.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductRoundupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        // main stays null when the test fails before the home screen is built.
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theRoundupShowsItsProducts() throws Exception {
        // Passes 32 * 7 = 224 to the shared sign-up helper before the app is launched.
        RecapBannerTest.signUpPregnantDueIn(32 * 7);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // A one-slot array lets the lambda keep the intent it takes from the queue.
        Intent[] started = new Intent[1];
        // Each poll removes one started intent; the loop stops at the first non-null one, the
        // intent StartupActivity started.
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        RecyclerView home = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        RecyclerView[] products = new RecyclerView[1];
        assertTrue("no products on her home", Host.waitFor(() -> {
            products[0] = home.findViewById(com.zennezo.R.id.product_rv);
            // While the carousel is not bound, each poll scrolls the home list down 400 px; at the
            // bottom it scrolls back by the full offset to the top and searches again.
            home.scrollBy(0, products[0] == null ? (home.canScrollVertically(1) ? 400 : -home.computeVerticalScrollOffset()) : 0);
            // More than two items are required so the last card is not one of the first products.
            return products[0] != null && products[0].getAdapter().getItemCount() > 2;
        }));
        int last = products[0].getAdapter().getItemCount() - 1;
        products[0].scrollToPosition(last);
        // Scrolling binds views asynchronously, so the last position's holder can be null until
        // the looper runs.
        assertTrue(Host.waitFor(() -> products[0].findViewHolderForAdapterPosition(last) != null));
        products[0].findViewHolderForAdapterPosition(last).itemView.findViewById(com.zennezo.R.id.cta_link).performClick();

        Intent link = shadowOf(main).getNextStartedActivity();
        // Resolving through the package manager checks the intent itself targets ArticleActivity
        // before setClass forces it for building.
        assertEquals(ArticleActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ArticleActivity roundup = Robolectric.buildActivity(ArticleActivity.class, link.setClass(app, ArticleActivity.class)).setup().get();
        View content = roundup.findViewById(com.zennezo.R.id.fragment_container);
        // Waits for the seller and price text, which shows the roundup content has loaded.
        assertTrue(Host.waitFor(() -> Host.shows(content, "Baby Shop: $39.99")));
        assertTrue(Host.shows(content, "Pregnancy pillow"));
        assertTrue(Host.shows(content, "About this product"));
        assertTrue(Host.shows(content, "A long pillow that supports your back"));

        content.findViewById(com.zennezo.R.id.action).performClick();
        Intent shop;
        // The screen may start other activities first; each is skipped until the one whose data is
        // the product link, and an empty queue ends the loop with null.
        while ((shop = shadowOf(roundup).getNextStartedActivity()) != null
                && !"http://127.0.0.1:8765/pages/select-partners".equals(shop.getDataString())) {
            // the screen's other starts
        }
        assertNotNull("Shop now opened nothing", shop);
        roundup.finish();
    }
}
